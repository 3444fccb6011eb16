/*
 * Holds a member's profile, consent flags, payment card, subscription and trip state, and answers
 * yes/no questions about what the member still has to do. Instances come from the companion
 * factory, which copies a remote UserFields record and optionally an active trip result, coercing
 * missing booleans to false and missing lists to empty. Profile completeness is the conjunction of
 * the per-field checks. The OBOS checks read the partner list from the SessionState singleton on
 * each call, so their answers change with that global state. The payment checks only count a
 * CardPaymentMethod with a brand and a four-character last4.
 */
package no.talrebex.bysykkel.model

import android.text.TextUtils
import no.talrebex.bysykkel.ActiveTripQuery
import no.talrebex.bysykkel.SessionState
import no.talrebex.bysykkel.event.TimeFormats
import no.talrebex.bysykkel.fragment.UserFields

open class User {

    open var id: String? = null

    open var mobile: String? = null

    open var name: String? = null

    open var email: String? = null

    open var yearOfBirth: String? = null

    open var postalCode: String? = null

    open var obosMember: Boolean = false

    open var remainingObosGiveAways: List<ObosGiveAway>? = null

    /**
     * hasGender treats both null and UNKNOWN as no gender given.
     */
    open var gender: MemberGender? = MemberGender.UNKNOWN

    /**
     * Only the factory methods in the companion can set this, so it always reflects the remote
     * record or the mock.
     */
    var penaltyStatus: PenaltyStatus = PenaltyStatus.NO_PENALTIES
        private set

    var penaltyCount: Int = 0
        private set

    open var subscription: Subscription? = null

    var productRenewals: List<ProductRenewal> = emptyList()

    open var currentTrip: Trip? = null

    open var trips: ArrayList<Trip>? = null

    var paymentMethod: PaymentMethod? = null

    var partnerAccounts: List<PartnerAccount> = emptyList()

    /**
     * Remote flag that hasToAddPaymentMethod and hasToUpdateExpiredPaymentMethod combine with the
     * card checks.
     */
    var requiresAddingPaymentMethod: Boolean = false

    var agreedToTerms: Boolean = false

    open var superpowers: Boolean = false

    var hasUnpaidOrders: Boolean = false

    var hasUnpaidInvoices: Boolean = false

    var hasMissingVehicle: Boolean = false

    var agreedToReceiveEmail: Boolean = false

    var agreedToReceiveExternalPromotions: Boolean = false

    var agreedToSendDataToThirdParties: Boolean = false

    /**
     * Left null when the remote record carries no value, unlike the consent flags, which fall back
     * to false.
     */
    var enabledPushNotifications: Boolean? = null

    var userDeletionRequest: UserDeletionRequest? = null

    private fun systemSupportsObos(): Boolean {
        // An empty partner list gives false.
        return SessionState.getInstance().partners.any { it.partnerId == PartnerId.OBOS }
    }

    fun canAccessObosFunctionality(): Boolean {
        return systemSupportsObos() && hasSubscription()
    }

    fun hasCompleteProfile(): Boolean {
        // All six checks must pass. For example, a member with name, email, year and postal code
        // but gender UNKNOWN is incomplete.
        return hasName() && hasEmail() && hasYearOfBirth() && hasZipCode() && hasGender() && hasCompletedOrSkippedObosConnectStep()
    }

    fun hasCompletedOrSkippedObosConnectStep(): Boolean {
        // True when no OBOS partner is configured. Otherwise only an OBOS member passes, so a
        // non-member stays incomplete while OBOS is offered.
        return !systemSupportsObos() || isObosMember()
    }

    fun hasEmail(): Boolean {
        // Null and "" both count as missing, but a blank string such as " " counts as present.
        return email.isNullOrEmpty().not()
    }

    fun hasGender(): Boolean {
        return gender != null && gender != MemberGender.UNKNOWN
    }

    fun hasName(): Boolean {
        return name.isNullOrEmpty().not()
    }

    fun hasPaymentMethod(): Boolean {
        return paymentMethod?.let {
            // For example, brand "Visa" with last4 "4242" passes, while last4 "424", an empty
            // brand or a non-card method fails.
            it is CardPaymentMethod && it.displayBrand.isNullOrEmpty().not() && it.last4Digits?.length == 4
        } ?: false
    }

    fun hasSubscription() = subscription != null

    fun hasSuperpowers() = superpowers

    fun hasToAddPaymentMethod(): Boolean {
        // This and hasToUpdateExpiredPaymentMethod never both return true, since one needs a
        // usable card and the other needs its absence.
        return !hasPaymentMethod() && requiresAddingPaymentMethod
    }

