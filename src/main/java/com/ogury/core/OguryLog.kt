package com.ogury.core

import android.util.Log
import com.ogury.core.internal.OguryIntegrationLogger

/**
 * Class used to configure the logging level of the Ogury SDK
 */
object OguryLog {

    /**
     * Set the Ogury logging level
     *
     * @param level Logging Level
     */
    @JvmStatic
    fun enable(level: Level) {
        // Only the numeric priority is passed on, not the Level itself.
        OguryIntegrationLogger.setLevel(level.logPriority)
    }

    enum class Level {
        NONE {
            // Above every Android priority, so nothing gets logged
            override val logPriority: Int
                get() = 999
        },
        DEBUG {
            override val logPriority: Int
                get() = Log.DEBUG
        },
        INFO {
            override val logPriority: Int
                get() = Log.INFO
        },
        ERROR {
            override val logPriority: Int
                get() = Log.ERROR
        };

        /**
         * Values are android.util.Log priorities, so DEBUG (3) < INFO (4) < ERROR (6) < NONE
         * (999).
         */
        abstract val logPriority: Int
    }

}
