package com.android.launcher3

import android.content.Context
import android.os.RemoteException

/**
 * Stand-in for the feed overlay app, a separate host app that this machine lacks. The real panel
 * is a remote connection to that app's feed; this one only keeps the feed position the launcher
 * asked for, so the launcher's code runs.
 */
class FeedPanel(context: Context) {
    val feed: Feed? = Feed()

    class Feed {
        var position = 0

        @Throws(RemoteException::class)
        fun scrollToFeed(position: Int) {
            this.position = position
        }
    }
}
