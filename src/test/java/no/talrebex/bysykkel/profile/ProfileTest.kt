package no.talrebex.bysykkel.profile

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import io.reactivex.Single
import no.talrebex.bysykkel.AppTest
import no.talrebex.bysykkel.SessionState
import no.talrebex.bysykkel.trondheim.R
import no.talrebex.bysykkel.ui.main.MainActivity
import no.talrebex.bysykkel.ui.profile.ProfileActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Base of the profile area's job tests: the app starts from its launcher with the seed user logged
 * in, the map's account button opens the profile, and the helpers act on what the profile shows.
 */
abstract class ProfileTest : AppTest() {

    lateinit var mainController: ActivityController<MainActivity>
    val main: MainActivity get() = mainController.get()
    lateinit var profile: ProfileActivity
    lateinit var profileController: ActivityController<ProfileActivity>

    /** Logs in, starts the app and opens the account tab from the map's account button. */
    fun openProfile(): ProfileActivity {
        logIn()
        mainController = follow(launch().get(), MainActivity::class.java)
        waitFor("the map's account button") {
            main.findViewById<View>(R.id.btn_account)?.takeIf { it.visibility == View.VISIBLE }
        }.performClick()
        profileController = follow(main, ProfileActivity::class.java)
        profile = profileController.get()
        waitText("Logged in as Kari Nordmann")
        return profile
    }

    /** Buys [productId] the way the purchase screens do (an order, then its charge), billing paid. */
    fun buySubscription(productId: String, renew: Boolean = false) {
        backend.state.billingPaid = true
        val repository = app.bysykkelService
        val order = await(repository.placeSubscription(productId))
        await(repository.payOrderCharge(order.orderId, renew))
        SessionState.instance.setUser(await(repository.fetchUser().firstOrError()))
        backend.state.billingPaid = false
    }

    /** Waits for [single]'s value, idling the main looper meanwhile. */
    fun <T : Any> await(single: Single<T>): T {
        var value: T? = null
        var error: Throwable? = null
        val d = single.subscribe({ value = it }, { error = it })
        try {
            return waitFor("an answer") { error?.let { throw it }; value }
        } finally {
            d.dispose()
        }
    }

    /** The texts shown in [root], prices' no-break spaces as plain spaces. */
    fun textsIn(root: View): List<String> = visibleTexts(root).map { it.replace('\u00A0', ' ') }

    fun texts(): List<String> = textsIn(profile.root())

    fun shows(text: String) = texts().any { it.contains(text) }

    fun waitText(text: String) {
        try {
            waitFor("\"$text\" shown") { if (shows(text)) true else null }
        } catch (e: AssertionError) {
            throw AssertionError("\"$text\" not shown; shown: ${texts()}")
        }
    }

    fun click(id: Int) {
        waitFor("view ${profile.resources.getResourceEntryName(id)}") {
            profile.findViewById<View>(id)?.takeIf { it.isShown }
        }.performClick()
        idle()
    }

    /** Clicks the visible view showing exactly [text]. */
    fun clickText(text: String, root: View = profile.root()) {
        fun find(v: View): View? {
            if (!v.isShown) return null
            if (v is TextView && v.text.toString() == text) return v
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
            return null
        }
        var target = waitFor("\"$text\" to click; shown: ${visibleTexts(root)}") { find(root) }
        while (!target.isClickable && target.parent is View) target = target.parent as View
        target.performClick()
        idle()
    }

    /** The dialog shown last, once it is showing. */
    fun dialog(): Dialog = waitFor("a dialog") { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }

    fun dialogTexts(): List<String> = textsIn(dialog().window!!.decorView)

    /** Taps [button] (DialogInterface.BUTTON_POSITIVE, ...) of the alert dialog shown last. */
    fun tapDialog(button: Int) {
        (dialog() as AlertDialog).getButton(button).performClick()
        idle()
    }

    fun waitToast(text: String) = waitFor("toast \"$text\", last: ${ShadowToast.getTextOfLatestToast()}") {
        if (ShadowToast.getTextOfLatestToast()?.toString() == text) true else null
    }

    /** The activity [profile] started last, without starting it. */
    fun startedIntent(): Intent = waitFor("an activity started from the profile") { shadowOf(profile).nextStartedActivity }

    /** The seed user as the backend holds it. */
    fun backendUser() = backend.state.data.getAsJsonArray("users").get(0).asJsonObject
}
