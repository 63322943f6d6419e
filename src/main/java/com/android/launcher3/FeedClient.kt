package com.android.launcher3

import android.content.Context
import android.view.View

/**
 * The launcher's side of the feed page; [feedPanel] is the connection to the feed overlay app.
 */
class FeedClient(context: Context) {
    var feedPanel: FeedPanel? = FeedPanel(context)

    /** The feed page of the workspace. */
    class OverlayCallbacks(context: Context, val outer: FeedClient) : View(context)
}
