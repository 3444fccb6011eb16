package no.talrebex.bysykkel

import org.junit.Assert.assertEquals
import org.junit.Test

class FailureRateMonitorTest {

    @Test
    fun firesOnceWhenFailuresCrossTheThresholdWithinTheWindow() {
        var fired = 0
        val monitor = FailureRateMonitor(capacity = 4, threshold = 2) { fired++ }

        monitor.addEntry(PollResult.FAILURE)
        monitor.addEntry(PollResult.FAILURE)
        assertEquals(0, fired)
        monitor.addEntry(PollResult.FAILURE)
        assertEquals(1, fired)
        // Still above the threshold: no second alarm.
        monitor.addEntry(PollResult.FAILURE)
        assertEquals(1, fired)
        // Successes push the failures out of the window; crossing again fires again.
        repeat(4) { monitor.addEntry(PollResult.SUCCESS) }
        repeat(3) { monitor.addEntry(PollResult.FAILURE) }
        assertEquals(2, fired)
    }
}
