/*
 * Screen for editing the user's profile and starting account deactivation, driven by
 * ProfileEditViewModel through LiveData. onCreateView inflates the data-binding layout with the
 * ViewModel attached, and onViewCreated wires the toolbar, the gender spinner and the observers.
 * Save works the same way from the toolbar menu or the options menu: each calls saveProfile. The
 * ViewModel's hasChanges and saveEnabled then control the save item's visibility and enabled
 * state, and resultData produces a snackbar. Deactivation runs as a chain: the button calls
 * checkDeactivationBlockers, a blocker event opens a warning dialog or a confirmation dialog,
 * confirming calls deactivateAccount, and a true success event shows a toast and logs out.
 */
package no.talrebex.bysykkel.ui.profile.edit

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.SpinnerAdapter
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import com.google.android.material.textfield.TextInputEditText
import no.talrebex.bysykkel.messages.SnackbarHelper
import no.talrebex.bysykkel.messages.customtabs.TermsUrls
import no.talrebex.bysykkel.trondheim.R
import no.talrebex.bysykkel.ui.profile.ProfileActivity
import no.talrebex.bysykkel.databinding.FragmentProfileEditBinding

/**
 * The fragment is its own spinner listener, so gender picks reach the ViewModel through
 * onItemSelected and onNothingSelected.
 */
class ProfileEditFragment : ProfileEditFragmentBase(), AdapterView.OnItemSelectedListener {

  /*
  -----------------------------------------------------------------
   Variables
  -----------------------------------------------------------------
   */
  private lateinit var toolbar: Toolbar

  /**
   * These views are lateinit and set only in onViewCreated, so reading them before it runs throws.
   */
  private lateinit var genderPickerAdapter: SpinnerAdapter
  private lateinit var nameInput: TextInputEditText
  private lateinit var emailInput: TextInputEditText
  private lateinit var birthYearInput: TextInputEditText
  private lateinit var postalCodeInput: TextInputEditText
  private lateinit var genderPicker: AppCompatSpinner
  private lateinit var btnProfileWebLink: TextView
  private lateinit var deactivateButton: Button

  /**
   * Copy of the ViewModel's saveEnabled, kept here so onPrepareOptionsMenu can reapply it whenever
   * the menu is rebuilt.
   */
  private var saveEnabled: Boolean = false

  /**
   * viewModels() scopes the ViewModel to this fragment, so it outlives view recreation.
   */
  private val viewModel: ProfileEditViewModel by viewModels()

  /*
  -----------------------------------------------------------------
   Lifecycle
  -----------------------------------------------------------------
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Without this call the fragment's options menu callbacks below are never invoked.
    setHasOptionsMenu(true)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Must run before the observers, because the hasChanges and saveEnabled observers look up the
    // save item in toolbar.menu.
    setupToolbar(view)

    // views
    bindViews(view)

    // gender picker adapter
    genderPickerAdapter = ArrayAdapter.createFromResource(
      requireContext(),
      R.array.gender_choices,
      android.R.layout.simple_spinner_item
    ).apply {
      setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }
    // The adapter has to be set before genderData is observed, since that observer checks
    // positions against adapter.count.
    genderPicker.adapter = genderPickerAdapter
    genderPicker.prompt = getString(R.string.profile_edit_item_gender)
    genderPicker.onItemSelectedListener = this

    // populate fields
    viewModel.populateFields()

    viewModel.genderData.observe(viewLifecycleOwner) { gender ->
      val index = gender.ordinal
      // The enum ordinal is used directly as the spinner position, so the enum order must match
      // R.array.gender_choices; with 3 entries, ordinal 3 fails index >= 3 and only logs.
      if (index < 0 || index >= genderPicker.adapter.count) {
        timber.log.Timber.w("User gender index is outside of adapter's range: $index")
        return@observe
      }
      genderPicker.setSelection(index)
    }

    // hasChanges decides whether the save item is shown at all.
    viewModel.hasChanges.observe(viewLifecycleOwner) { isSaveVisible ->
      setSaveVisible(isSaveVisible)
    }

    // The value is applied twice: stored for onPrepareOptionsMenu, which invalidateOptionsMenu
    // triggers again, and set directly on the toolbar's own menu item.
    viewModel.saveEnabled.observe(viewLifecycleOwner) { isSaveEnabled ->
      saveEnabled = isSaveEnabled
      activity?.invalidateOptionsMenu()
      setSaveEnabled(isSaveEnabled)
    }

    viewModel.resultData.observe(viewLifecycleOwner) { messageType ->
      showResultMessage(messageType)
    }

    underlineText(btnProfileWebLink)

    btnProfileWebLink.setOnClickListener { openPersonalInfo() }
    // Deactivation starts with the blocker check: a warning, or the confirmation dialog.
    deactivateButton.setOnClickListener { viewModel.checkDeactivationBlockers() }
    // Null events are ignored in onWarningChanged.
    viewModel.deactivationBlockerEvent.observe(viewLifecycleOwner) { warning ->
      onWarningChanged(warning)
    }
    viewModel.errorMessageEvent.observe(viewLifecycleOwner) { errorMessage ->
      showErrorSnackbar(errorMessage)
    }

    // Only a true flag acts; logout happens only when the host is a ProfileActivity, because the
    // as? cast yields null otherwise.
    viewModel.deactivationSuccessEvent.observe(viewLifecycleOwner) { eventFlag ->
      if (eventFlag) {
        Toast.makeText(
          requireContext(),
          R.string.profile_delete_account_is_deactivated,
          Toast.LENGTH_LONG
        )
          .show()
        (activity as? ProfileActivity)?.logOutToOnboarding()
      }
    }
  }

  /*
  -----------------------------------------------------------------
   UI Interaction
  -----------------------------------------------------------------
   */
  private fun underlineText(view: TextView) {
    view.apply {
      // OR-ing keeps the view's existing paint flags and only adds underlining.
      paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }
  }

