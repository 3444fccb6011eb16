package no.talrebex.bysykkel.start

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import no.talrebex.bysykkel.AppTest
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The start command (README): starts the app under Robolectric as Android does — the application,
 * then the launcher activity, then each activity it starts — against the backend stand-in, and
 * prints what each screen shows. Not a test: surefire runs it only when asked by name.
 */
class StartTheApp : AppTest() {

    @Test
    fun start() {
        var activity: Activity = launch().get()
        println("Backend stand-in: ${backend.baseUrl()}")
        show(activity)
        for (step in 1..5) {
            idle()
            val next = shadowOf(activity).nextStartedActivity ?: break
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
            show(activity)
        }
    }

    private fun show(activity: Activity) {
        waitFor("the screen to settle", 3_000) { true }
        println("== ${activity.javaClass.simpleName}")
        val texts = if (activity is FragmentActivity) visibleTexts(activity.window.decorView) else emptyList()
        texts.forEach { println("   $it") }
    }
}
