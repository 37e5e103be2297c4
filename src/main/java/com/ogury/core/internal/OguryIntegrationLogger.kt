package com.ogury.core.internal

import android.util.Log
import com.ogury.core.OguryLog

/**
 * The SDK's integration logger. It writes nothing until OguryLog.enable sets a level.
 */
object OguryIntegrationLogger {
    private const val TAG = "OguryIntegration"
    private var level = OguryLog.Level.NONE.logPriority

    fun setLevel(level: Int) {
        this.level = level
    }

    /**
     * Writes the message to android.util.Log only when its priority is at or above the level.
     */
    fun log(priority: Int, message: String) {
        if (priority >= level) {
            Log.println(priority, TAG, message)
        }
    }
}
