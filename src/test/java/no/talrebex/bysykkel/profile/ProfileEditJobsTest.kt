/*
 * Robolectric tests of the profile edit screen: saving changes, validating e-mail and birth year,
 * deactivating the account, and the screens a user with a deletion request lands on. type() sets a
 * field and lets the main looper run, so the save action's visibility and enabled state can be
 * read right after. The deletion tests put a request into the backend user before login, then
 * follow the started activities until onboarding shows. They check the backend JSON, the session
 * user, and Intercom's messenger counter.
 */
package no.talrebex.bysykkel.profile

import android.content.DialogInterface
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import io.intercom.android.sdk.Intercom
import no.talrebex.bysykkel.SessionState
import no.talrebex.bysykkel.model.User
import no.talrebex.bysykkel.pricing.UserStatus
import no.talrebex.bysykkel.trondheim.R
import no.talrebex.bysykkel.ui.onboarding.OnboardingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import java.util.Calendar

/** J46-J48: editing the profile, deactivating the account, and coming back to it. */
class ProfileEditJobsTest : ProfileTest() {

    private fun openEdit() {
        openProfile()
        click(R.id.account_edit_profile)
        // The screen counts as loaded once the seed user's e-mail is shown.
        waitText("kari.nordmann@example.com")
    }

    private fun type(id: Int, text: String) {
        profile.findViewById<EditText>(id).setText(text)
        // idle() lets text watchers and validation run before the save item is read.
        idle()
    }