  private fun setSaveEnabled(enabled: Boolean) {
    // Works only after setupToolbar has inflated profile_edit_menu into the toolbar.
    toolbar.menu.findItem(R.id.profile_edit_save_action).isEnabled = enabled
  }

  private fun setSaveVisible(visible: Boolean) {
    toolbar.menu.findItem(R.id.profile_edit_save_action).isVisible = visible
  }

  private fun showResultMessage(message: ProfileEditMessage) {
    // Each message becomes a text and icon pair: success passes icon 0, and failure passes the
    // warning drawable.
    val (text, icon) = when (message) {
      ProfileEditMessage.SUCCESSFULLY_UPDATED -> context?.getString(R.string.profile_edit_success) to 0
      ProfileEditMessage.SOMETHING_WENT_WRONG_RETRY -> context?.getString(R.string.something_went_wrong_try_later) to R.drawable.ic_warning
    }
    // context is null when the fragment is detached, so the text is null and nothing is shown.
    if (text.isNullOrBlank()) return
    activity?.let {
      SnackbarHelper.showSnackbar(it, text, icon, 0)
    }
  }

  private fun showWarningDialog(message: String) {
    AlertDialog.Builder(requireContext())
      .setMessage(message)
      .setPositiveButton(R.string.ok, null)
      .create()
      .show()
  }

  /**
   * Only the positive button starts deactivation; the negative button has no listener and just
   * closes the dialog.
   */
  private fun showConfirmDialog(
    title: Int,
    message: String,
    @StringRes confirmBtnText: Int,
    @StringRes cancelBtnText: Int
  ) {
    val dialog =
      AlertDialog.Builder(requireContext())
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(confirmBtnText) { _, _ -> viewModel.deactivateAccount() }
        .setNegativeButton(cancelBtnText, null).create()
    dialog.show()
    // AlertDialog buttons exist only after show(), so the warning colour is applied afterwards.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE)
      .setTextColor(ContextCompat.getColor(requireContext(), R.color.warning_color))
  }

  private fun showErrorSnackbar(message: String) {
    activity?.let { SnackbarHelper.showSnackbar(rootActivity = it, text = message, length = 0) }
  }

  /*
  -----------------------------------------------------------------
   Internal functions
  -----------------------------------------------------------------
   */
  private fun setupToolbar(view: View) {
    // The toolbar is looked up in the inflated view and then given the title, back icon and menu.
    toolbar = view.findViewById(io.intercom.android.R.id.toolbar)
    toolbar.setTitle(R.string.profile_edit_screen_title)

    val icon =
      ContextCompat.getDrawable(requireContext(), R.drawable.ic_arrow_back)?.mutate()
    icon?.setTint(ContextCompat.getColor(requireContext(), android.R.color.white))
    toolbar.navigationIcon = icon
    toolbar.setNavigationOnClickListener {
      activity?.onBackPressed()
    }
    // The toolbar keeps its own copy of the menu, separate from the one inflated in
    // onCreateOptionsMenu; its clicks are handled right here.
    toolbar.inflateMenu(R.menu.profile_edit_menu)
    toolbar.setOnMenuItemClickListener { item ->
      when (item.itemId) {
        R.id.profile_edit_save_action -> {
          viewModel.saveProfile()
          true
        }
        else -> false
      }
    }
  }

