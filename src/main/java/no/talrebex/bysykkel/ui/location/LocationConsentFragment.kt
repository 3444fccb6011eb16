/*
 * Renders the location consent screen in the shared modal layout and requests the fine location
 * permission. In onAttach, the host intent's extras, when a type is present, replace the fragment
 * arguments. onViewCreated binds the views and attaches this fragment to the injected presenter.
 * It then registers the permission launcher with the presenter as its callback and passes the
 * preview flag and the consent type, in that order. The presenter calls back to show the rationale
 * or the denied explanation and forwards the permission outcome, which is relayed to the host when
 * the host implements ConsentListener. onDestroyView detaches the view from the presenter.
 */
package no.talrebex.bysykkel.ui.location

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import javax.inject.Inject
import no.talrebex.bysykkel.analytics.Analytics
import no.talrebex.bysykkel.model.Gestalt
import no.talrebex.bysykkel.trondheim.R

class LocationConsentFragment : BaseLocationConsentFragment(), ConsentView {

    @Inject lateinit var analytics: Analytics
    @Inject lateinit var presenter: ConsentPresenter

    // View
    private lateinit var title: TextView
    private lateinit var warningIcon: ImageView
    private lateinit var rationale: TextView
    private lateinit var actionButton: Button
    private lateinit var actionImageButton: ImageButton
    private lateinit var secondaryActionButton: Button

    private var listener: ConsentListener? = null
    /**
     * Registered in onViewCreated and launched by the rationale screen's next button.
     */
    private lateinit var requestPermissionsLauncher: ActivityResultLauncher<String>

    companion object {

        // The type is stored by ordinal, not by name. onViewCreated indexes ConsentType.values()
        // with it, so reordering the enum changes what stored arguments mean.
        private fun buildBundle (type: ConsentType, inPreview: Boolean): Bundle {
            return Bundle().apply {
                putInt("LOCATION_CONSENT_TYPE", type.ordinal)
                putBoolean("IN_PREVIEW", inPreview)
            }
        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Handle activity intents
        activity?.intent?.let { intent ->
            val typeName = intent.getStringExtra("LOCATION_CONSENT_TYPE")
            // A missing preview flag defaults to true, the same as the presenter's default.
            val inPreview = intent.getBooleanExtra("IN_PREVIEW", true)
            // Without a type extra, any arguments already set on the fragment are kept. An unknown
            // name makes valueOf throw IllegalArgumentException.
            if (typeName != null) {
                this.arguments = buildBundle(
                    ConsentType.valueOf(typeName),
                    inPreview
                )
            }
        }

        // The host receives the consent result if it implements the listener
        listener = context as? ConsentListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        activity?.window?.statusBarColor = ContextCompat.getColor(requireContext(), R.color.darkprimary)
        return inflater.inflate(R.layout.modal_screen, container, false)
    }

    override fun onDestroyView() {
        // Detaching before the views go away means presenter calls made after this point reach no
        // view.
        presenter.detachView()
        super.onDestroyView()
    }


    override fun onResume() {
        super.onResume()
        analytics.logEvent("Open permissions screen")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.attachView(this)

        title = view.findViewById<TextView>(R.id.tv_title).apply {
            this.visibility = View.VISIBLE
        }

        warningIcon = view.findViewById<ImageView>(R.id.iv_warning).apply {
            visibility = View.VISIBLE
        }

        rationale = view.findViewById<TextView>(R.id.tv_text).apply {
            visibility = View.VISIBLE
        }

        // Which action buttons are visible is left to the show methods, and each screen picks its
        // own.
        actionButton = view.findViewById(R.id.btn_error_resolve)

        actionImageButton = view.findViewById(R.id.btn_next)
        secondaryActionButton = view.findViewById(R.id.btn_secondary_action)

        // Permission results are delivered straight to the presenter.
        requestPermissionsLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission(), presenter)

        // The preview flag is passed before the type because setConsentType may show the denied
        // screen at once, and that screen reads the flag.
        arguments?.let { arguments ->
            val inPreview = arguments.getBoolean("IN_PREVIEW", true)
            presenter.setInPreview(inPreview)
        }
        // A missing type key reads as 0, which is PERMISSIONS_RATIONALE. An ordinal past the end
        // of the enum throws ArrayIndexOutOfBoundsException.
        arguments?.let { arguments ->
            val type = ConsentType.values()[arguments.getInt("LOCATION_CONSENT_TYPE")]
            presenter.setConsentType(type)
        }
    }

    /**
     * Handle received permissions request result.
     */
    override fun onPermissionsGranted() {
        listener?.onPermissionsGranted()
    }

    /**
     * Handle lacking permissions result
     */
    override fun onPermissionsDenied() {
        listener?.onPermissionsDenied()
    }


    override fun showPermissionsRationale() {
        title.setText(R.string.location_access)

        warningIcon.setImageResource(R.drawable.ic_large_location_access_alt)
        // form may return null, and then the rationale text is left empty.
        val rationaleIndication = Gestalt.current().form(context,
            Gestalt.TranslationId.LOCATION_PERMISSION_REQUIRED_EXPLANATION)
        rationale.text = rationaleIndication ?: ""
        // Only the image button is offered here. It requests the fine location permission, and the
        // result goes to the presenter.
        actionButton.visibility = View.GONE

        actionImageButton.visibility = View.VISIBLE
        actionImageButton.setOnClickListener {
            requestPermissionsLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
        }

        secondaryActionButton.visibility = View.GONE
    }

    override fun showPermissionsDenied(inPreview: Boolean) {
        title.setText(R.string.location_access)
        warningIcon.setImageResource(R.drawable.ic_warning)

        val permissionsDeniedExplanation = Gestalt.current().form(context,
            Gestalt.TranslationId.LOCATION_PERMISSION_DENIED_EXPLANATION) ?: ""

        var rationaleText = getString(R.string.location_access_denied_action_hint)
        // With inPreview false, the text is the explanation, a line break, then the hint; with
        // true, only the hint appears. If the explanation is null, the text starts with an empty
        // line.
        if (!inPreview) rationaleText = "$permissionsDeniedExplanation\n$rationaleText"
        rationale.text = rationaleText

        actionImageButton.visibility = View.GONE

        actionButton.setText(R.string.ok)
        actionButton.visibility = View.VISIBLE
        // OK finishes the whole host activity, not just this fragment.
        actionButton.setOnClickListener { activity?.finish() }

        secondaryActionButton.visibility = View.VISIBLE
        secondaryActionButton.setText(R.string.open_settings)
        secondaryActionButton.setOnClickListener { openAppSettings() }
    }

    private fun openAppSettings() {
        val intent = Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", requireContext().packageName, null)
        )
        // The app details settings screen is started in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }
}
