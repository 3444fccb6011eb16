/*
 * Robolectric tests that open the account tab and check what it shows and what its rows open,
 * using helpers inherited from ProfileTest. Most tests first change the fake backend's user JSON
 * through backendUser(), then open the profile, so the first load already reflects that change.
 * They check shown texts, view visibility, the fragment back stack, the last started intent, and
 * Intercom's messenger display counter. Waits go through waitFor, whose lambda yields null until
 * its condition holds.
 */
package no.talrebex.bysykkel.profile

import android.content.DialogInterface
import android.provider.Settings
import android.view.View
import io.intercom.android.sdk.Intercom
import no.talrebex.bysykkel.SessionState
import no.talrebex.bysykkel.trondheim.R
import no.talrebex.bysykkel.ui.onboarding.OnboardingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import no.talrebex.bysykkel.ui.webview.WebviewActivity
import android.app.NotificationManager

/** J40-J44, J52, J61-J63: the account tab and what its rows open; the in-app web page; the notification setting. */
class AccountJobsTest : ProfileTest() {

    @Test
    fun j40_openMyAccount() {
        // openProfile() uses the seed account as it stands, so every expected text below comes
        // from that seed data.
        openProfile()
        // no valid subscription, so the buy button; the seed card; the unpaid dot on Payments; support phone
        assertTrue(texts().containsAll(listOf("No active subscription", "Buy subscription", "Visa ending in 4242", "+4773000000")))
        // The dot on the Payments row is visible because the seed account has an unpaid order.
        assertEquals(View.VISIBLE, profile.findViewById<View>(R.id.payments_notification_dot).visibility)
        // showing the tab opens nothing on top of it (neither trip history nor the notification options)
        assertEquals(0, profile.supportFragmentManager.backStackEntryCount)
        // no penalties, no banner
        assertFalse(profile.findViewById<View>(R.id.layout_profile_warning).isShown)
    }

    /** The penalties banner: the count while warned; blocked, with a way to reach support. */
    @Test
    fun penaltiesBanner() {
        // Both properties are set before openProfile(), so the tab's first load already has the
        // warned status and a count of 2.
        backendUser().addProperty("penaltyStatus", "WARNING")
        backendUser().addProperty("penaltyCount", 2)
        openProfile()
        waitText("You have 2 penalties. More penalties can get your account blocked.")
        // While the status is only WARNING, the banner carries no contact button.
        assertFalse(profile.findViewById<View>(R.id.btn_penalties_contact_us).isShown)
        // The status changes after the tab is shown. Opening the info screen and popping it again
        // brings the tab back, and the test expects the banner to show the blocked text after that
        // round trip.
        backendUser().addProperty("penaltyStatus", "BLOCKED")
        click(R.id.btn_account_info)
        profile.supportFragmentManager.popBackStackImmediate()
        waitText("Your account is blocked because of penalties. Please contact us.")
        // The counter is compared with its value before the click, so messenger opens from earlier
        // steps don't affect the check.
        val before = Intercom.client().messengerDisplayCount
        click(R.id.btn_penalties_contact_us)
        assertEquals(before + 1, Intercom.client().messengerDisplayCount)
    }

    @Test
    fun j41_chatWithSupport() {
        openProfile()
        val before = Intercom.client().messengerDisplayCount
        click(R.id.btn_contact_us)
        assertEquals(before + 1, Intercom.client().messengerDisplayCount)
        // the unread badge follows what Intercom reports while the account tab is shown
        Intercom.client().reportUnreadCount(3)
        val badge = profile.findViewById<android.widget.TextView>(R.id.tv_intercom_unread_counter)
        // Text and visibility are compared as a pair, so a failure shows both values.
        assertEquals("3" to View.VISIBLE, badge.text.toString() to badge.visibility)
    }

