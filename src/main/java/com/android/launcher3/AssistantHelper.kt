package com.android.launcher3

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent

object AssistantHelper {
    /**
     * Starts the voice assistant; nothing happens when none is installed.
     */
    @JvmStatic
    fun launch(context: Context) {
        try {
            context.startActivity(Intent(Intent.ACTION_VOICE_COMMAND).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (_: ActivityNotFoundException) {
        }
    }
}
