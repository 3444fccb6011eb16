package no.talrebex.bysykkel.messages

import java.util.concurrent.TimeUnit

/**
 * Counts the screens in the foreground. Each time the count goes from none to one an event is
 * published, which is passed on to [throttledEvents] through a one-minute time window.
 */
object ForegroundTracker {
    /**
     * Entered calls minus left calls; zero means no screen is in the foreground.
     */
    private var foregroundCount = 0
    private val events: g.b.d0.b_2<Event> = g.b.d0.b_2.s0()
    val throttledEvents: g.b.d0.a<Event> = g.b.d0.a.s0()

    class Event

    init {
        events.l0(1, TimeUnit.MINUTES)
                .r { onThrottledEvent(it) }
                .c(throttledEvents)
    }

    private fun onThrottledEvent(event: Event) {
        l.a.a.a("onThrottledForegroundEvent")
    }

    fun onForegroundEntered() {
        foregroundCount++
        if (foregroundCount == 1) {
            events.g(Event())
        }
    }

    fun onForegroundLeft() {
        foregroundCount--
    }

    fun isInBackground(): Boolean {
        return foregroundCount == 0
    }
}
