package no.talrebex.bysykkel.onboarding

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager
import no.talrebex.bysykkel.AppTest
import no.talrebex.bysykkel.SessionState
import no.talrebex.bysykkel.model.AuthVerificationMode
import no.talrebex.bysykkel.model.AuthenticatedUser
import no.talrebex.bysykkel.model.PartnerId
import no.talrebex.bysykkel.model.VerificationToken
import no.talrebex.bysykkel.pricing.SystemStatus
import no.talrebex.bysykkel.trondheim.R
import no.talrebex.bysykkel.ui.main.MainActivity
import no.talrebex.bysykkel.ui.onboarding.OnboardingActivity
import no.talrebex.bysykkel.ui.payment.PaymentWebFragment
import no.talrebex.bysykkel.ui.profile.ProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.net.URL
import java.util.Calendar

/** Onboarding, login, products and codes, the purchase and the card page (J4-J12, J60), from the launcher. */
class OnboardingJobsTest : AppTest() {

    private lateinit var screen: FragmentActivity

    /** The first onboarding screen's controller, to send the app to the background and back. */
    private lateinit var controller: ActivityController<OnboardingActivity>

    /**
     * Starts the app from the launcher, logged out unless [loggedIn]. The session an earlier test of
     * this JVM left in SessionState is gone once the app has loaded its own (empty) one.
     */
    private fun start(loggedIn: Boolean = false): FragmentActivity {
        if (!loggedIn) awaitOwnSession()
        controller = follow(launch().get(), OnboardingActivity::class.java)
        return controller.get().also { screen = it }
    }

    /** The app goes to the background (Home) and comes back: the screen is stopped and started again. */
    private fun background() {
        controller.pause().stop().restart().resume()
        idle()
    }

    private fun awaitOwnSession() = waitFor("the app's own session") { true.takeIf { SessionState.instance.currentUser == null } }

    private fun <V : View> shown(id: Int): V? {
        fun find(v: View): View? = if (v.id == id && v.isShown) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        @Suppress("UNCHECKED_CAST")
        return find(screen.root()) as V?
    }

    private fun <V : View> view(id: Int): V = try {
        waitFor("${screen.resources.getResourceEntryName(id)} shown") { shown<V>(id) }
    } catch (e: AssertionError) {
        throw AssertionError("${screen.resources.getResourceEntryName(id)} not shown; shown: ${texts()}")
    }

    private fun click(id: Int) = view<View>(id).performClick()

    private fun type(id: Int, text: String) = view<EditText>(id).setText(text)

    private fun texts(root: View = screen.root()) = visibleTexts(root).map { it.replace('\u00A0', ' ') }

    private fun waitText(text: String): String = try {
        waitFor("\"$text\" shown") { texts().firstOrNull { it.contains(text) } }
    } catch (e: AssertionError) {
        throw AssertionError("\"$text\" not among ${texts()}")
    }

