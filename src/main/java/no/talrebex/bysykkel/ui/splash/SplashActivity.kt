/*
 * Launch screen with no routing logic of its own. SplashPresenterImpl decides on every resume
 * which SplashView method to call, and each method here builds an intent and starts the matching
 * onboarding screen or the main screen through ActivityStarter.
 */
package no.talrebex.bysykkel.ui.splash

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import no.talrebex.bysykkel.DeeplinkIntent
import no.talrebex.bysykkel.event.ActivityStarter
import no.talrebex.bysykkel.ui.main.MainActivity
import no.talrebex.bysykkel.ui.onboarding.OnboardingActivity

class SplashActivity : AppCompatActivity(), SplashView {

    lateinit var presenter: SplashPresenter

    override fun showNewUserOnboarding() {
        val intent = Intent(this, OnboardingActivity::class.java)
        // Marks the onboarding flow as one for a new user.
        intent.putExtra("key_is_new_user", true)
        ActivityStarter.start(this, intent)
    }

    override fun showOnboardingTerms() {
        val intent = OnboardingActivity.intentFactory.termsIntent(this, false)
        ActivityStarter.start(this, intent)
    }

    override fun showDeletionOnboarding() {
        val intent = OnboardingActivity.createReturningUserIntent(this)
        ActivityStarter.start(this, intent)
    }

    override fun showLoginOnboarding() {
        val intent = OnboardingActivity.createAuthRequiredIntent(this)
        ActivityStarter.start(this, intent)
    }

    override fun openMain() {
        val intent = Intent(this, MainActivity::class.java)

        // A deeplink carried by the launching intent, when DeeplinkIntent finds one, is passed on
        // to MainActivity.
        DeeplinkIntent.fromIntent(getIntent())?.let { deeplinkIntent ->
            intent.putExtra("DEEPLINK_INTENT_KEY", deeplinkIntent.deeplink)
        }

        ActivityStarter.start(this, intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        presenter = SplashPresenterImpl()
        super.onCreate(savedInstanceState)
        // Attached here and detached in onDestroy, so presenter callbacks that arrive after
        // destruction find no view and do nothing.
        presenter.attachView(this)
    }

    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        presenter.onResumed()
    }

}