    private fun saveItem() = profile.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.profile_edit_save_action)

    @Test
    fun j46_editMyProfile() {
        openEdit()
        // The save action stays hidden until a field changes, and hides again after a save.
        assertFalse(saveItem().isVisible)
        type(R.id.profile_edit_name_input, "Kari Hansen")
        type(R.id.profile_edit_postal_code_input, "7012")
        assertTrue(saveItem().isVisible && saveItem().isEnabled)
        val announced = mutableListOf<User>()
        // Collects every user published while saving; the subscription is disposed once the save
        // is done.
        val d = UserStatus.userSubject.subscribe { announced += it }
        profile.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.profile_edit_save_action, 0)
        waitText("Your profile was saved.")
        d.dispose()
        // the saved user is the session's, and announced
        assertTrue(announced.lastOrNull().let { it === SessionState.instance.currentUser && it?.name == "Kari Hansen" })
        // Both edited fields must reach the backend user.
        assertEquals("Kari Hansen" to "7012", backendUser().get("name").asString to backendUser().get("postalCode").asString)
        assertFalse(saveItem().isVisible)
    }

    /** Only a valid e-mail and a birth year from 1900 to this year let the profile be saved. */
    @Test
    fun profileEditValidation() {
        openEdit()
        // The name is changed first, so the save action is visible and only its enabled state
        // varies through the table.
        type(R.id.profile_edit_name_input, "Kari Hansen")
        val year = Calendar.getInstance().get(Calendar.YEAR)
        // Each row sets both fields and asserts the enabled state; the message shows the pair.
        // Checked cases: a domain without a dot fails, 1899 and next year fail, 1900 and this year
        // pass, a non-digit fails, and an empty birth year passes.
        for ((email, birthYear, valid) in listOf(
            Triple("kari@example", "1990", false),
            Triple("", "1990", false), // this system requires an e-mail
            Triple("kari@example.no", "1899", false),
            Triple("kari@example.no", "1900", true),
            Triple("kari@example.no", "$year", true),
            Triple("kari@example.no", "${year + 1}", false),
            Triple("kari@example.no", "19a0", false),
            Triple("kari@example.no", "", true),
        )) {
            type(R.id.profile_edit_email_input, email)
            type(R.id.profile_edit_birth_year_input, birthYear)
            assertEquals("$email / $birthYear", valid, saveItem().isEnabled)
        }
    }

    @Test
    fun j47_deactivateMyAccount() {
        openEdit()
        // the unpaid order blocks it first
        clickText("Delete your account?")
        // The blocking dialog has only an OK button, and nothing is sent while it shows.
        assertEquals(listOf("You have unpaid orders. Please pay them first.", "OK"), dialogTexts())
        tapDialog(DialogInterface.BUTTON_POSITIVE)
        // settled (as a pay-off would), the user is asked to confirm
        for (list in listOf("orders", "invoices")) {
            // Settles every order and invoice on the backend so nothing remains unpaid.
            backend.state.data.getAsJsonArray(list).forEach { it.asJsonObject.addProperty("status", if (list == "orders") "COMPLETED" else "PAID") }
        }
        // Refetches the user and waits for the result, so the session's unpaid flags match the
        // settled backend before the second try.
        SessionState.instance.setUser(await(app.bysykkelService.fetchUser().firstOrError()))
        clickText("Delete your account?")
        assertTrue(dialogTexts().first() == "Delete your account?")
        tapDialog(DialogInterface.BUTTON_POSITIVE)
        waitToast("Your account is deactivated.")
        assertEquals(OnboardingActivity::class.java.name, startedIntent().component!!.className)
        // A deletion the user asked for is recorded with requestedBy USER.
        assertEquals("USER", backendUser().getAsJsonObject("deletionRequest").get("requestedBy").asString)
    }

    /** Starts the app for a user whose account has a deletion request, and returns the screen's texts. */
    private fun startDeactivated(requestedBy: String): OnboardingActivity {
        // The request is added to the backend user before login, so the first fetch already
        // returns it.
        val request = com.google.gson.JsonObject()
        request.addProperty("__typename", "UserDeletionRequest")
        request.addProperty("requestedAt", "2026-12-01T10:00:00.000Z")
        request.addProperty("requestedBy", requestedBy)
        backendUser().add("deletionRequest", request)
        logIn()
        var activity: android.app.Activity = launch().get()
        // Robolectric starts no activity by itself, so each started intent is built and set up in
        // turn until an OnboardingActivity appears.
        while (activity !is OnboardingActivity) {
            val next = waitFor("the next screen") { org.robolectric.Shadows.shadowOf(activity).nextStartedActivity }
            // The class name from the intent is cast to an Activity class without a check.
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<android.app.Activity>, next).setup().get()
        }
        return activity
    }

    @Test
    fun j48_reactivateMyAccount() {
        val onboarding = startDeactivated("USER")
        waitFor("the deactivated screen") { if (visibleTexts(onboarding.window.decorView).contains("Account deleted")) true else null }
        clickText("Reactivate", onboarding.window.decorView)
        // Reactivating clears the backend's deletionRequest to JSON null.
        waitFor("the account back") { if (backendUser().get("deletionRequest").isJsonNull) true else null }
        // onboarding goes on: the OBOS step of the profile is still open, so to profile input
        val next = waitFor("onboarding going on") { org.robolectric.Shadows.shadowOf(onboarding).nextStartedActivity }
        // The next screen is started with the profile-input extra set.
        assertTrue(next.getBooleanExtra("key_is_profile_input", false))
        // The session user must no longer carry the deletion request.
        assertEquals(null, SessionState.instance.currentUser!!.userDeletionRequest)
    }

    @Test
    fun j48_suspendedContactsSupport() {
        // A request made by ADMINISTRATOR leads to the suspended screen rather than the reactivate
        // one.
        val onboarding = startDeactivated("ADMINISTRATOR")
        waitFor("the suspended screen") { if (visibleTexts(onboarding.window.decorView).contains("Account suspended")) true else null }
        val before = Intercom.client().messengerDisplayCount
        clickText("Contact us", onboarding.window.decorView)
        assertEquals(before + 1, Intercom.client().messengerDisplayCount)
        // Contacting support leaves the deletion request on the backend.
        assertFalse(backendUser().get("deletionRequest").isJsonNull)
    }
}
