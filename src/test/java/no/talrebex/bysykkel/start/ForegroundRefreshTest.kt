package no.talrebex.bysykkel.start

import no.talrebex.bysykkel.AppTest
import no.talrebex.bysykkel.SessionState
import no.talrebex.bysykkel.messages.ForegroundTracker
import no.talrebex.bysykkel.pricing.SystemStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class ForegroundRefreshTest : AppTest() {

    @Test
    fun j69_systemInfoRefreshedWhenTheAppComesToTheForeground() {
        waitFor("the start sync") { SessionState.instance.cityName.takeIf { it.isNotEmpty() } }
        // The foreground count is process-wide: the screens earlier tests left started are gone
        // (each stopped screen leaves the foreground).
        while (!ForegroundTracker.isInBackground()) app.stopTracking()
        // While no screen is shown, the system closes for the day.
        synchronized(backend.state) {
            val system = backend.state.data.getAsJsonObject("system")
            system.addProperty("insideOpeningHours", false)
            system.addProperty("closedReason", "Stengt for dagen")
        }

        // The app comes to the foreground. It refreshes at most once a minute, and an earlier test
        // of this process may have used that minute: then it leaves and comes back until it refreshes.
        val screen = launch()
        var tries = 0
        waitFor("the refreshed system info", timeoutMs = 75_000) {
            SessionState.instance.closedReason.takeIf { it == "Stengt for dagen" }
                ?: null.also { if (++tries % 40 == 0) screen.pause().stop().restart().resume() }
        }
        assertFalse(SessionState.instance.isInsideOpeningHours)
        assertFalse(SystemStatus.isOpenNow)
        assertEquals("Stengt for dagen", SystemStatus.closedReason)
    }
}