    /** The page the last link opened (in a browser, through the chooser). */
    private fun openedPage(): String {
        val intent = shadowOf(screen).nextStartedActivity
        return ((intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)) ?: intent).dataString!!
    }

    private fun clickText(text: String) {
        fun find(v: View): View? = if (v is TextView && v.isShown && v.text.toString() == text) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        waitFor("\"$text\" to click") { find(screen.root()) }.performClick()
    }

    private fun <A : Activity> next(type: Class<A>): A = follow(screen, type).get().also { if (it is FragmentActivity) screen = it }

    private fun buy(product: String) {
        val list = view<RecyclerView>(R.id.products_recycler_view)
        waitFor("the product $product") {
            (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { product in visibleTexts(it) }
        }.findViewById<View>(R.id.btn_buy_or_proceed).performClick()
    }

    private fun enterPhone(phone: String) {
        type(R.id.et_phone_number, phone)
        click(R.id.btn_submit)
    }

    private fun enterCode(code: String = "1234") {
        type(R.id.code_input, code)
        click(R.id.submit_button)
    }

    /** On the welcome screen, a new user signs up for [product] and accepts the terms: the order to review. */
    private fun signUpFor(product: String, phone: String = "99887766") {
        click(R.id.btn_sign_up)
        buy(product)
        enterPhone(phone)
        enterCode()
        click(R.id.terms_accept_button)
        waitText("Pay kr")
    }

    private fun cardPage(): PaymentWebFragment = waitFor("the card page") {
        screen.supportFragmentManager.fragments.filterIsInstance<PaymentWebFragment>().firstOrNull()?.takeIf { it.view != null }
    }

    /**
     * The card page as the stand-in serves it to the WebView: loading it settles the payment, and
     * its script hands the result to the bridge the fragment registered as "Android" (or the page
     * reports [result]).
     */
    private fun payOnCardPage(result: String? = null) {
        val webView = shadowOf(cardPage().requireView().findViewById<WebView>(R.id.webview))
        val json = result ?: Regex("var result = (.*);").find(URL(webView.lastLoadedUrl).readText())!!.groupValues[1]
        (webView.getJavascriptInterface("Android") as PaymentWebFragment.JavascriptBridge).purchaseFlowCompleted(json)
        waitFor("the card page closed") { true.takeIf { screen.supportFragmentManager.fragments.none { it is PaymentWebFragment } } }
    }

    /** A new account made the way the sign-up screens make it (SIGNUP mode, the SMS code), logged in. */
    private fun signUpWithoutProfile(phone: String) {
        val repository = app.bysykkelService
        var token: VerificationToken? = null
        repository.requestVerificationToken("+47", phone, AuthVerificationMode.SIGNUP).subscribe({ token = it }, { throw it })
        var user: AuthenticatedUser? = null
        repository.authenticateWithCode("1234", waitFor("a token") { token }.token!!).subscribe({ user = it }, { throw it })
        SessionState.instance.login(waitFor("the new user") { user }.user, user!!.token)
    }

    private fun dialog(): AlertDialog = waitFor("a dialog") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }

    private fun user(phone: String): JsonObject = synchronized(backend.state) {
        backend.state.data.getAsJsonArray("users").map { it.asJsonObject }.first { it.get("phoneNumber").asString == phone }
    }

    /** J4: a guest sees the map without account parts; a station's "Get started" goes back to the welcome screen. */
    @Test
    fun j4_mapAsGuest() {
        start()
        clickText("See the map")
        val map = waitFor("the stations on the map") {
            shown<MapView>(R.id.mapview)?.mapboxMap?.takeIf { m -> m.annotationManagers.filterIsInstance<SymbolManager>().sumOf { it.annotationList.size } == 5 }
        }
        assertNotEquals(View.VISIBLE, screen.findViewById<View>(R.id.btn_account).visibility)
        map.clickAnnotationAt(LatLng(63.4305, 10.3951))
        waitText("Torvet")
        clickText("Get started")
        view<View>(R.id.btn_sign_up)
        assertEquals(null, shown<View>(R.id.mapview))
    }

    /** J5: the products with their prices; choosing one asks for the phone number to buy it. */
    @Test
    fun j5_chooseProduct() {
        start()
        waitFor("the products synced at start") { SessionState.instance.purchasableProducts.takeIf { it.isNotEmpty() } }
        // The list asks for the products again; leaving the app while that is under way keeps its answer.
        synchronized(backend.state) {
            backend.state.data.getAsJsonArray("products").map { it.asJsonObject }.first { it.get("id").asString == "p-day" }.addProperty("descriptionText", "Hele døgnet.")
            click(R.id.btn_sign_up)
            view<RecyclerView>(R.id.products_recycler_view)
            background()
        }
        waitText("Hele døgnet.")
        assertEquals(3, view<RecyclerView>(R.id.products_recycler_view).adapter!!.itemCount)
        assertTrue(texts().toString(), texts().containsAll(listOf("Dagspass", "kr 49", "Månedspass", "kr 149")))
        click(R.id.how_it_works_button)
        assertEquals("https://trondheim.bysykkel.example/how-it-works", openedPage())
        buy("Månedspass")
        waitText("Buy Månedspass")
    }

    /** J6: a voucher code is not valid while billing is unpaid; a valid one shows its product, then the login. */
    @Test
    fun j6_redeemVoucherCode() {
        start()
        click(R.id.btn_sign_up)
        click(R.id.proceed_button)
        type(R.id.redeem_code_input, "SOMMER")
        click(R.id.submit_button)
        waitFor("the error") { screen.findViewById<TextView>(R.id.error_message).text.toString().takeIf { it == "This code is not valid." } }
        backend.state.billingPaid = true
        click(R.id.submit_button)
        // Leaving the app while the check is under way keeps its answer.
        background()
        waitText("The code SOMMER gives you Dagspass.")
        click(R.id.continue_button)
        waitText("Redeem a voucher code:\nDagspass")
    }

    /**
     * J7: an empty number sends nothing, an unknown number and a wrong code are refused; the seed
     * user's number and code log in, and the map opens.
     */
    @Test
    fun j7_logInWithPhoneAndSmsCode() {
        start()
        clickText("Log in")
        enterPhone("")
        assertFalse("a code requested for no number", "RequestPhoneVerification" in backend.operations)
        enterPhone("40000000")
        waitText("No user with this phone number.")
        background()
        // The keyboard's Go sends the number and the code too; leaving the app while either is
        // under way keeps its answer.
        type(R.id.et_phone_number, "91234567")
        view<EditText>(R.id.et_phone_number).onEditorAction(EditorInfo.IME_ACTION_GO)
        background()
        enterCode("0000")
        waitText("Wrong code. Please try again.")
        background()
        type(R.id.code_input, "1234")
        view<EditText>(R.id.code_input).onEditorAction(EditorInfo.IME_ACTION_GO)
        background()
        // Her profile lacks only the OBOS step, which needs a subscription: nothing to ask, the map.
        next(OnboardingActivity::class.java)
        next(MainActivity::class.java)
        assertEquals("Kari Nordmann", SessionState.instance.currentUser?.name)
        assertTrue(SessionState.instance.hasApiToken)
    }

    /** J8: a new sign-up is shown the terms; accepting them leads to the order. */
    @Test
    fun j8_acceptTerms() {
        start()
        click(R.id.btn_sign_up)
        buy("Dagspass")
        enterPhone("99887766")
        enterCode()
        waitText("To use the service you must accept the terms of use.")
        click(R.id.terms_read_button)
        assertEquals("https://trondheim.bysykkel.example/terms-of-use", openedPage())
        click(R.id.terms_accept_button)
        waitText("Before you proceed")
        waitText("Pay kr 49")
        // A new view of the same order screen (the activity re-created) places no second order.
        controller.recreate()
        screen = controller.get()
        waitText("Pay kr 49")
        assertEquals(1, backend.operations.count { it == "PlaceSubscriptionOrder" })
    }

    /** The seed user, logged in, opens the order of [product] from the account tab. */
    private fun orderAsSeedUser(product: String) {
        logIn()
        screen = follow(launch().get(), MainActivity::class.java).get()
        click(R.id.btn_account)
        next(ProfileActivity::class.java)
        clickText("Buy subscription")
        next(OnboardingActivity::class.java)
        buy(product)
        waitText("We will charge your Visa card ending in 4242.")
    }

    /**
     * J9: the seed user reviews the order and buys with her stored card: declined while unpaid, then
     * bought. The day pass's renewal is disabled: no renewal box.
     */
    @Test
    fun j9_reviewOrderAndBuy() {
        orderAsSeedUser("Dagspass")
        assertEquals(null, shown<CheckBox>(R.id.accept_checkbox))
        click(R.id.primary_button)
        assertTrue(texts(dialog().window!!.decorView).contains("Buy 24 hours for kr 49?"))
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitText("The payment failed. Please try again.")

        backend.state.billingPaid = true
        click(R.id.primary_button)
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitText("Purchase successful!")
        assertTrue(SessionState.instance.currentUser!!.hasSubscription())
        click(R.id.continue_button)
        next(MainActivity::class.java)
    }

    /**
     * J9: the monthly pass's renewal is the user's choice: the box shows its default tick (off), and
     * the purchase sends the tick shown.
     */
    @Test
    fun j9_renewalAsTicked() {
        backend.state.billingPaid = true
        orderAsSeedUser("Månedspass")
        val box = view<CheckBox>(R.id.accept_checkbox)
        assertFalse(box.isChecked)
        box.performClick()
        click(R.id.primary_button)
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitText("Purchase successful!")
        assertEquals(1, user("+4791234567").getAsJsonArray("productRenewals").size())
    }

    /** J10: a discount code is refused while unpaid; a valid one lowers the price, and removing it restores it. */
    @Test
    fun j10_discountCode() {
        start()
        signUpFor("Dagspass")
        type(R.id.input_text, "VAR20")
        click(R.id.secondary_button)
        waitText("not valid")

        backend.state.billingPaid = true
        click(R.id.secondary_button)
        waitText("Pay kr 39,20")
        val lines = texts(screen.findViewById(R.id.footer_container))
        assertEquals(listOf("Dagspass", "kr 49", "Discount (- 20%)", "kr 39,20"), lines)
        click(R.id.secondary_button)
        waitText("Pay kr 49")
        assertEquals(listOf("Dagspass", "kr 49"), texts(screen.findViewById(R.id.footer_container)))
    }

    /** J11: a product with the Milan ATM partner takes the card's discount once its three fields are valid. */
    @Test
    fun j11_milanAtmDiscount() {
        synchronized(backend.state) {
            val partner = JsonObject().apply { addProperty("__typename", "Partner"); addProperty("id", "MILAN_ATM"); addProperty("name", "Milan ATM") }
            backend.state.data.getAsJsonArray("products")[0].asJsonObject.add("partners", com.google.gson.JsonArray().apply { add(partner) })
        }
        start()
        // The product list shows the products the app has synced.
        waitFor("the partner synced") { SessionState.instance.purchasableProducts.firstOrNull { it.partners?.firstOrNull()?.partnerId == PartnerId.MILAN_ATM } }
        signUpFor("Dagspass")
        click(R.id.terms_checkbox)
        type(R.id.id_number_input, "1234")
        type(R.id.serial_number_input, "12345")
        type(R.id.fiscal_code_input, "rssmra80a01f205x")
        assertEquals("Wrong serial number length", screen.findViewById<TextInputLayout>(R.id.serial_number_input_container).helperText)
        assertEquals(false, view<View>(R.id.action_btn).isEnabled)
        type(R.id.serial_number_input, "123456789")
        click(R.id.action_btn)
        waitText("The partner discount is not valid")

        backend.state.billingPaid = true
        click(R.id.action_btn)
        waitText("Pay kr 39,20")
        waitFor("Remove") { shown<TextView>(R.id.action_btn)?.takeIf { it.text == "Remove" } }.performClick()
        waitText("Pay kr 49")
    }

    /**
     * J12 (after a voucher's purchase): the new user's profile, one field a step, the OBOS step
     * (not a member, then a member), saved; then the map.
     */
    @Test
    fun j12_fillInProfile() {
        backend.state.billingPaid = true
        start()
        click(R.id.btn_sign_up)
        click(R.id.proceed_button)
        type(R.id.redeem_code_input, "SOMMER")
        click(R.id.submit_button)
        click(R.id.continue_button)
        enterPhone("99887766")
        enterCode()
        click(R.id.terms_accept_button)
        waitText("The code was redeemed. Enjoy your subscription!")
        click(R.id.continue_button)

        type(R.id.et_first_name, "Ola")
        type(R.id.et_last_name, "Nordmann")
        click(R.id.back_button)
        type(R.id.et_email, "ola@example.com")
        click(R.id.back_button)
        type(R.id.et_birth_year, "1990")
        click(R.id.back_button)
        click(R.id.tv_gender_male)
        click(R.id.back_button)
        type(R.id.et_zip_code, "7010")
        click(R.id.back_button)
        click(R.id.retry_button)
        waitText("Your phone number is not registered as an OBOS member.")
        synchronized(backend.state) { backend.state.data.getAsJsonArray("obosMemberPhones").add(JsonPrimitive("+4799887766")) }
        click(R.id.retry_button)
        next(MainActivity::class.java)
        val saved = user("+4799887766")
        assertEquals(listOf("Ola Nordmann", "ola@example.com", "1990", "MALE", "7010", "true"),
            listOf("name", "email", "birthYear", "gender", "postalCode", "isObosMember").map { saved.get(it).asString })
    }

    /**
     * J12 for a user who has not accepted the terms: the e-mail step shows her stored address and
     * her two consents each in its own box, and a changed consent is saved as such. Her acceptance of
     * the terms is recorded (J8): the next start opens the map.
     */
    @Test
    fun j12_storedEmailConsents() {
        user("+4791234567").addProperty("agreedToTerms", false)
        start()
        click(R.id.btn_login)
        enterPhone("91234567")
        enterCode()
        click(R.id.terms_accept_button)
        assertEquals("kari.nordmann@example.com", view<EditText>(R.id.et_email).text.toString())
        val email = view<CheckBox>(R.id.cb_receive_info)
        val promotions = view<CheckBox>(R.id.cb_receive_external_info)
        assertEquals(true to false, email.isChecked to promotions.isChecked)
        promotions.performClick()
        click(R.id.back_button)
        next(MainActivity::class.java)
        val saved = user("+4791234567")
        assertEquals(listOf("true", "true"), listOf("agreedToReceiveEmail", "agreedToReceiveExternalPromotions").map { saved.get(it).asString })
        follow(launch().get(), MainActivity::class.java)
    }

    /** J60: the card page reports the payment failed while unpaid, and success (an order paid) once paid. */
    @Test
    fun j60_payOnCardPage() {
        start()
        signUpFor("Dagspass")
        click(R.id.primary_button)
        payOnCardPage()
        waitText("The payment failed. Please try again.")

        backend.state.billingPaid = true
        click(R.id.primary_button)
        payOnCardPage()
        waitText("Purchase successful!")
        assertTrue(SessionState.instance.currentUser!!.hasSubscription())
    }

    /** The card page's outcomes on the order screen: closed by the user, nothing happens; "cancelled", its message. */
    @Test
    fun cardPageClosedOrCancelled() {
        start()
        signUpFor("Dagspass")
        click(R.id.primary_button)
        cardPage().dialog!!.onBackPressed()
        waitText("Pay kr 49")
        assertEquals(null, shown<View>(R.id.onboarding_title))
        click(R.id.primary_button)
        payOnCardPage("{\"paymentStatus\":\"cancelled\"}")
        waitText("The purchase was cancelled.")
    }

    /**
     * The profile steps' checks: first and last name, a valid e-mail (required here: no skipping),
     * a birth year from 1900 to this year, a gender, a postal code of 4 or more characters; a
     * skipped step's input is not saved.
     */
    @Test
    fun profileInputChecks() {
        awaitOwnSession()
        signUpWithoutProfile("99887766")
        waitFor("the e-mail to be required") { true.takeIf { "RequiredUserInput" in backend.operations && SystemStatus.refreshing.get() } }
        start(loggedIn = true)
        click(R.id.terms_accept_button)
        val next = view<View>(R.id.back_button)
        val skip = view<View>(R.id.next_button)
        type(R.id.et_first_name, "Ola")
        assertFalse(next.isEnabled)
        type(R.id.et_last_name, "Nordmann")
        assertEquals(true to true, next.isEnabled to skip.isEnabled)
        next.performClick()
        type(R.id.et_email, "ola@example")
        assertEquals(false to false, next.isEnabled to skip.isEnabled)
        type(R.id.et_email, "ola@example.com")
        assertTrue(next.isEnabled)
        next.performClick()
        val thisYear = Calendar.getInstance().get(Calendar.YEAR)
        for ((year, valid) in listOf("1899" to false, "${thisYear + 1}" to false, "$thisYear" to true, "1900" to true)) {
            type(R.id.et_birth_year, year)
            assertEquals(year, valid, next.isEnabled)
        }
        next.performClick()
        view<View>(R.id.tv_gender_other)
        assertFalse(next.isEnabled)
        click(R.id.tv_gender_other)
        assertTrue(next.isEnabled)
        next.performClick()
        type(R.id.et_zip_code, "701")
        assertFalse(next.isEnabled)
        type(R.id.et_zip_code, "7010")
        assertTrue(next.isEnabled)
        skip.performClick()
        next(MainActivity::class.java)
        val saved = user("+4799887766")
        assertEquals(listOf("Ola Nordmann", "ola@example.com", "1900", "OTHER"), listOf("name", "email", "birthYear", "gender").map { saved.get(it).asString })
        assertFalse(saved.has("postalCode") && !saved.get("postalCode").isJsonNull)
    }
}
