package no.talrebex.bysykkel.ui.profile

import android.content.SharedPreferences
import android.graphics.Paint
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.util.Linkify
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.UnreadConversationCountListener

import java.util.LinkedList

import javax.inject.Inject

import no.talrebex.bysykkel.analytics.Analytics
import no.talrebex.bysykkel.event.applyCompoundDrawableColors
import no.talrebex.bysykkel.event.getDisplayName
import no.talrebex.bysykkel.messages.SnackbarHelper
import no.talrebex.bysykkel.messages.ViewUtils
import no.talrebex.bysykkel.model.ObosGiveAway
import no.talrebex.bysykkel.model.PenaltyStatus
import no.talrebex.bysykkel.model.User
import no.talrebex.bysykkel.trondheim.R

class ProfileSheetFragment : BaseProfileSheetFragment(), ProfileScreen, UnreadConversationCountListener {

    companion object Factory {
        fun create(): ProfileSheetFragment {
            return ProfileSheetFragment()
        }
    }

    @Inject
    lateinit var presenter: ProfileActions

    @Inject
    lateinit var analytics: Analytics

    @Inject
    lateinit var preferences: SharedPreferences

    /**
     * These stay null until bindViews runs in onViewCreated. Access them with safe calls, except
     * where bindViews is known to have run.
     */
    private var accountInfoView: View? = null
    private var subscriptionHeader: TextView? = null
    private var subscriptionActionButton: Button? = null
    private var subscriptionDetailLine1: TextView? = null
    private var subscriptionDetailLine2: TextView? = null

    private var renewalNote: TextView? = null
    private var renewalCta: TextView? = null
    private var renewalProgress: ProgressBar? = null
    private var warningViews: List<View>? = null
    private var penaltiesHeader: TextView? = null
    private var penaltiesDescription: TextView? = null
    private var penaltiesContactButton: Button? = null

    private var notificationsContainer: ViewGroup? = null
    private var paymentCardSeparator: View? = null
    private var paymentCardInfo: ViewGroup? = null
    private var paymentCardDescription: TextView? = null
    private var paymentNotificationDot: ImageView? = null

    private var obosMembershipDivider: View? = null
    private var obosMembershipLayout: View? = null
    private var obosDescription: TextView? = null
    private var obosActionButton: Button? = null
    private var obosProgressSpinner: LinearLayout? = null
    private var obosProgressText: TextView? = null
    private var obosErrorDescription: TextView? = null
    private var obosDisconnectLink: TextView? = null

    private var logOutButton: TextView? = null
    private var mobileText: TextView? = null
    private var intercomUnreadCounter: TextView? = null

    private var contactUsButton: View? = null
    private var orCallView: View? = null
    private var supportPhoneNumber: TextView? = null
    private var tripHistoryLink: TextView? = null

    private var paymentsLink: TextView? = null
    private var paymentsNotificationDot: ImageView? = null

    private var editProfileRow: ViewGroup? = null

    private var milanAtmRow: ViewGroup? = null
    private var milanAtmTitle: TextView? = null
    private var milanAtmSubtitle1: TextView? = null
    private var milanAtmSubtitle2: TextView? = null

    /**
     * Intercom calls this only while the listener is registered, between onResume and onPause.
     */
    override fun onCountUpdate(count: Int) {
        setIntercomCount(count)
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_profile, container, false)

    /**
     * The presenter is notified before super tears the view hierarchy down.
     */
    override fun onDestroyView() {
        presenter.onRefresh()
        super.onDestroyView()
    }

