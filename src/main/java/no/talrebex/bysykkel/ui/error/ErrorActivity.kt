/*
 * Shows a full-screen error in one of three cases: an explicit title and message, a required app
 * update, or missing Google Play services. Each static starter puts a boolean case flag into the
 * intent, and the generic starter also adds the two texts. onResume checks the flags in a fixed
 * order and fills the shared modal layout for the first flag that is set. The binding and the view
 * list must exist before any show method runs. Each case gives the single resolve button its own
 * action: closing, opening the store listing, or starting Play services resolution.
 */
package no.talrebex.bysykkel.ui.error

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import javax.inject.Inject
import no.talrebex.bysykkel.analytics.Analytics
import no.talrebex.bysykkel.databinding.ModalScreenBinding
import no.talrebex.bysykkel.event.ActivityStarter
import no.talrebex.bysykkel.messages.ViewUtils
import no.talrebex.bysykkel.trondheim.R

class ErrorActivity : BaseErrorActivity() {

    @Inject lateinit var analytics: Analytics
    private lateinit var binding: ModalScreenBinding
    /**
     * The four views every case reveals together through ViewUtils.show; the list stays empty
     * until collectViews runs in onCreate.
     */
    private var visibleViews: List<View> = listOf()

    companion object {

        fun startPlayServicesError(fromActivity: Activity) {
            val intent = Intent(fromActivity, ErrorActivity::class.java).apply {
                putExtra("caseNeedsPlayServices", true)
            }
            fromActivity
                .startActivity(intent)
        }

        fun startUpdateRequired(fromActivity: Activity) {
            val intent = Intent(fromActivity, ErrorActivity::class.java).apply {
                putExtra("caseNeedsUpdate", true)
            }
            // Unlike the other two starters, this one goes through ActivityStarter instead of
            // calling startActivity directly.
            ActivityStarter.start(fromActivity, intent)
        }

        // Title and detail may be null; getStringExtra then returns null, and the text views show
        // nothing.
        fun startGenericError(fromActivity: Activity,
                              title: String?,
                              detailMessage: String?) {

            val intent = Intent(fromActivity, ErrorActivity::class.java).apply {
                putExtra("caseGenericError", true)
                putExtra("errorExplicitTitle", title)
                putExtra("errorExplicitDetail", detailMessage)
            }
            fromActivity
                .startActivity(intent)
        }
    }

    private fun collectViews() {
        visibleViews = listOf(
            binding.tvTitle,
            binding.ivWarning,
            binding.tvText,
            binding.btnErrorResolve
        )
    }

    override fun createRootView(): View = binding.root

    override fun getLayoutId(): Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // createRootView reads binding.root, so the binding is inflated before super.onCreate,
        // which may ask for the root view.
        binding = ModalScreenBinding.inflate(layoutInflater)
        super.onCreate(savedInstanceState)

        window.statusBarColor = ContextCompat.getColor(this, R.color.darkprimary)

        collectViews()
    }

    override fun onResume() {
        super.onResume()

        analytics.logEvent("Open Error screen")

        // The flags are checked in priority order, so an intent carrying both the generic and the
        // update flag shows the generic message. An intent with none of the three flags makes this
        // throw a RuntimeException.
        if (intent.getBooleanExtra("caseGenericError", false)) {
            showExplicitError()
        } else if (intent.getBooleanExtra("caseNeedsUpdate", false)) {
            showUpdateRequired()
        } else if (intent.getBooleanExtra("caseNeedsPlayServices", false)) {
            val availability = GoogleApiAvailability.getInstance()
            // Availability is checked again on every resume. If the user installs or updates Play
            // services and comes back, the result is SUCCESS and the screen closes itself.
            if (availability.isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS) {
                showPlayServicesError()
            } else {
                finish()
            }
        } else throw RuntimeException("Unable to handle error")
    }

    private fun showExplicitError() {
        val title = intent.getStringExtra("errorExplicitTitle")
        val detailMessage = intent.getStringExtra("errorExplicitDetail")

        binding.tvTitle.text = title
        binding.tvText.text = detailMessage
        binding.btnErrorResolve.setText(R.string.ok)
        ViewUtils.show(visibleViews)

        binding.btnErrorResolve.setOnClickListener { finish() }
    }

    private fun showPlayServicesError() {
        ViewUtils.show(visibleViews)

        binding.tvTitle.setText(R.string.error_play_services_title)
        binding.tvText.text = getString(R.string.error_play_services_text)
        binding.btnErrorResolve.setText(R.string.error_play_services_button_text)
        binding.btnErrorResolve.setOnClickListener {
            val availability = GoogleApiAvailability.getInstance()
            // The result code is read again at click time, not reused from onResume, so the
            // resolution matches the current state.
            val resultCode = availability
                .isGooglePlayServicesAvailable(applicationContext)
            val pendingIntent = availability
                .getErrorResolutionPendingIntent(it.context,resultCode,3)

            if(pendingIntent == null) {
                // No resolution available for this result code: show a generic error toast.
                Toast.makeText(it.context, R.string.error_generic, Toast.LENGTH_SHORT).show()
            } else {
                try {
                    // A canceled PendingIntent is only logged, and the screen stays open so the
                    // button can be tried again.
                    pendingIntent.send()
                } catch (e: PendingIntent.CanceledException) {
                    timber.log.Timber.e("Unable to start Play Services Pending Intent")
                }
            }
        }
    }

    private fun showUpdateRequired() {
        binding.tvTitle.setText(R.string.error_app_must_be_updated_title)
        binding.tvText.setText(R.string.error_app_must_be_updated_text)
        binding.btnErrorResolve.setText(R.string.error_update_in_play_store)
        ViewUtils.show(visibleViews)

        binding.btnErrorResolve.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            // Opens this app's listing through the market scheme; finish then takes the error
            // screen off the back stack.
            intent.data = Uri.parse("market://details?id=no.talrebex.bysykkel.trondheim")
            startActivity(intent)
            finish()
        }
    }
}