  private fun bindViews(view: View) {
    nameInput = view.findViewById(R.id.profile_edit_name_input)
    emailInput = view.findViewById(R.id.profile_edit_email_input)
    birthYearInput = view.findViewById(R.id.profile_edit_birth_year_input)
    postalCodeInput = view.findViewById(R.id.profile_edit_postal_code_input)
    genderPicker = view.findViewById(R.id.profile_edit_gender_picker)

    btnProfileWebLink = view.findViewById(R.id.profile_web_link)
    deactivateButton = view.findViewById(R.id.deactivate_account_btn)
  }

  private fun openPersonalInfo() {
    val webIntent = Intent(Intent.ACTION_VIEW)
    // The personal-info page opens through an external ACTION_VIEW intent on the URI built by
    // TermsUrls.
    webIntent.data = TermsUrls.buildUri("/profile/personal-info")
    startActivity(webIntent)
  }

  /**
   * Four blockers show a plain warning. Only DEACTIVATION_CONFIRMATION opens the dialog whose
   * confirm button calls deactivateAccount.
   */
  private fun onWarningChanged(warning: DeactivationBlocker?) {
    warning?.let {
      when (it) {
        DeactivationBlocker.HAS_UNPAID_ORDERS -> showWarningDialog(
          getString(R.string.unpaid_orders_warning)
        )
        DeactivationBlocker.HAS_UNPAID_INVOICES -> showWarningDialog(
          getString(R.string.unpaid_invoices_warning)
        )
        DeactivationBlocker.HAS_MISSING_VEHICLE -> showWarningDialog(
          getString(R.string.has_missing_bike_warning)
        )
        DeactivationBlocker.USER_IS_RIDING -> showWarningDialog(
          getString(R.string.trip_pause_guide_still_active)
        )
        DeactivationBlocker.DEACTIVATION_CONFIRMATION -> showConfirmDialog(
          R.string.profile_delete_your_account,
          getString(R.string.profile_delete_description) +
            "\n\n" +
            getString(R.string.profile_delete_change_your_mind),
          R.string.deactivate,
          R.string.cancel
        )
      }
    }
  }

  /*
  -----------------------------------------------------------------
   View menu
  -----------------------------------------------------------------
   */
  override fun onPrepareOptionsMenu(menu: Menu) {
    super.onPrepareOptionsMenu(menu)
    // Re-applies the stored flag each time the menu is prepared, for example after
    // invalidateOptionsMenu.
    menu.findItem(R.id.profile_edit_save_action).isEnabled = saveEnabled
  }

  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    super.onCreateOptionsMenu(menu, inflater)
    inflater.inflate(R.menu.profile_edit_menu, menu)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      // Same action as the toolbar click handler, for when the item is shown in the host's options
      // menu.
      R.id.profile_edit_save_action -> {
        viewModel.saveProfile()
        return true
      }
    }
    return super.onOptionsItemSelected(item)
  }

  /*
  -----------------------------------------------------------------
   Create view
  -----------------------------------------------------------------
   */
  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    // data binding
    val binding = FragmentProfileEditBinding.inflate(inflater, container, false)

    // Binding to the view lifecycle lets LiveData in layout expressions update while the view
    // exists and stop when it is destroyed.
    binding.lifecycleOwner = viewLifecycleOwner
    binding.viewModel = viewModel

    return binding.root
  }

  /*
  -----------------------------------------------------------------
   Gender picker item selected
  -----------------------------------------------------------------
   */
  override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
    // The spinner position is passed as a Gender ordinal, the reverse of the genderData observer.
    viewModel.setGenderFromOrdinal(position)
  }

  override fun onNothingSelected(parent: AdapterView<*>?) {
    // -1 signals that nothing is selected; setGenderFromOrdinal decides how to treat it.
    viewModel.setGenderFromOrdinal(-1)
  }

  /*
  -----------------------------------------------------------------
   Companion object
  -----------------------------------------------------------------
   */
  companion object Factory {
    /**
     * Returns a fresh fragment with no arguments.
     */
    fun newInstance() = ProfileEditFragment()
  }
}
