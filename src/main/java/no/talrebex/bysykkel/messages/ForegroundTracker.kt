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
    private val events: io.reactivex.subjects.PublishSubject<Event> = io.reactivex.subjects.PublishSubject.create()
    val throttledEvents: io.reactivex.subjects.BehaviorSubject<Event> = io.reactivex.subjects.BehaviorSubject.create()

    class Event

    init {
        events.throttleFirst(1, TimeUnit.MINUTES)
                .doOnNext { onThrottledEvent(it) }
                .subscribe(throttledEvents)
    }

    private fun onThrottledEvent(event: Event) {
        timber.log.Timber.d("onThrottledForegroundEvent")
    }

    fun onForegroundEntered() {
        foregroundCount++
        if (foregroundCount == 1) {
            events.onNext(Event())
        }
    }

    fun onForegroundLeft() {
        foregroundCount--
    }

    fun isInBackground(): Boolean {
        return foregroundCount == 0
    }
}