    /**
     * This undoes what onResume registers. The unread-count listener and the hidden in-app
     * messages last only while the fragment is resumed.
     */
    override fun onPause() {
        Intercom.client().run {
            removeUnreadConversationCountListener(this@ProfileSheetFragment)
            setInAppMessageVisibility(Intercom.Visibility.VISIBLE)
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // In-app messages stay hidden while the profile is shown
        Intercom.client().run {
            addUnreadConversationCountListener(this@ProfileSheetFragment)
            setInAppMessageVisibility(Intercom.Visibility.GONE)
        }
        presenter.onDestroy()
    }

    override fun onStart() {
        super.onStart()


        presenter.onForeground()

    }

    override fun onStop() {
        super.onStop()
        presenter.onBackground()
    }

    /**
     * The presenter is attached before bindViews, and every screen method uses safe calls, so an
     * update that arrives before the views are bound does nothing. presenter.onResume runs after
     * bindViews so that its updates reach bound views.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.attachScreen(this)
        bindViews(view)
        // The !! calls on lines 154 to 159 need bindViews to have run first. They throw if the
        // layout lacks these ids.
        tripHistoryLink!!.tintIcon()
        paymentsLink!!.tintIcon()
        obosErrorDescription?.applyCompoundDrawableColors(R.color.darkprimary, null, null, null)
        presenter.onResume()
        renewalCta!!.underline()
        logOutButton!!.underline()
        logOutButton?.setOnClickListener { onLogOutClicked(this, it) }
        accountInfoView?.setOnClickListener { onAccountInfoClicked(this, it) }
        contactUsButton?.setOnClickListener { onContactUsClicked(this, it) }
        penaltiesContactButton?.setOnClickListener { onPenaltiesContactClicked(this, it) }
        tripHistoryLink?.setOnClickListener { onTripHistoryClicked(this, it) }
        paymentsLink?.setOnClickListener { onPaymentsClicked(this, it) }
        obosDisconnectLink?.setOnClickListener { onObosDisconnectClicked(this, it) }
        obosActionButton?.setOnClickListener { onObosActionClicked(this, it) }
        renewalCta?.setOnClickListener { onRenewalClicked(this, it) }
        milanAtmRow?.setOnClickListener { onMilanAtmClicked(this, it) }
        editProfileRow?.setOnClickListener { onEditProfileClicked(this, it) }
        notificationsContainer?.setOnClickListener { onNotificationsClicked(this, it) }
    }


    private fun bindViews(view: View) {
        accountInfoView = view.findViewById(R.id.btn_account_info)
        subscriptionHeader = view.findViewById(R.id.subscription_card_header)
        subscriptionActionButton = view.findViewById(R.id.subscription_card_action_button)
        subscriptionDetailLine1 = view.findViewById(R.id.subscription_card_detail_line1)
        subscriptionDetailLine2 = view.findViewById(R.id.subscription_card_detail_line2)
        renewalNote = view.findViewById(R.id.renewal_note)
        renewalCta = view.findViewById(R.id.renewal_cta)
        renewalProgress = view.findViewById(R.id.renewal_cta_progress)

        // This list is passed as a whole to ViewUtils in applyPenaltyStatus.
        warningViews =
            LinkedList<View>().apply {
                add(view.findViewById(R.id.view_profile_subscription_warning_separator))
                add(view.findViewById(R.id.layout_profile_warning))
            }

        penaltiesHeader = view.findViewById(R.id.penalties_header)
        penaltiesDescription = view.findViewById(R.id.penalties_description)
        penaltiesContactButton = view.findViewById(R.id.btn_penalties_contact_us)
        notificationsContainer = view.findViewById(R.id.account_notifications)

        paymentCardSeparator = view.findViewById(R.id.view_profile_payment_card_info_separator)
        paymentCardInfo = view.findViewById(R.id.view_profile_payment_card_info)
        paymentCardDescription = view.findViewById(R.id.profile_payment_card_description)
        paymentNotificationDot = view.findViewById(R.id.payment_method_notification_dot)

        obosMembershipDivider = view.findViewById(R.id.profile_obos_membership_divider)
        obosMembershipLayout = view.findViewById(R.id.layout_profile_obos_membership)
        obosDescription = view.findViewById(R.id.obos_description)
        obosActionButton = view.findViewById(R.id.obos_action_btn)
        obosProgressSpinner = view.findViewById(R.id.obos_action_progress_spinner)
        obosProgressText = view.findViewById(R.id.obos_action_progress_text)
        obosErrorDescription = view.findViewById(R.id.obos_error_description)
        obosDisconnectLink = view.findViewById(R.id.obos_disconnect_link)

        logOutButton = view.findViewById(R.id.btn_log_out)
        mobileText = view.findViewById(R.id.tv_mobile)
        contactUsButton = view.findViewById(R.id.btn_contact_us)
        orCallView = view.findViewById(R.id.or_call)
        supportPhoneNumber = view.findViewById(R.id.support_phone_number)
        intercomUnreadCounter = view.findViewById(R.id.tv_intercom_unread_counter)

        tripHistoryLink = view.findViewById(R.id.account_trip_history)

        paymentsLink = view.findViewById(R.id.account_payments)
        paymentsNotificationDot = view.findViewById(R.id.payments_notification_dot)

        editProfileRow = view.findViewById(R.id.account_edit_profile)

        milanAtmRow = view.findViewById(R.id.milan_atm_row)
        milanAtmTitle = view.findViewById(R.id.milan_atm_title)
        milanAtmSubtitle1 = view.findViewById(R.id.milan_atm_subtitle1)
        milanAtmSubtitle2 = view.findViewById(R.id.milan_atm_subtitle2)

    }


    override fun showObosError(messageResourceId: Int) {
        obosErrorDescription?.apply {
            visibility = View.VISIBLE
            setText(messageResourceId)
        }
    }

    override fun showRenewalCta() {
        renewalCta?.visibility = View.VISIBLE
    }

    override fun hidePaymentsNotificationDot() {
        paymentsNotificationDot?.visibility = View.GONE
    }

    override fun showPaymentsNotificationDot() {
        paymentsNotificationDot?.visibility = View.VISIBLE
    }

    /**
     * This and the other navigation methods require the host to be an attached ProfileActivity.
     * The cast throws otherwise.
     */
    override fun openProfileEdit() {
        (activity as ProfileActivity).openProfileEdit()
    }

    override fun showRenewalProgress() {
        renewalProgress?.visibility = View.VISIBLE
    }

    override fun showSubscriptionDetails(headerText: String, detailLine1: String, detailLine2: String) {
        setTextOrHide(headerText, subscriptionHeader)
        setTextOrHide(detailLine1, subscriptionDetailLine1)
        setTextOrHide(detailLine2, subscriptionDetailLine2)
    }

    override fun hideSupportPhoneNumber() {
        orCallView?.visibility = View.GONE
        supportPhoneNumber?.visibility = View.GONE
    }

    override fun showObosDisconnectLink() {
        obosDisconnectLink?.visibility = View.VISIBLE
    }

    /**
     * This hides both subtitles. Each subtitle is shown again by its own setter, which also sets
     * its text.
     */
    override fun hideMilanAtmSubtitles() {
        milanAtmSubtitle1?.visibility = View.GONE
        milanAtmSubtitle2?.visibility = View.GONE
    }

    /**
     * The text is set before Linkify runs, because addLinks scans the current text. Matches of
     * Patterns.PHONE become tappable "tel:" links, and the filters normalise the matched digits.
     */
    override fun showSupportPhoneNumber(contactNumber: String) {
        orCallView?.visibility = View.VISIBLE
        supportPhoneNumber?.visibility = View.VISIBLE
        supportPhoneNumber?.text = contactNumber
        supportPhoneNumber?.let {
            Linkify.addLinks(it, Patterns.PHONE, "tel:",
                Linkify.sPhoneNumberMatchFilter, Linkify.sPhoneNumberTransformFilter)
        }
    }

    /**
     * No dialog is shown when the fragment has no context. "Yes" calls presenter.onCheckout, and
     * "no" only dismisses.
     */
    override fun showCheckoutConfirmation(title: String, message: String) {

        context?.let {
            AlertDialog.Builder(it)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.yes) { _, _ ->
                    presenter.onCheckout()
                }
                .setNegativeButton(R.string.no) { dialog, _ ->
                    dialog.dismiss()
                }
                .create().apply {

                    show()
                }
        }
    }


