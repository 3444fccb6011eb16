/*
 * Shows whether the app may post notifications and links to the system notification settings. Each
 * onResume reads the current permission from NotificationManagerCompat and stores it in a
 * fragment-scoped view model, whose LiveData the fragment observes to swap the status text,
 * explanation and icon. Because the check repeats on every resume, returning from the settings
 * screen updates the display.
 */
package no.talrebex.bysykkel.ui.profile.y0

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import no.talrebex.bysykkel.messages.base.BaseFragment
import no.talrebex.bysykkel.trondheim.R

class NotificationConsentsFragment : BaseFragment() {

    /**
     * Set in bindViews during onViewCreated; updateStatus must not run before that.
     */
    private lateinit var notificationsStatus: TextView
    private lateinit var notificationsStatusExplanation: TextView
    private lateinit var notificationSettingsButton: Button

    private val viewModel: NotificationConsentsViewModel by viewModels()

    private fun updateStatus(enabled: Boolean) {
        // Picks the status text, explanation and leading icon together: enabled gives the
        // checkmark, disabled the warning icon.
        val (status, explanation, drawable) =
            if (enabled) Triple(R.string.profile_notifications_status_enabled, R.string.notifications_usage_explanation, R.drawable.ic_checkmark_alt)
            else Triple(R.string.profile_notifications_status_disabled, R.string.profile_notifications_disabled_explanation, R.drawable.ic_warning)
        notificationsStatus.setText(status)
        // The zero arguments leave the top, end and bottom drawable slots empty.
        notificationsStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable,0,0,0)
        notificationsStatusExplanation.setText(explanation)
    }

    /**
     * Builds a settings intent whose form depends on the platform: Android 8.0 and later use the
     * public action with the package extra, older releases use the action string with package name
     * and uid extras. Does nothing when the fragment is detached.
     */
    private fun openNotificationSettings(v: View) {
        activity?.run {
            val intent = Intent()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
            } else {
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("app_package", packageName)
                intent.putExtra("app_uid", applicationInfo.uid)
            }
            startActivity(intent)
        }
    }

    private fun setUpToolbar(v: View) {
        v.findViewById<Toolbar>(io.intercom.android.R.id.toolbar).apply {
            setTitle(R.string.profile_notifications_title)
            // mutate gives this toolbar its own drawable state, so tinting it white does not
            // change other uses of the same icon resource.
            navigationIcon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_arrow_back)?.mutate()?.apply {
                setTint(ContextCompat.getColor(requireContext(), android.R.color.white))
            }
            setNavigationOnClickListener {
                navigateBack(it)
            }
        }
    }

    private fun navigateBack(v: View) {
        activity?.onBackPressed()
    }

    private fun bindViews(v: View) {
        notificationsStatus = v.findViewById(R.id.notifications_status)
        notificationsStatusExplanation = v.findViewById(R.id.notifications_status_explanation)
        notificationSettingsButton = v.findViewById(R.id.notification_settings_btn)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.notification_consents_layout, container, false)

    override fun onResume() {
        super.onResume()
        // Reads the app-wide notification switch at the moment of resume, using the application
        // context.
        val enabled = NotificationManagerCompat
            .from(requireContext().applicationContext).areNotificationsEnabled()
        viewModel.setEnabled(enabled)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindViews(view)
        setUpToolbar(view)

        // Observing with viewLifecycleOwner stops updates once the view is destroyed and delivers
        // the latest value again when a new view is created.
        viewModel.enabled.observe(viewLifecycleOwner, Observer {
            updateStatus(it)
        })

        notificationSettingsButton.setOnClickListener {
            openNotificationSettings(it)
        }
    }

    companion object Factory {
        fun newInstance(): NotificationConsentsFragment {
            return NotificationConsentsFragment()
        }
    }

}