    fun hasToUpdateExpiredPaymentMethod(): Boolean {
        return hasPaymentMethod() && paymentMethodExpired() && requiresAddingPaymentMethod
    }

    fun hasYearOfBirth(): Boolean {
        return yearOfBirth.isNullOrEmpty().not()
    }

    fun hasZipCode(): Boolean {
        return postalCode.isNullOrEmpty().not()
    }

    fun isBlocked() = penaltyStatus == PenaltyStatus.BLOCKED

    fun isObosMember() = obosMember

    fun paymentMethodExpired(): Boolean {
        // A missing or non-card payment method reads as not expired.
        return (paymentMethod as? CardPaymentMethod)?.run {
            isExpired
        } ?: false
    }

    companion object {

        const val MIN_POSSIBLE_YEAR_OF_BIRTH = 1900

        private fun paymentMethodFrom(user: UserFields): CardPaymentMethod? {
            // Null when the remote record has no payment method or the method has no card.
            return user.paymentMethod?.let { paymentMethod ->
                paymentMethod.card?.let { card ->
                    CardPaymentMethod(
                        card.brand,
                        card.expiry,
                        card.expired,
                        card.last4,
                        card.primary
                    )
                }
            }
        }

        fun from(userFields: UserFields): User {
            // Passes no trip, so currentTrip stays null.
            return from(userFields, null)
        }

        fun from(userFields: UserFields, activeTrip: ActiveTripQuery.Result?): User {
            return User().apply {
                id = userFields.id
                mobile = userFields.mobile
                name = userFields.name
                email = userFields.email
                yearOfBirth = userFields.yearOfBirth
                postalCode = userFields.postalCode
                // Comparing with true turns a null remote value into false.
                obosMember = userFields.obosMember == true
                // A null list stays null here, while productRenewals and partnerAccounts fall back
                // to an empty list.
                remainingObosGiveAways = userFields.obosGiveAways?.let { it.map { ObosGiveAway(it!!.value) } }
                gender = MemberGender.fromRemote(userFields.gender)
                penaltyStatus = PenaltyStatus.fromRemote(userFields.penaltyStatus)
                penaltyCount = userFields.penaltyCount ?: 0
                // With no remote subscription the field keeps its null default, so hasSubscription
                // returns false.
                userFields.subscription?.let { subscription = Subscription.from(it.value.subscriptionFields) }
                superpowers = userFields.superpowers == true
                paymentMethod = paymentMethodFrom(userFields)
                requiresAddingPaymentMethod = userFields.requiresAddingPaymentMethod ?: false
                agreedToTerms = userFields.agreedToTerms
                agreedToReceiveEmail = userFields.agreedToReceiveEmail == true
                agreedToReceiveExternalPromotions = userFields.agreedToReceiveExternalPromotions == true
                agreedToSendDataToThirdParties = userFields.agreedToSendDataToThirdParties == true

                // Renewals for which ProductRenewal.from returns null are dropped.
                this.productRenewals = userFields.products.value.renewals.mapNotNull { renew ->
                    ProductRenewal.from(renew)
                }

                this.partnerAccounts = userFields.partnerAccounts?.map { PartnerAccount.from(it) }
                    ?: emptyList()

                activeTrip?.let { result ->
                    val currentTrip = result.value.tripFields
                    // TextUtils.isEmpty is true for both null and "", so a trip without an id
                    // leaves currentTrip null.
                    if (!TextUtils.isEmpty(currentTrip.id))
                        this.currentTrip = Trip.from(currentTrip)
                }

                hasUnpaidOrders = userFields.hasUnpaidOrders == true
                hasUnpaidInvoices = userFields.hasUnpaidInvoices
                hasMissingVehicle = userFields.hasMissingVehicle

                this.enabledPushNotifications = userFields.enabledPushNotifications

                // A null remote deletion request maps to null.
                userDeletionRequest = UserDeletionRequest.fromRemote(userFields.userDeletionRequest)
            }
        }

        /**
         * Builds a fixed member for testing. Its card is unexpired and ends in "4242", so
         * hasPaymentMethod returns true. Email, year of birth and postal code stay null, so
         * hasCompleteProfile returns false.
         */
        fun mock(): User {
            return User().apply {
                id = "mockUserId"
                name = "Mick McMock"
                mobile = "123 45 678"
                superpowers = true
                penaltyStatus = PenaltyStatus.NO_PENALTIES
                subscription = Subscription.mock()
                // The expiry is one month ahead of now, formatted as month and year, with the
                // expired flag false.
                paymentMethod = CardPaymentMethod("Visa", TimeFormats.formatMonthYear(TimeFormats.monthsFromNow(1)), false, "4242", false)
            }
        }
    }
}