    /**
     * This returns while detached, because requireActivity below would throw otherwise.
     */
    override fun showGiveAwayDetails(titleRes: Int, giveAway: ObosGiveAway, shareButtonText: String) {
        activity ?: return

        val builder = AlertDialog.Builder(requireActivity())
        val inflater = requireActivity().layoutInflater
        // The root is null because the AlertDialog provides the parent once setView is called.
        val dialogView = inflater.inflate(R.layout.dialog_obos_daypass_share, null)
        builder.setView(dialogView)
        builder.setNegativeButton(R.string.close) { dialog, _ -> dialog.dismiss() }

        val shareEmailAddress = dialogView.findViewById<EditText>(R.id.obos_share_dialog_email_field)
        val shareButton = dialogView.findViewById<Button>(R.id.obos_share_dialog_share_button)
        val shareErrorTextView = dialogView.findViewById<TextView>(R.id.obos_share_error_description)
        shareErrorTextView.applyCompoundDrawableColors(R.color.darkprimary, null, null, null)
        val progressBar = dialogView.findViewById<ProgressBar>(R.id.obos_share_action_progress_spinner)

        shareButton.text = shareButtonText
        progressBar.visibility = View.GONE
        shareButton.visibility = View.VISIBLE
        shareErrorTextView.visibility = View.GONE
        val alertDialog = builder.create()
        alertDialog.show()

        // The button is enabled only for text that matches Patterns.EMAIL_ADDRESS. This first
        // check covers text already in the field, and the watcher rechecks after each edit.
        shareButton.isEnabled = Patterns.EMAIL_ADDRESS.matcher(shareEmailAddress.text.toString()).matches()
        shareEmailAddress.addTextChangedListener(EmailTextWatcher(shareButton, shareEmailAddress))

        // Hiding the button while the request is pending blocks a second submission. Failure
        // restores the button and shows the error. Success dismisses the dialog, and the snackbar
        // appears only if an activity is still attached.
        shareButton.setOnClickListener {
            shareButton.visibility = View.GONE
            progressBar.visibility = View.VISIBLE
            shareErrorTextView.visibility = View.GONE
            presenter.showGiveAwayConfirm(
                giveAway = giveAway,
                recipientEmailAddress = shareEmailAddress.text.toString(),
                onOperationSucceeded = {
                    alertDialog.dismiss()
                    activity?.let { activity ->
                        SnackbarHelper.showSnackbar(activity, getString(R.string.obos_giveaway_success))
                    }
                },
                onGiveOrTransferFailed = {
                    progressBar.visibility = View.GONE
                    shareButton.visibility = View.VISIBLE
                    shareErrorTextView.visibility = View.VISIBLE
                })
        }
    }

