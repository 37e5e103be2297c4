/*
 * Checks that the level set by enable gates the integration logger. At INFO a debug message is
 * dropped and an info message is written. At NONE even an error is dropped, so only "info" is
 * logged.
 */
package com.ogury.core

import android.util.Log
import com.ogury.core.internal.OguryIntegrationLogger
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class OguryLogTest {
    @Test
    fun levelGatesIntegrationLogs() {
        OguryLog.enable(OguryLog.Level.INFO)
        OguryIntegrationLogger.log(Log.DEBUG, "debug")
        OguryIntegrationLogger.log(Log.INFO, "info")
        OguryLog.enable(OguryLog.Level.NONE)
        OguryIntegrationLogger.log(Log.ERROR, "error")

        assertEquals(listOf("info"), ShadowLog.getLogsForTag("OguryIntegration").map { it.msg })
    }
}
