package no.talrebex.bysykkel

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import no.talrebex.bysykkel.model.AuthVerificationMode
import no.talrebex.bysykkel.ui.splash.SplashActivity
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.backend.BackendStandIn
import stubs.backend.BackendState
import java.util.concurrent.TimeUnit

/**
 * Base of the job tests: each test runs the app as Android starts it (TestApp, then the launcher
 * activity) against a fresh backend stand-in. Work on Rx's io threads and OkHttp comes back to the
 * main looper, so the helpers idle the looper while they wait.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    val app: App get() = RuntimeEnvironment.getApplication() as App

    val backend: BackendStandIn get() = TestApp.backend!!

    /** Runs what is due on the main looper. */
    fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Idles the main looper until [condition] gives a value (background work included), or fails. */
    fun <T : Any> waitFor(what: String, timeoutMs: Long = 10_000, condition: () -> T?): T {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            condition()?.let { return it }
            if (System.currentTimeMillis() > end) throw AssertionError("Timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
    }

    /**
     * Logs in the seed user the way the login screens do: a verification token for the phone
     * number, the SMS code, then SessionState.login with what the backend answers.
     */
    fun logIn(phone: String = "91234567") {
        val repository = app.bysykkelService
        // The repository answers on the main looper, so the looper is idled while waiting (a
        // blocking get on the main thread would never see the answer).
        var token: no.talrebex.bysykkel.model.VerificationToken? = null
        val d1 = repository.requestVerificationToken("+47", phone, AuthVerificationMode.LOGIN).subscribe({ token = it }, { throw it })
        waitFor("a verification token") { token }
        d1.dispose()
        var authenticated: no.talrebex.bysykkel.model.AuthenticatedUser? = null
        val d2 = repository.authenticateWithCode(BackendState.SMS_CODE, token!!.token!!).subscribe({ authenticated = it }, { throw it })
        val user = waitFor("the authenticated user") { authenticated }
        d2.dispose()
        SessionState.instance.login(user.user, user.token)
    }

    /** Starts the launcher activity, as the home screen does. */
    fun launch(): ActivityController<SplashActivity> =
        Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup()

    /** Starts the activity that [from] asked to start last, as Android would. */
    fun <A : Activity> follow(from: Activity, type: Class<A>): ActivityController<A> {
        val intent = waitFor("an activity started from ${from.javaClass.simpleName}") { shadowOf(from).nextStartedActivity }
        check(intent.component?.className == type.name) { "Started ${intent.component?.className}, not ${type.name}" }
        return Robolectric.buildActivity(type, intent).setup()
    }

    /** The texts shown in [root]'s visible views. */
    fun visibleTexts(root: View): List<String> {
        val out = mutableListOf<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotEmpty()) out += v.text.toString()
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    fun FragmentActivity.root(): View = window.decorView
}