    /**
     * Only afterTextChanged acts. The other two callbacks are required by TextWatcher.
     */
    private class EmailTextWatcher(private val button: Button, private val text: EditText) : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun afterTextChanged(editable: Editable) {
            button.isEnabled = Patterns.EMAIL_ADDRESS.matcher(text.text.toString()).matches()
        }
    }

    override fun showMilanAtmSubscriptionRequired() {
        milanAtmSubtitle1?.apply {
            visibility = View.VISIBLE
            setText(R.string.milan_atm_annual_subscription_required)
        }
    }


    override fun showObosProgress(loadingTitleRes: Int) {
        obosProgressSpinner?.visibility = View.VISIBLE
        obosProgressText?.setText(loadingTitleRes)
    }


    /**
     * This returns early once the fragment is detached or being removed. Without the guard,
     * getString and requireContext in applyPenaltyStatus would throw with no activity.
     */
    override fun showUser(user: User) {
        if (activity == null || isRemoving || isDetached) return
        applyPenaltyStatus(user)
        showLoggedInAs(user)
    }


    override fun showErrorSnackbar(errorMsg: String) {
        activity?.let {
            SnackbarHelper.showSnackbar(it, errorMsg, R.drawable.error_icon, 0)
        }
    }


    /**
     * The parameter renewalNote shadows the field, so this.renewalNote refers to the TextView. An
     * empty note hides that view.
     */
    override fun showRenewalState(renewalNote: String, renewalCTA: RenewalState) {
        this@ProfileSheetFragment.setTextOrHide(renewalNote, this.renewalNote)
        when (renewalCTA) {
            RenewalState.ABSENT -> {
                renewalCta?.visibility = View.GONE
            }
            RenewalState.DISABLE_RENEWAL -> {
                renewalCta?.visibility = View.VISIBLE
                renewalCta?.text = getString(R.string.renewal_cancel)
            }
            RenewalState.ENABLE_RENEWAL -> {
                renewalCta?.visibility = View.VISIBLE
                renewalCta?.text = getString(R.string.renew_automatically)
            }

        }
    }


    /**
     * WARNING and SEVERE_WARNING pass penaltyCount both as the plural quantity and as the format
     * argument, so the resources pick the right form, for example 1 versus 3. BLOCKED uses fixed
     * strings. Any other status maps to null.
     */
    private fun applyPenaltyStatus(user: User) {
        val penalties = when (user.penaltyStatus) {
            PenaltyStatus.WARNING -> Pair(
                getString(R.string.profile_penalties_warning_title),
                requireContext().resources.getQuantityString(
                    R.plurals.profile_penalties_warning_description,
                    user.penaltyCount, user.penaltyCount)
            )
            PenaltyStatus.SEVERE_WARNING -> Pair(
                getString(R.string.profile_penalties_warning_title),
                requireContext().resources.getQuantityString(
                    R.plurals.profile_penalties_severe_warning_description,
                    user.penaltyCount, user.penaltyCount)
            )
            PenaltyStatus.BLOCKED -> Pair(
                getString(R.string.profile_penalties_blocked_title),
                getString(R.string.profile_penalties_blocked_description))
            else -> null
        }
        // The separator and the warning layout are always shown or hidden together, because
        // warningViews holds both.
        if (penalties != null) {
            ViewUtils.showViews(warningViews)
        } else {
            ViewUtils.hideViews(warningViews)
        }
        if (penalties != null) {
            penaltiesHeader?.text = penalties.first
            penaltiesDescription?.text = penalties.second
        } else {
            penaltiesHeader?.text = ""
            penaltiesDescription?.text = ""
        }
        // Only BLOCKED shows the contact button. For statuses with no penalty its visibility is
        // left as it was.
        when (user.penaltyStatus) {
            PenaltyStatus.WARNING,
            PenaltyStatus.SEVERE_WARNING -> {
                penaltiesContactButton?.visibility = View.GONE
            }
            PenaltyStatus.BLOCKED -> {
                penaltiesContactButton?.visibility = View.VISIBLE
            }
            else -> {
            }
        }
    }

    override fun hideObosDisconnectLink() {
        obosDisconnectLink?.visibility = View.GONE
    }

    /**
     * This hides the divider and layout that showObosMembership shows again. Both views are always
     * toggled as a pair.
     */
    override fun hideObosMembership() {
        obosMembershipDivider?.visibility = View.GONE
        obosMembershipLayout?.visibility = View.GONE
    }

    override fun hideObosError() {
        obosErrorDescription?.visibility = View.GONE
    }

    override fun showPaymentMethodNotificationDot() {
        paymentNotificationDot?.visibility = View.VISIBLE
    }

    override fun openPayments() {
        (activity as ProfileActivity).openPayments("Payments")
    }

    override fun startIntercomConversation() {
        analytics.trackEvent("Profile", "Start Intercom conversation")
        Intercom.client().displayMessenger()
    }

    override fun showMilanAtmNoCardAttached() {
        milanAtmSubtitle1?.apply {
            visibility = View.VISIBLE
            setText(R.string.milan_atm_no_card_attached)
        }
    }

    /**
     * NORMAL maps to the default text colour and WARNING to the warning colour. Each call replaces
     * the card's click listener.
     */
    override fun showPaymentCard(cardText: String, color: BannerLevel) {
        paymentCardSeparator?.visibility = View.VISIBLE
        paymentCardInfo?.visibility = View.VISIBLE
        paymentCardDescription?.text = cardText
        val colorId = when (color) {
            BannerLevel.NORMAL -> R.color.default_textcolor
            BannerLevel.WARNING -> R.color.warning_color
        }
        paymentCardDescription?.setTextColor(ContextCompat.getColor(requireContext(), colorId))
        paymentCardInfo?.setOnClickListener { onPaymentCardClicked(this, it) }
    }

    override fun openNotificationOptions() {
        (activity as ProfileActivity).openNotificationOptions()
    }

    override fun hideObosProgress() {
        obosProgressSpinner?.visibility = View.GONE
    }

    override fun openProductPurchaseOnboarding() {
        (activity as ProfileActivity).openProductPurchaseOnboarding()
    }

    override fun showMilanAtmRow() {
        milanAtmRow?.visibility = View.VISIBLE
    }

    /**
     * This disables the row, title and first subtitle, and enableMilanAtmRow enables the same
     * three. Keep the two lists in step.
     */
    override fun disableMilanAtmRow() {
        milanAtmRow?.isEnabled = false
        milanAtmTitle?.isEnabled = false
        milanAtmSubtitle1?.isEnabled = false
    }

    override fun showObosActionButton(text: String) {
        obosActionButton?.apply {
            visibility = View.VISIBLE
            this.text = text
        }
    }

    override fun openMilanAtmScreen() {
        (activity as ProfileActivity).openMilanAtmScreen()
    }

    override fun showObosDescription(buttonTextRes: Int) {
        obosDescription?.setText(buttonTextRes)
    }

    override fun logOutToOnboarding() {
        (activity as ProfileActivity).logOutToOnboarding()
    }

    override fun hideRenewalProgress() {
        renewalProgress?.visibility = View.GONE
    }


    override fun hideObosActionButton() {
        obosActionButton?.visibility = View.GONE
    }

    override fun showMilanAtmCardNotValid() {
        milanAtmSubtitle2?.apply {
            visibility = View.VISIBLE
            setText(R.string.milan_atm_card_not_valid)
        }
    }


    override fun hideSubscriptionActionButton() {
        subscriptionActionButton?.visibility = View.GONE
    }

    override fun showObosMembership() {
        obosMembershipDivider?.visibility = View.VISIBLE
        obosMembershipLayout?.visibility = View.VISIBLE
    }

    override fun hidePaymentMethodNotificationDot() {
        paymentNotificationDot?.visibility = View.GONE
    }

    override fun hideRenewalCta() {
        renewalCta?.visibility = View.GONE
    }

    override fun openTripHistory() {
        (activity as ProfileActivity).openTripHistory()
    }

    override fun showSubscriptionActionButton() {
        subscriptionActionButton?.visibility = View.VISIBLE
        subscriptionActionButton?.setOnClickListener { onSubscriptionActionClicked(this, it) }
    }

    override fun openAboutScreen() {
        (activity as ProfileActivity).openAboutScreen()
    }

    /**
     * This renders as the label, a colon and the serial, for example "<label>: 12345".
     */
    override fun showMilanAtmSerialNumber(sn: String) {
        milanAtmSubtitle1?.apply {
            visibility = View.VISIBLE
            text = "${getString(R.string.milan_atm_card_serial_number)}: $sn"
        }
    }

    override fun enableMilanAtmRow() {
        milanAtmRow?.isEnabled = true
        milanAtmTitle?.isEnabled = true
        milanAtmSubtitle1?.isEnabled = true
    }

    override fun hideMilanAtmRow() {
        milanAtmRow?.visibility = View.GONE
    }

    /**
     * The analytics event fires when the dialog opens, not when logging out is confirmed.
     * Confirming calls presenter.onEnableRenewal.
     */
    private fun confirmLogOut() {
        analytics.trackEvent("Profile", "Log out")
        AlertDialog.Builder(requireContext())
            .setMessage(getString(R.string.profile_user_dialog_log_out_text))
            .setPositiveButton(getString(R.string.log_out)) { _, _ ->
                presenter.onEnableRenewal()
            }
            .setNegativeButton(getString(R.string.cancel)) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    /**
     * A null view is a no-op. Null or "" hides the view, because TextUtils.isEmpty is true for
     * both. Whitespace-only text is still shown.
     */
    private fun setTextOrHide(value: String?, view: TextView?) {
        if (view == null) {
            return
        }
        if (TextUtils.isEmpty(value)) {
            view.visibility = View.GONE
        } else {
            view.visibility = View.VISIBLE
            view.text = value
        }
    }

    /**
     * This tints only the left compound drawable. The nulls leave the other three sides unchanged.
     */
    private fun TextView.tintIcon() =
        applyCompoundDrawableColors(R.color.icon_inactive_on_neutral, null, null, null)


    /**
     * OR-ing keeps the other paint flags, and applying it twice has no further effect.
     */
    private fun TextView.underline() {
        paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }

    /**
     * A count of 0 or less hides the badge. For example, 3 shows "3".
     */
    private fun setIntercomCount(count: Int) {
        if (count > 0) {
            intercomUnreadCounter?.text = count.toString()
            intercomUnreadCounter?.visibility = View.VISIBLE
        } else {
            intercomUnreadCounter?.visibility = View.GONE
        }
    }


    /**
     * Nothing changes when mobile is null or empty, so earlier text stays. A non-blank name is
     * preferred. Otherwise getDisplayName is built from the mobile number.
     */
    private fun showLoggedInAs(user: User) {
        user.mobile?.takeIf { it.isNotEmpty() }?.let {
            mobileText?.text = getString(R.string.profile_user_logged_in_as,
                user.name?.takeIf { it.isNotBlank() } ?: getDisplayName(requireContext(), it))
        }
    }




    /**
     * Each handler receives the fragment as `view`. The clicked view `it` is not used.
     */
    private fun onLogOutClicked(view: ProfileSheetFragment, it: View) {
        view.confirmLogOut()
    }

    private fun onAccountInfoClicked(view: ProfileSheetFragment, it: View) {
        view.presenter.onStartUp()

    }

    private fun onEditProfileClicked(view: ProfileSheetFragment, it: View) {
        view.presenter.onPurchaseClicked()

    }

    private fun onNotificationsClicked(view: ProfileSheetFragment, it: View) {
        view.presenter.onReject()
    }

    private fun onContactUsClicked(view: ProfileSheetFragment, it: View) {
        view.presenter.onAccept()

    }

    /**
     * The penalties contact button triggers the same presenter call as the general contact button.
     */
    private fun onPenaltiesContactClicked(view: ProfileSheetFragment, it: View) {
        view.presenter.onAccept()
    }



    private fun onTripHistoryClicked(view: ProfileSheetFragment, it: View) {
        view.presenter.onViewReady()

    }


    private fun onPaymentsClicked(view: ProfileSheetFragment, it: View) {
        view.presenter.onPause()

    }


    private fun onObosDisconnectClicked(view: ProfileSheetFragment, it: View) {
        view.presenter.showCancelDialog()
    }

    private fun onObosActionClicked(view: ProfileSheetFragment, it: View) {
        view.presenter.onDisableRenewal()
    }

    private fun onRenewalClicked(view: ProfileSheetFragment, it: View) {
        view.presenter.onStop()
    }

    private fun onMilanAtmClicked(view: ProfileSheetFragment, it: View) {
        view.presenter.onRenewClicked()

    }

    private fun onSubscriptionActionClicked(view: ProfileSheetFragment, it: View) {
        view.presenter.onLogout()
    }

    /**
     * A payment card tap opens payment method details directly, without going through the
     * presenter.
     */
    private fun onPaymentCardClicked(view: ProfileSheetFragment, it: View) {
        (view.activity as ProfileActivity).openPaymentMethodDetails()
    }

}