    @Test
    fun j42_pastTrips() {
        openProfile()
        click(R.id.account_trip_history)
        waitText("Torvet → Solsiden")
        // The list must show every seeded trip, including one that starts and ends at the same
        // station.
        assertTrue(texts().containsAll(listOf("Bakklandet → Torvet", "Solsiden → Nidarosdomen", "Torvet → Torvet")))
    }

    @Test
    fun j43_about() {
        openProfile()
        click(R.id.btn_account_info)
        waitText("Terms of purchase")
        assertTrue(texts().contains("Version 6.4.0"))
    }

    @Test
    fun j44_buySubscriptionWhenLoggedIn() {
        openProfile()
        clickText("Buy subscription")
        val intent = startedIntent()
        assertEquals(OnboardingActivity::class.java.name, intent.component!!.className)
        // The defaults are the opposite of the expected values, so a missing extra fails the
        // check.
        assertTrue(intent.getBooleanExtra("key_is_product_purchase", false))
        assertFalse(intent.getBooleanExtra("key_is_new_user", true))
        // Robolectric does not launch started activities, so the onboarding screen is built from
        // the captured intent.
        val onboarding = org.robolectric.Robolectric.buildActivity(OnboardingActivity::class.java, intent).setup().get()
        waitFor("the products to buy") { if (visibleTexts(onboarding.window.decorView).any { it.contains("Dagspass") }) true else null }
    }

    @Test
    fun j52_logOut() {
        openProfile()
        click(R.id.btn_log_out)
        assertTrue(dialogTexts().contains("Do you want to log out?"))
        tapDialog(DialogInterface.BUTTON_POSITIVE)
        assertEquals(OnboardingActivity::class.java.name, startedIntent().component!!.className)
        // The token is cleared asynchronously after the dialog, so the test waits for it instead
        // of asserting at once.
        waitFor("the session cleared") { if (!SessionState.instance.hasApiToken) true else null }
    }

    @Test
    fun j62_notificationPermission() {
        openProfile()
        click(R.id.account_notifications)
        waitText("Notifications are on")
        clickText("Open settings")
        val intent = startedIntent()
        // The settings intent must target this app's notification page and carry the app's package
        // name.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.action)
        assertEquals(profile.packageName, intent.getStringExtra(Settings.EXTRA_APP_PACKAGE))
        // back from the settings with notifications turned off: the screen reads the setting again
        shadowOf(profile.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        profileController.pause().resume()
        waitText("Notifications are off")
    }

    @Test
    fun j61_webPageInTheApp() {
        val url = "https://trondheim.bysykkel.example/how-it-works"
        // The page reads its URL and its action bar title from these two extras.
        val intent = android.content.Intent(app, WebviewActivity::class.java).putExtra("extra.url", url).putExtra("extra.title", "How it works")
        val page = org.robolectric.Robolectric.buildActivity(WebviewActivity::class.java, intent).setup().get()
        assertEquals("How it works", page.supportActionBar!!.title)
        // Robolectric's WebView loads nothing, so its shadow's last loaded URL shows which URL the
        // activity passed on.
        assertEquals(url, shadowOf(page.findViewById<android.webkit.WebView>(R.id.webview)).lastLoadedUrl)
        page.onBackPressed()
        // Back on this page finishes the activity.
        assertTrue(page.isFinishing)
    }

    @Test
    fun j63_tellTheBackendWhetherNotificationsAreOn() {
        // Notifications are off before login and launch, so the app must report the real setting
        // on start.
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        logIn()
        // follow() moves from the launched activity to MainActivity, where the report happens.
        follow(launch().get(), no.talrebex.bysykkel.ui.main.MainActivity::class.java)
        // The lambda returns null while the backend flag is still true, and finishes once the
        // backend stores false.
        waitFor("the setting stored") { if (backendUser().get("enabledPushNotifications").asBoolean) null else true }
        // The session's user must hold the same false value after the update.
        waitFor("the stored setting kept") { if (SessionState.instance.currentUser!!.enabledPushNotifications == false) true else null }
    }
}
