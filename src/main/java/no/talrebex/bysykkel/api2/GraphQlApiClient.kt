/*
 * Wraps an ApolloClient so that each app-level request becomes one RxJava stream of model objects.
 * Each public method builds one GraphQL operation from its arguments and from SessionState,
 * creates a GraphQlRequestTracker for it and runs it through Rx2Apollo. Each emitted Response is
 * then flatMapped into a private parse method. Every parse method calls handleErrors first, which
 * stops the tracker and throws on GraphQL errors or missing data. The parser then casts the data
 * to that operation's Data type and maps it into model classes, signalling ERR_EMPTY_RESPONSE when
 * the field it needs is null. Results that are GraphQL unions branch on __typename. Exceptions
 * thrown inside these flatMap lambdas reach subscribers as error signals.
 */
package no.talrebex.bysykkel.api2

import com.apollographql.apollo.ApolloClient
import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.rx2.Rx2Apollo

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single

import java.util.Locale

import timber.log.Timber

import no.talrebex.bysykkel.AcceptTermsMutation
import no.talrebex.bysykkel.AddPaymentMethodMutation
import no.talrebex.bysykkel.ApplyDiscountCodeMutation
import no.talrebex.bysykkel.ApplyPartnerDiscountMutation
import no.talrebex.bysykkel.AttachPartnerAccountMutation
import no.talrebex.bysykkel.AuthenticateMutation
import no.talrebex.bysykkel.CancelUserDeletionMutation
import no.talrebex.bysykkel.DeleteUserMutation
import no.talrebex.bysykkel.DetachPartnerAccountMutation
import no.talrebex.bysykkel.EndTripAtStationMutation
import no.talrebex.bysykkel.EndTripMutation
import no.talrebex.bysykkel.FeatureTogglesQuery
import no.talrebex.bysykkel.IntercomSettingsQuery
import no.talrebex.bysykkel.InvoicesQuery
import no.talrebex.bysykkel.LogoutMutation
import no.talrebex.bysykkel.NewTripMutation
import no.talrebex.bysykkel.OrderDiscountMutation
import no.talrebex.bysykkel.OrdersQuery
import no.talrebex.bysykkel.PartialTripQuery
import no.talrebex.bysykkel.PayInvoiceChargeMutation
import no.talrebex.bysykkel.PayOrderCheckoutMutation
import no.talrebex.bysykkel.PayOrderMutation
import no.talrebex.bysykkel.PaymentDocumentQuery
import no.talrebex.bysykkel.PayoffUnpaidOrdersMutation
import no.talrebex.bysykkel.PersonalSummaryQuery
import no.talrebex.bysykkel.PlaceSubscriptionOrderMutation
import no.talrebex.bysykkel.ProductByCodeQuery
import no.talrebex.bysykkel.ProductsQuery
import no.talrebex.bysykkel.RedeemValueCodeExisitingUserMutation
import no.talrebex.bysykkel.RefreshUserMutation
import no.talrebex.bysykkel.RemovePaymentMethodMutation
import no.talrebex.bysykkel.ReplacePaymentMethodMutation
import no.talrebex.bysykkel.ReportDamageMutation
import no.talrebex.bysykkel.RequestPhoneVerificationMutation
import no.talrebex.bysykkel.RequestTripAdditionalMinutesMutation
import no.talrebex.bysykkel.RequestUserDeletionMutation
import no.talrebex.bysykkel.RequiredUserInputQuery
import no.talrebex.bysykkel.SessionState
import no.talrebex.bysykkel.StationUpdatesQuery
import no.talrebex.bysykkel.StationVehiclesQuery
import no.talrebex.bysykkel.StationsQuery
import no.talrebex.bysykkel.SuggestedDockGroupsQuery
import no.talrebex.bysykkel.SystemMetadataQuery
import no.talrebex.bysykkel.SystemMetadataUpdateQuery
import no.talrebex.bysykkel.TripHistoryQuery
import no.talrebex.bysykkel.TripQuery
import no.talrebex.bysykkel.UpdateDataSharingMutation
import no.talrebex.bysykkel.UpdateFcmTokenMutation
import no.talrebex.bysykkel.UpdateProductRenewalMutation
import no.talrebex.bysykkel.UpdateTripLocationMutation
import no.talrebex.bysykkel.UpdateUserMutation
import no.talrebex.bysykkel.UserAccountQuery
import no.talrebex.bysykkel.UserProfileMutation
import no.talrebex.bysykkel.VehicleDamageTypesQuery
import no.talrebex.bysykkel.VerifyPhoneNumberMutation
import no.talrebex.bysykkel.VirtuallyCapableVehicleCountQuery
import no.talrebex.bysykkel.analytics.Analytics
import no.talrebex.bysykkel.api.GraphQlRequestTracker
import no.talrebex.bysykkel.event.GeoUtils
import no.talrebex.bysykkel.fragment.PaymentIntentChargeFields
import no.talrebex.bysykkel.fragment.UserFields
import no.talrebex.bysykkel.model.ApplyPartnerDiscountServerError
import no.talrebex.bysykkel.model.AsyncProcessCompletion
import no.talrebex.bysykkel.model.AttachPartnerAccountServerError
import no.talrebex.bysykkel.model.AuthVerificationMode
import no.talrebex.bysykkel.model.AuthenticatedUser
import no.talrebex.bysykkel.model.CheckoutSession
import no.talrebex.bysykkel.model.DamageType
import no.talrebex.bysykkel.model.DetachPartnerAccountServerError
import no.talrebex.bysykkel.model.Discount
import no.talrebex.bysykkel.model.DiscountCodeServerError
import no.talrebex.bysykkel.model.ExtraTime
import no.talrebex.bysykkel.model.ExtraTimeError
import no.talrebex.bysykkel.model.Invoice
import no.talrebex.bysykkel.model.MemberGender
import no.talrebex.bysykkel.model.MilanAtmCard
import no.talrebex.bysykkel.model.MilanAtmInput
import no.talrebex.bysykkel.model.OrderInfo
import no.talrebex.bysykkel.model.OrderType
import no.talrebex.bysykkel.model.PaginationInfo
import no.talrebex.bysykkel.model.PartialTrip
import no.talrebex.bysykkel.model.PartnerAccount
import no.talrebex.bysykkel.model.PartnerDiscountInput
import no.talrebex.bysykkel.model.PartnerId
import no.talrebex.bysykkel.model.PaymentDocumentType
import no.talrebex.bysykkel.model.PaymentIntentCharge
import no.talrebex.bysykkel.model.PaymentMethodServerError
import no.talrebex.bysykkel.model.PersonalSummary
import no.talrebex.bysykkel.model.PhoneVerificationLimitError
import no.talrebex.bysykkel.model.Product
import no.talrebex.bysykkel.model.ProductRenewal
import no.talrebex.bysykkel.model.RequiredUserInput
import no.talrebex.bysykkel.model.ServerFeatureToggles
import no.talrebex.bysykkel.model.SignupConsent
import no.talrebex.bysykkel.model.Station
import no.talrebex.bysykkel.model.StationUpdate
import no.talrebex.bysykkel.model.SubscriptionOrder
import no.talrebex.bysykkel.model.SubscriptionOrderServerError
import no.talrebex.bysykkel.model.SystemMetadata
import no.talrebex.bysykkel.model.SystemMetadataUpdate
import no.talrebex.bysykkel.model.Trip
import no.talrebex.bysykkel.model.TripHistoryItem
import no.talrebex.bysykkel.model.UipPlatformError
import no.talrebex.bysykkel.model.UipPlatformError.ServerErrorCode
import no.talrebex.bysykkel.model.UipPlatformError.ServerErrorCode.ERR_CREATE_PHONE_VERIFICATION_RATE_LIMIT
import no.talrebex.bysykkel.model.UipPlatformError.ServerErrorCode.ERR_EMPTY_RESPONSE
import no.talrebex.bysykkel.model.UipPlatformError.ServerErrorCode.ERR_GENERIC
import no.talrebex.bysykkel.model.UpdateFcmTokenFailed
import no.talrebex.bysykkel.model.UpdateProductRenewalServerError
import no.talrebex.bysykkel.model.User
import no.talrebex.bysykkel.model.UserLocation
import no.talrebex.bysykkel.model.VehicleCategory
import no.talrebex.bysykkel.model.VehicleWithAvailability
import no.talrebex.bysykkel.model.VerificationToken
import no.talrebex.bysykkel.type.AuthenticationInput
import no.talrebex.bysykkel.type.InvoiceSortField
import no.talrebex.bysykkel.type.InvoiceSortInput
import no.talrebex.bysykkel.type.MilanAtmDataInput
import no.talrebex.bysykkel.type.OrderSortField
import no.talrebex.bysykkel.type.OrderSortInput
import no.talrebex.bysykkel.type.PaginationInput
import no.talrebex.bysykkel.type.PartnerType
import no.talrebex.bysykkel.type.PhoneVerificationInput
import no.talrebex.bysykkel.type.RemoteAuthVerificationMode
import no.talrebex.bysykkel.type.ReportDamageInput
import no.talrebex.bysykkel.type.SalesChannel
import no.talrebex.bysykkel.type.SignupConsent2
import no.talrebex.bysykkel.type.SortOrder
import no.talrebex.bysykkel.type.TripHistoryFilterInput
import no.talrebex.bysykkel.type.UserInput

/**
 * Runs the app's GraphQL operations through Apollo, times each request and turns
 * backend errors and empty responses into [UipPlatformError]s.
 */
class GraphQlApiClient(
        private val apolloClient: ApolloClient,
        private val analytics: Analytics
) {

    /**
     * Shared by parsePayOrderResponse and parsePaymentChargeResponse, so both mutations turn a
     * PaymentIntentChargeFields fragment into the same PaymentIntentCharge and wrap it in a Single
     * that succeeds at once.
     */
    private val paymentChargeMapper: (PaymentIntentChargeFields) -> Single<out PaymentIntentCharge> = { charge ->
        Single.just(PaymentIntentCharge.from(charge))
    }

    /**
     * Reads data.payOrder, then its paymentIntent, then its charge. A null at any of these three
     * steps makes the whole chain null, which then ends in ERR_EMPTY_RESPONSE.
     */
    private fun parsePayOrderResponse(requestTimer: GraphQlRequestTracker, response: Response<*>): Single<out PaymentIntentCharge> {
        // handleErrors runs before any data is read: it has already thrown when the response has
        // errors or null data. Past this line data is non-null, so the ERR_EMPTY_RESPONSE
        // fallbacks below only fire when a nested field is null.
        handleErrors(response, requestTimer)

        val paymentCharge = (response.data as PayOrderMutation.Data?)?.let { data ->
            data.payOrder?.let { orderPayment ->
                orderPayment.paymentIntent?.let { basicPaymentIntent ->
                    basicPaymentIntent.charge?.let { charge ->
                        paymentChargeMapper.invoke(charge)
                    }
                }
            }
        }

        // The throw happens inside the caller's flatMap lambda, so RxJava delivers it to the
        // subscriber as onError rather than crashing the calling thread.
        return paymentCharge ?: throw UipPlatformError(ERR_EMPTY_RESPONSE)
    }

    /**
     * Maps the phone-verification union into a token, a rate-limit error, a mapped server error or
     * an empty stream, depending on __typename.
     */
    private fun parseVerificationTokenResponse(requestTimer: GraphQlRequestTracker, response: Response<*>): Observable<VerificationToken> {
        handleErrors(response, requestTimer)

        val verificationToken = (response.data as RequestPhoneVerificationMutation.Data?)?.let { data ->
            data.requestPhoneVerification?.let { verification ->
                when (verification.__typename) {
                    "PhoneVerification" -> {
                        // The __typename branch already identified the concrete type, so
                        // asPhoneVerification is expected to be set here; if it were null, the !!
                        // would raise a NullPointerException that becomes the stream's error.
                        val token = verification.asPhoneVerification!!.verificationToken
                        Observable.just(VerificationToken(token))
                    }
                    "PhoneVerificationRateLimit" -> {
                        // retryAfterSeconds is divided by 60 before it is passed to
                        // PhoneVerificationLimitError. For example, 120 becomes 2.
                        // A started minute counts whole, so 30 becomes 1 (not "0 minutes").
                        val seconds = (verification.asPhoneVerificationRateLimit!!.retryAfterSeconds + 59) / 60
                        throw PhoneVerificationLimitError(ERR_CREATE_PHONE_VERIFICATION_RATE_LIMIT, seconds)
                    }
                    "PhoneVerificationError" -> {
                        // The server's phone-verification error code is translated through
                        // ServerErrorCode.fromPhoneVerificationError, so callers see the same
                        // UipPlatformError type that the authenticate flow produces for this union
                        // member.
                        val errorCode = verification.asPhoneVerificationError!!.errorCode
                        val serverErrorCode = ServerErrorCode.fromPhoneVerificationError(errorCode)
                        throw UipPlatformError(serverErrorCode)
                    }
                    else -> {
                        // An unrecognised typename yields an Observable that completes without a
                        // token. Because that Observable is non-null, the ERR_EMPTY_RESPONSE
                        // fallback below is not reached, and subscribers just see completion.
                        Observable.empty<VerificationToken>()
                    }
                }
            }
        }

        // Reached only when requestPhoneVerification itself is null, because every known typename
        // either produces an Observable or throws.
        return verificationToken ?: throw UipPlatformError(ERR_EMPTY_RESPONSE)
    }

    /**
     * Used by getUserProfile; it takes the userFragment from data.userProfile and emits it as a
     * single User.
     */
    private fun parseUserResponse(requestTimer: GraphQlRequestTracker, response: Response<*>): Observable<User> {
        handleErrors(response, requestTimer)

        val user = (response.data as UserProfileMutation.Data?)?.let { data ->
            data.userProfile?.let { me ->
                val remoteUser = me.fragments.userFragment
                Observable.just(User.from(remoteUser))
            }
        }

        // A null userProfile field ends the stream with ERR_EMPTY_RESPONSE.
        return user ?: throw UipPlatformError(ERR_EMPTY_RESPONSE)
    }

    /**
     * Converts every returned unpaid order into an OrderInfo and gathers them into one list. For
     * example, three payoffUnpaidOrders entries give a Single of three OrderInfo objects, and an
     * empty list gives a Single of an empty list.
     */
    private fun parsePayoffUnpaidOrdersResponse(requestTimer: GraphQlRequestTracker, response: Response<*>): Single<List<OrderInfo>> {
        handleErrors(response, requestTimer)

        // toList turns the per-order Observable into a Single that emits once the iterable has
        // been fully mapped.
        val orders = (response.data as PayoffUnpaidOrdersMutation.Data?)?.let { data ->
            data.payoffUnpaidOrders?.let { payoffUnpaidOrders ->

                Observable.fromIterable(payoffUnpaidOrders)
                        .map { toOrderInfo(it) }
                        .toList()
            }
        }

        return orders ?: throw UipPlatformError(ERR_EMPTY_RESPONSE)
    }

    /**
     * Pulls the shared orderInfoFragment out of the mutation-specific wrapper so that
     * OrderInfo.from can be reused across order queries.
     */
    private fun toOrderInfo(payoffUnpaidOrder: PayoffUnpaidOrdersMutation.PayoffUnpaidOrder): OrderInfo {
        return OrderInfo.from(payoffUnpaidOrder.fragments.orderInfoFragment)
    }

    /**
     * Used by endTripAtStation. endTrip is read without a null check, so once handleErrors has
     * passed, the trip fragment is mapped directly.
     */
    private fun parseEndTripResponse(requestTimer: GraphQlRequestTracker, response: Response<*>): Single<Trip> {
        handleErrors(response, requestTimer)

        val trip = (response.data as EndTripAtStationMutation.Data?)?.let { data ->
            val remoteTrip = data.endTrip.fragments.tripFragment
            Single.just(Trip.from(remoteTrip))
        }

        return trip ?: throw UipPlatformError(ERR_EMPTY_RESPONSE)
    }

    /**
     * Central gate for every parser: it records the outcome on requestTimer and either throws or
     * lets the caller read non-null data.
     */
    private fun handleErrors(response: Response<*>?, requestTimer: GraphQlRequestTracker) {
        // Errors are checked before the null-data check. A response that carries both errors and
        // no data therefore reports the backend error, not "Empty response".
        if (response != null && response.hasErrors()) {
            throwBackendErrors(response, requestTimer)
        }

        // Both helpers called here throw. Reaching stop() below therefore means there were no
        // errors and data was present, so the tracker is closed once per response on each path.
        if (response?.data == null) {
            handleEmptyResponse(requestTimer)
        }

        // Success path only; the failure paths close the tracker with stopWithError inside
        // throwBackendErrors or handleEmptyResponse instead.
        requestTimer.stop()
    }

    /**
     * Branches on the placeSubscriptionOrder union. An Order becomes a SubscriptionOrder,
     * SubscriptionOrderError becomes a typed error, and any other typename is logged and reported
     * as ERR_GENERIC.
     */
    private fun parseSubscriptionOrderResponse(requestTimer: GraphQlRequestTracker, response: Response<*>): Single<SubscriptionOrder> {
        handleErrors(response, requestTimer)

        return (response.data as PlaceSubscriptionOrderMutation.Data?)?.let { data ->
            data.placeSubscriptionOrder?.let { placeSubscriptionOrder ->

                when (placeSubscriptionOrder.__typename) {
                    "Order" -> {
                        // The order fragment is mapped as-is; the __typename check is what
                        // guarantees asOrder is populated.
                        val remoteSubscriptionOrder = placeSubscriptionOrder.asOrder!!.fragments.subscriptionOrderFragment
                        Single.just(SubscriptionOrder.from(remoteSubscriptionOrder))
                    }

                    "SubscriptionOrderError" -> {
                        val remoteSubscriptionOrderError = placeSubscriptionOrder.asSubscriptionOrderError!!
                        // A domain error is returned as Single.error rather than thrown.
                        // Subscribers receive it the same way as a thrown UipPlatformError, but
                        // with the server's error details kept in SubscriptionOrderServerError.
                        Single.error<SubscriptionOrder>(SubscriptionOrderServerError.from(remoteSubscriptionOrderError))
                    }

                    else -> {
                        Timber.w("Unknown placeSubscriptionOrder response type: ${placeSubscriptionOrder.__typename}")
                        // An unknown union member is treated as a generic failure after the
                        // warning log, so new server types fail loudly instead of being ignored.
                        throw UipPlatformError(ERR_GENERIC)
                    }
                }
            }
        } ?: throw UipPlatformError(ERR_EMPTY_RESPONSE)
    }

    /**
     * Used by redeemSignupCode; it maps the user nested in the redeem result.
     */
    private fun parseUpdatedUserResponse(requestTimer: GraphQlRequestTracker, response: Response<*>): Observable<User> {
        handleErrors(response, requestTimer)

        // redeemValueCodeExisitingUser is accessed without ?., so only a null data object reaches
        // the ERR_EMPTY_RESPONSE fallback here.
        val user = (response.data as RedeemValueCodeExisitingUserMutation.Data?)?.let { data ->
            data.redeemValueCodeExisitingUser.let { system_redeemSignupCode ->
                val remoteUser = system_redeemSignupCode.user.fragments.userFields
                Observable.just(User.from(remoteUser))
            }
        }
        return user ?: throw UipPlatformError(ERR_EMPTY_RESPONSE)
    }

    /**
     * Drops null entries before mapping, so a server list such as [typeA, null, typeB] becomes two
     * DamageType items in one emitted list.
     */
    private fun parseDamageTypesResponse(requestTimer: GraphQlRequestTracker, response: Response<*>): Observable<List<DamageType>> {
        handleErrors(response, requestTimer)

        // A null damageTypes field, as opposed to an empty list, ends the stream with
        // ERR_EMPTY_RESPONSE.
        val damageTypes = (response.data as VehicleDamageTypesQuery.Data?)?.let { data ->
            data.damageTypes?.let { vehicleDamageTypes ->
                vehicleDamageTypes.filterNotNull().let { remoteDamageTypes ->
                    Observable.just(DamageType.from(remoteDamageTypes))
                }
            }
        }

        return damageTypes ?: throw UipPlatformError(ERR_EMPTY_RESPONSE)
    }

    /**
     * Turns the removePaymentMethod union into completion, a PaymentMethodServerError, or
     * ERR_GENERIC for unknown typenames.
     */
    private fun parseRemovePaymentMethodResponse(requestTimer: GraphQlRequestTracker, response: Response<*>): Completable {
        handleErrors(response, requestTimer)

        // Returns a Completable directly, so removePaymentMethod can use flatMapCompletable
        // without a further conversion.
        return (response.data as RemovePaymentMethodMutation.Data?)?.let { data ->
            data.removePaymentMethod?.let { removePaymentMethod ->

                when (removePaymentMethod.__typename) {
                    "ObjectDeleted" -> {
                        // ObjectDeleted carries nothing the caller needs; completion alone signals
                        // success.
                        Completable.complete()
                    }

                    "PaymentMethodError" -> {
                        val remotePaymentMethodServerError = removePaymentMethod.asPaymentMethodError!!
                        // The typed server error keeps whatever PaymentMethodServerError.from
                        // extracts from the remote error object, instead of flattening it into a
                        // generic code.
                        Completable.error(PaymentMethodServerError.from(remotePaymentMethodServerError))
                    }

                    else -> {
                        Timber.w("Unknown removePaymentMethod response type: ${removePaymentMethod.__typename}")
                        // Any other typename is logged and reported as ERR_GENERIC.
                        throw UipPlatformError(ERR_GENERIC)
                    }
                }
            }
        } ?: throw UipPlatformError(ERR_EMPTY_RESPONSE)
    }

    /**
     * Used by createSetupSession; it reads redirectUrl from either the Stripe or the Payex
     * setup-session type.
     */
    private fun parseSetupSessionResponse(requestTimer: GraphQlRequestTracker, response: Response<*>): Single<CheckoutSession> {
        handleErrors(response, requestTimer)

        // Unlike parseCheckoutSessionResponse, an unknown typename here does not fail. It falls
        // through to the empty-string branch, and a CheckoutSession is still emitted with an empty
        // string as its URL.
        val setupSession = (response.data as ReplacePaymentMethodMutation.Data?)?.let { data ->
            data.replacePaymentMethod?.let { setupSession ->
                val responseUrl = when (setupSession.__typename) {
                    "SetupSessionStripe" -> {
                        val remoteStripeSession = setupSession.asSetupSessionStripe!!
                        remoteStripeSession.redirectUrl
                    }

                    "SetupSessionPayex" -> {
                        val remotePayexSession = setupSession.asSetupSessionPayex!!
                        remotePayexSession.redirectUrl
                    }

                    else -> ""
                }

                // Both provider types collapse into the same CheckoutSession, so callers handle
                // only a URL and never the provider type.
                Single.just(CheckoutSession(responseUrl))
            }
        }

        return setupSession ?: throw UipPlatformError(ERR_EMPTY_RESPONSE)
    }

    /**
     * The whole Data object is handed to Station.from, which builds the list. A present data
     * object therefore always yields one emitted list.
     */
    private fun parseStationsResponse(requestTimer: GraphQlRequestTracker, response: Response<*>): Observable<List<Station>> {
        handleErrors(response, requestTimer)

        val station = (response.data as StationsQuery.Data?)?.let {
            Observable.just(Station.from(it))
        }

        return station ?: throw UipPlatformError(ERR_EMPTY_RESPONSE)
    }

    /**
     * Completes once reportDamage is non-null; the value of the result is not inspected.
     */
    private fun parseReportDamageResponse(requestTimer: GraphQlRequestTracker, response: Response<*>): Completable {
        handleErrors(response, requestTimer)

        // A null reportDamage field becomes ERR_EMPTY_RESPONSE, so a mutation that returned
        // nothing is not mistaken for success.
        return (response.data as ReportDamageMutation.Data?)?.let { data ->
            data.reportDamage?.let {
                Completable.complete()
            }
        } ?: throw UipPlatformError(ERR_EMPTY_RESPONSE)
    }

    /**
     * Reads the user_hash entry from the intercomSettings map and emits it as a string.
     */
    private fun parseUserHashResponse(requestTimer: GraphQlRequestTracker, response: Response<*>): Observable<String> {
        handleErrors(response, requestTimer)

        // A null intercomSettings field and a settings map without user_hash both end in
        // ERR_EMPTY_RESPONSE; only the second case writes the error log first.
        val userHash = (response.data as IntercomSettingsQuery.Data?)?.let { data ->
            data.intercomSettings?.let { intercomSettings ->
                intercomSettings.map["user_hash"]?.let {
                    // toString is applied because map values are untyped, so a non-string value is
                    // emitted as its string form.
                    Observable.just(it.toString())

                } ?: run {
                    Timber.e("No intercom user_hash received from server. Configuration issue serverside?")
                    throw UipPlatformError(ERR_EMPTY_RESPONSE)
                }
            }
        }

        return userHash ?: throw UipPlatformError(ERR_EMPTY_RESPONSE)
    }

    /**
     * Maps the requestTripAdditionalMinutes union into an ExtraTime on success or an
     * ExtraTimeError on a server-side refusal.
     */
    private fun parseExtraTimeResponse(requestTimer: GraphQlRequestTracker, response: Response<*>): Single<ExtraTime> {
        handleErrors(response, requestTimer)

        return (response.data as RequestTripAdditionalMinutesMutation.Data?)?.let { data ->
            data.requestTripAdditionalMinutes?.let { requestTripAdditionalMinutes ->

                when (requestTripAdditionalMinutes.__typename) {
                    "TripAdditionalMinutes" -> {
                        val remoteTripAdditionalMinutes = requestTripAdditionalMinutes.asTripAdditionalMinutes!!
                        // ExtraTime.fromRemote receives the whole TripAdditionalMinutes object, so
                        // any fields it needs come from there.
                        Single.just(ExtraTime.fromRemote(remoteTripAdditionalMinutes))
                    }

                    "TripAdditionalMinutesError" -> {
                        val remoteTripAdditionalMinutesError = requestTripAdditionalMinutes.asTripAdditionalMinutesError!!
                        // The refusal travels as a typed ExtraTimeError, so callers can tell it
                        // apart from transport or empty-response failures.
                        Single.error<ExtraTime>(ExtraTimeError.from(remoteTripAdditionalMinutesError))
                    }

                    else -> {
                        Timber.w("Unknown detachPartnerAccount response: %s", requestTripAdditionalMinutes.__typename)
                        throw UipPlatformError(ERR_GENERIC)
                    }
                }
            }
        } ?: throw UipPlatformError(ERR_EMPTY_RESPONSE)
    }

    /**
     * Builds one page of invoices together with a flag telling whether the server has a further
     * page.
     */
    private fun parseInvoicesResponse(requestTimer: GraphQlRequestTracker, response: Response<*>): Single<Pair<PaginationInfo, List<Invoice>>> {
        handleErrors(response, requestTimer)

        val invoicesWithPagination = (response.data as InvoicesQuery.Data?)?.let { data ->
            data.me?.let { root ->
                root.invoices?.let { page ->
                    val pagination = page.fragments.paginationFragment?.pageInfo
                    // Defaults to false, so a missing pagination fragment or pageInfo is treated
                    // as the last page.
                    var hasNextPage = false

                    if (pagination != null) {
                        hasNextPage = pagination.hasNextPage
                    }

                    val paginationInfo = PaginationInfo(hasNextPage)
                    // Unsupported invoice types are filtered out before mapping, so
                    // Invoice.fromRemote only ever sees types that Invoice.isSupportedType
                    // accepts.
                    val validEdges = page.items
                            .filter { Invoice.isSupportedType(it.type) }

                    // The page can hold fewer items than requested. With pageSize 20 and 4
                    // unsupported invoices, 16 are returned, while hasNextPage still comes from
                    // the server's pageInfo.
                    val invoices = validEdges.map { validEdge ->
                        Invoice.fromRemote(validEdge)
                    }

                    // The pagination flag and the list travel together as a Pair, so a caller can
                    // decide on the next page number from the same emission.
                    Single.just(paginationInfo to invoices)
                }
            }
        }

        // Null me or null invoices ends in ERR_EMPTY_RESPONSE rather than in an empty page.
        return invoicesWithPagination ?: throw UipPlatformError(ERR_EMPTY_RESPONSE)
    }

    /**
     * Used by getUserInfo; it maps the userFields fragment returned by RequestUserDeletionMutation
     * into a User.
     */
    private fun parseUserSubscriptionResponse(requestTimer: GraphQlRequestTracker, response: Response<*>): Single<User> {
        handleErrors(response, requestTimer)

        return (response.data as RequestUserDeletionMutation.Data?)?.let { data ->
            data.requestUserDeletion?.let { signupConfirm ->
                val remoteUser = signupConfirm.fragments.userFields
                Single.just(User.from(remoteUser))
            }
        } ?: throw UipPlatformError(ERR_EMPTY_RESPONSE)
    }

    /**
     * Same paging pattern as parseInvoicesResponse, but the filter runs after mapping because the
     * order type is read from the built OrderInfo.
     */
    private fun parseOrdersResponse(requestTimer: GraphQlRequestTracker, response: Response<*>): Single<Pair<PaginationInfo, List<OrderInfo>>> {
        handleErrors(response, requestTimer)

        val ordersWithPagination = (response.data as OrdersQuery.Data?)?.let { data ->
            data.me?.let { root ->
                root.orders?.let { page ->
                    val pagination = page.fragments.paginationFragment?.pageInfo
                    // False unless pageInfo is present, so a page without pagination data stops
                    // further paging.
                    var hasNextPage = false

                    if (pagination != null) {
                        hasNextPage = pagination.hasNextPage
                    }

                    val paginationInfo = PaginationInfo(hasNextPage)
                    // Every edge is mapped first; unsupported ones are discarded in the next step.
                    val allOrders = page.items.map { edge -> OrderInfo.from(edge.fragments.orderInfoFragment) }

                    // component3 is the third constructor property of the OrderInfo data class,
                    // declared here as its OrderType.
                    val validOrders = allOrders.filter { orderInfo ->
                        val type: OrderType = orderInfo.component3()
                        // Example: 10 orders on the page with 2 of an unsupported type leave 8,
                        // and hasNextPage still reflects the server page, not the filtered count.
                        OrderInfo.isSupported(type)
                    }

                    // The filtered list and the unchanged pagination flag are emitted together as
                    // one Pair.
                    Single.just(paginationInfo to validOrders)
                }
            }
        }

        return ordersWithPagination ?: throw UipPlatformError(ERR_EMPTY_RESPONSE)
    }

    /**
     * Wraps the server's requiredUserInput object in a RequiredUserInput; a null field becomes
     * ERR_EMPTY_RESPONSE.
     */
    private fun parseRequiredUserInputResponse(requestTimer: GraphQlRequestTracker, response: Response<*>): Single<RequiredUserInput> {
        handleErrors(response, requestTimer)

        val requiredUserInput = (response.data as RequiredUserInputQuery.Data?)?.let { data ->
            data.requiredUserInput?.let { remoteValidation ->
                Single.just(RequiredUserInput.from(remoteValidation))
            }
        }

        return requiredUserInput ?: throw UipPlatformError(ERR_EMPTY_RESPONSE)
    }

    /**
     * Emits the mapped partial trip for getPartialTrip; a null partialTrip field ends the stream
     * with ERR_EMPTY_RESPONSE.
     */
    private fun parsePartialTripResponse(requestTimer: GraphQlRequestTracker, response: Response<*>): Observable<PartialTrip> {
        handleErrors(response, requestTimer)

        val partialTrip = (response.data as PartialTripQuery.Data?)?.let {
            it.partialTrip?.let { remotePartialTrip ->
                Observable.just(PartialTrip.fromRemote(remotePartialTrip))
            }
        }

        return partialTrip ?: throw UipPlatformError(ERR_EMPTY_RESPONSE)
    }

    /**
     * Used by endTrip; endTrip is non-null in this mutation's data, so the fragment is mapped
     * without a further null check.
     */
    private fun parseTripUpdateResponse(requestTimer: GraphQlRequestTracker, response: Response<*>): Single<Trip> {
        handleErrors(response, requestTimer)

        return (response.data as EndTripMutation.Data?)?.let { data ->
            val remoteTrip = data.endTrip.fragments.tripFragment
            Single.just(Trip.from(remoteTrip))
        } ?: throw UipPlatformError(ERR_EMPTY_RESPONSE)
    }

    /**
     * Like parseStationsResponse, it passes the whole Data to StationUpdate.from and emits the
     * resulting list once.
     */
    private fun parseStationUpdatesResponse(requestTimer: GraphQlRequestTracker, response: Response<*>): Observable<List<StationUpdate>> {
        handleErrors(response, requestTimer)

        val stationUpdates = (response.data as StationUpdatesQuery.Data?)?.let {
            Observable.just(StationUpdate.from(it))
        }

        return stationUpdates ?: throw UipPlatformError(ERR_EMPTY_RESPONSE)
    }

    /**
     * Returns a Maybe: it succeeds with a Discount when the order carries one and completes empty
     * when it does not.
     */
    private fun parseOrderDiscountResponse(requestTimer: GraphQlRequestTracker, response: Response<*>): Maybe<Discount> {
        handleErrors(response, requestTimer)

        // Only a null data object is an error here. A null discount is a normal outcome, unlike in
        // parseApplyDiscountResponse, where it is reported as ERR_EMPTY_RESPONSE.
        return (response.data as OrderDiscountMutation.Data?)?.let { data ->
            val discountInfo = data.order.fragments.orderDiscountFragment.discount

            // Maybe.empty lets callers treat "no discount on this order" as completion without a
            // value instead of as a failure.
            if (discountInfo != null) {
                Maybe.just(Discount.from(discountInfo))
            } else {
                Maybe.empty<Discount>()
            }
        } ?: throw UipPlatformError(ERR_EMPTY_RESPONSE)
    }

    /**
     * Passes the products list to Product.from and emits the mapped list once; a null products
     * field becomes ERR_EMPTY_RESPONSE.
     */
    private fun parseProductsResponse(requestTimer: GraphQlRequestTracker, response: Response<*>): Observable<List<Product>> {
        handleErrors(response, requestTimer)

        val products = (response.data as ProductsQuery.Data?)?.let { data ->
            data.products?.let { remoteProducts ->
                Observable.just(Product.from(remoteProducts))
            }
        }

        return products ?: throw UipPlatformError(ERR_EMPTY_RESPONSE)
    }

    /**
     * Combines the user fragment with the separately queried activeSubscription, so the emitted
     * User carries the subscription as well.
     */
    private fun parseUserWithSubscriptionResponse(requestTimer: GraphQlRequestTracker, response: Response<*>): Observable<User> {
        handleErrors(response, requestTimer)

        val userWithSubscription = (response.data as UserAccountQuery.Data?)?.let { data ->
            data.me?.let { remoteMe ->
                val remoteUser = remoteMe.fragments
                // activeSubscription is passed on as it comes and may be null; User.from receives
                // it together with the user fragment.
                val activeSubscription = remoteMe.activeSubscription
                Observable.just(User.from(remoteUser.userFragment, activeSubscription))
            }
        }

        return userWithSubscription ?: throw UipPlatformError(ERR_EMPTY_RESPONSE)
    }

    /**
     * Maps the startTrip result through its tripFields fragment; startTrip is accessed without ?.,
     * so only a null data object reaches the fallback.
     */
    private fun parseStartTripResponse(requestTimer: GraphQlRequestTracker, response: Response<*>): Observable<Trip> {
        handleErrors(response, requestTimer)

        val trip = (response.data as NewTripMutation.Data?)?.let { data ->
            val remoteTrip = data.startTrip.fragments.tripFields
            Observable.just(Trip.from(remoteTrip))
        }

        return trip ?: throw UipPlatformError(ERR_EMPTY_RESPONSE)
    }

    /**
     * Emits the mapped feature toggles; a null featureToggles field ends the stream with
     * ERR_EMPTY_RESPONSE.
     */
    private fun parseFeatureTogglesResponse(requestTimer: GraphQlRequestTracker, response: Response<*>): Observable<ServerFeatureToggles> {
        handleErrors(response, requestTimer)

        val serverFeatureToggles = (response.data as FeatureTogglesQuery.Data?)?.let { data ->
            data.featureToggles?.let { remoteToggles ->
                Observable.just(ServerFeatureToggles.from(remoteToggles))
            }
        }

        return serverFeatureToggles ?: throw UipPlatformError(ERR_EMPTY_RESPONSE)
    }

    /**
     * Emits one PersonalSummary built from data.personalSummary, or ERR_EMPTY_RESPONSE when that
     * field is null.
     */
    private fun parsePersonalSummaryResponse(requestTimer: GraphQlRequestTracker, response: Response<*>): Observable<PersonalSummary> {
        handleErrors(response, requestTimer)

        val personalSummary = (response.data as PersonalSummaryQuery.Data?)?.let { data ->
            data.personalSummary?.let { remotePersonalSummary ->
                Observable.just(PersonalSummary.from(remotePersonalSummary))
            }
        }

        return personalSummary ?: throw UipPlatformError(ERR_EMPTY_RESPONSE)
    }

    /**
     * Emits the server's sharingDataToPartner value after updateDataSharing. If updateDataSharing
     * is null, the Maybe completes empty instead of failing.
     */
    private fun parseEligibilityResponse(requestTimer: GraphQlRequestTracker, response: Response<*>): Maybe<Boolean> {
        handleErrors(response, requestTimer)

        // Inside the let, the name response refers to the updateDataSharing result and shadows the
        // method parameter.
        return (response.data as UpdateDataSharingMutation.Data?)?.let { data ->
            data.updateDataSharing?.let { response ->
                Maybe.just(response.sharingDataToPartner)
            }
        } ?: Maybe.empty<Boolean>()
    }

    /**
     * Station.stationIdsfromSuggestedDockGroupResponse reduces the whole Data to a list of station
     * id strings, which is emitted once.
     */
    private fun parseSuggestedDockGroupsResponse(requestTimer: GraphQlRequestTracker, response: Response<*>): Observable<List<String>> {
        handleErrors(response, requestTimer)

        val stationIds = (response.data as SuggestedDockGroupsQuery.Data?)?.let { data ->
            Observable.just(Station.stationIdsfromSuggestedDockGroupResponse(data))
        }

        return stationIds ?: throw UipPlatformError(ERR_EMPTY_RESPONSE)
    }

    /**
     * Emits the trip for getTrip, or ERR_EMPTY_RESPONSE when the trip field is null.
     */
    private fun parseTripQueryResponse(requestTimer: GraphQlRequestTracker, response: Response<*>): Observable<Trip> {
        handleErrors(response, requestTimer)

        val trip = (response.data as TripQuery.Data?)?.let { data ->
            data.trip?.let {
                Observable.just(Trip.from(it))
            }
        }

        return trip ?: throw UipPlatformError(ERR_EMPTY_RESPONSE)
    }

    /**
     * The inner return exits the whole function with the Single, so the ?: fallback only applies
     * when systemMetadataUpdate is null.
     */
    private fun parseSystemMetadataUpdateResponse(requestTimer: GraphQlRequestTracker, response: Response<*>): Single<SystemMetadataUpdate> {
        handleErrors(response, requestTimer)

        return (response.data as SystemMetadataUpdateQuery.Data?)?.let { data ->
            data.systemMetadataUpdate?.let { remoteMetadata ->
                return Single.just(SystemMetadataUpdate.from(remoteMetadata))
            }
        } ?: throw UipPlatformError(ERR_EMPTY_RESPONSE)
    }

    /**
     * Maps the server's nullable Boolean result into three outcomes: true completes, false fails,
     * and null fails with a different message.
     */
    private fun parseFcmTokenResponse(requestTimer: GraphQlRequestTracker, response: Response<*>): Completable {
        handleErrors(response, requestTimer)
        // The !! on data relies on handleErrors having thrown already for null data.
        return (response.data!! as UpdateFcmTokenMutation.Data).updateFcmToken?.let { sucess ->
            if (sucess) {
                Completable.complete()
            } else Completable.error(UpdateFcmTokenFailed("FCM token was not updated in Core"))
        } ?: Completable.error(UpdateFcmTokenFailed("FCM token update in Core had null response"))
    }

    /**
     * Emits one SystemMetadata built from data.systemMetadata, or ERR_EMPTY_RESPONSE when that
     * field is null.
     */
    private fun parseSystemMetadataResponse(requestTimer: GraphQlRequestTracker, response: Response<*>): Observable<SystemMetadata> {
        handleErrors(response, requestTimer)

        val systemMetadata = (response.data as SystemMetadataQuery.Data?)?.let { data ->
            data.systemMetadata?.let { remoteMetadata ->
                Observable.just(SystemMetadata.from(remoteMetadata))
            }
        }

        return systemMetadata ?: throw UipPlatformError(ERR_EMPTY_RESPONSE)
    }

    /**
     * Hands the whole Data to TripHistoryItem.from and emits the resulting list once.
     */
    private fun parseTripHistoryResponse(requestTimer: GraphQlRequestTracker, response: Response<*>): Observable<List<TripHistoryItem>> {
        handleErrors(response, requestTimer)

        val tripHistoryItem = (response.data as TripHistoryQuery.Data?)?.let {
            Observable.just(TripHistoryItem.from(it))
        }

        return tripHistoryItem ?: throw UipPlatformError(ERR_EMPTY_RESPONSE)
    }

    /**
     * Branches on the updateProductRenewal union. A User yields its productRenewals,
     * UpdateProductRenewalError yields a typed error, and any other typename yields ERR_GENERIC.
     */
    private fun parseProductRenewalsResponse(requestTimer: GraphQlRequestTracker, response: Response<*>): Single<List<ProductRenewal>> {
        handleErrors(response, requestTimer)

        return (response.data as UpdateProductRenewalMutation.Data?)?.let { data ->
            data.updateProductRenewal?.let { updateProductRenewal ->
                when (updateProductRenewal.__typename) {
                    "User" -> {
                        // The renewals are read from the userFragment of the updated user, so the
                        // list reflects the server state after the update.
                        val remoteProductRenewals = updateProductRenewal.asUser!!.fragments.userFragment.productRenewals
                        // flatMap through toProductRenewal drops entries that cannot be mapped.
                        // For example, 3 remote renewals with 1 unmappable give a list of 2, and
                        // no renewals give an empty list.
                        Observable.fromIterable(remoteProductRenewals).flatMap { toProductRenewal(it) }.toList()
                    }

                    "UpdateProductRenewalError" -> {
                        val remoteUpdateError = updateProductRenewal.asUpdateProductRenewalError!!
                        // The refusal keeps the server's details in
                        // UpdateProductRenewalServerError instead of becoming a generic code.
                        Single.error<List<ProductRenewal>>(UpdateProductRenewalServerError.from(remoteUpdateError))
                    }

                    else -> {
                        // Unknown typenames are logged and then reported as ERR_GENERIC.
                        Timber.w("Unknown UpdateProductRenewal response: %s", updateProductRenewal.__typename)
                        throw UipPlatformError(ERR_GENERIC)
                    }
                }
            }
        } ?: throw UipPlatformError(ERR_EMPTY_RESPONSE)
    }

    /**
     * Completes whenever data is present; the content of the deleteUser result is not inspected.
     */
    private fun parseDeleteAccountResponse(requestTimer: GraphQlRequestTracker, response: Response<*>): Completable {
        handleErrors(response, requestTimer)

        val deletedAt = (response.data as DeleteUserMutation.Data?)?.let {
            Completable.complete()
        }

        return deletedAt ?: throw UipPlatformError(ERR_EMPTY_RESPONSE)
    }

    /**
     * Returns the count field as it is, with no fallback to zero.
     */
    private fun parseVehicleCountResponse(requestTimer: GraphQlRequestTracker, response: Response<*>): Single<Int> {
        handleErrors(response, requestTimer)

        // The !! relies on handleErrors having thrown already when data is null.
        val count = (response.data!! as VirtuallyCapableVehicleCountQuery.Data).virtuallyCapableVehicleCount

        return Single.just(count)
    }

    /**
     * Bridges a nullable mapping into a stream: a null from ProductRenewal.from becomes an empty
     * Observable, so flatMap in the caller skips it.
     */
    private fun toProductRenewal(remoteProductRenewal: UserFields.ProductRenewal): Observable<ProductRenewal> {
        return ProductRenewal.from(remoteProductRenewal)?.let {
            Observable.just(it)
        } ?: Observable.empty<ProductRenewal>()
    }

    /**
     * Converts every GraphQL error into a UipPlatformError, logs all of them, and throws only the
     * first.
     */
    private fun throwBackendErrors(response: Response<*>, requestTimer: GraphQlRequestTracker) {
        // The !! holds because handleErrors only calls this method after hasErrors returned true.
        val errors = response
                .errors!!
                .map { UipPlatformError(it) }

        // Only the first error decides what the caller sees, and its platformMessage is what the
        // tracker records.
        val uipError = errors[0]
        // The tracker is stopped with an error here, so handleErrors does not reach its own stop()
        // call on this path.
        requestTimer.stopWithError(uipError.platformMessage)

        // Every error is logged, not only the first. With three errors, three lines are logged
        // followed by the warning below.
        errors.forEach {
            Timber.e("Got error from backend: $it")
        }

        // The extra log marks that the remaining errors were discarded from the thrown result.
        if (errors.size > 1) {
            Timber.e("Only first backend error is handled")
        }

        // Always throws, so control never returns normally to handleErrors.
        throw uipError
    }

    /**
     * Used by createCheckoutSession for AddPaymentMethodMutation; it reads url, whereas
     * parseSetupSessionResponse reads redirectUrl.
     */
    private fun parseCheckoutSessionFromOrderResponse(requestTimer: GraphQlRequestTracker, response: Response<*>): Single<CheckoutSession> {
        handleErrors(response, requestTimer)

        return (response.data as AddPaymentMethodMutation.Data?)?.let { data ->
            data.addPaymentMethod?.let { createCheckoutSession ->
                val responseUrl = when (createCheckoutSession.__typename) {
                    "SetupSessionStripe" -> {
                        // asSetupSessionStripe is expected to be set once the typename matched; a
                        // null here fails the stream through the !!.
                        val remoteStripeSession = createCheckoutSession.asSetupSessionStripe!!
                        remoteStripeSession.url
                    }

                    "SetupSessionPayex" -> {
                        val remotePayexSession = createCheckoutSession.asSetupSessionPayex!!
                        remotePayexSession.url
                    }

                    else -> ""
                }

                // Any typename other than the two setup-session types still produces a session,
                // with an empty string as its URL.
                Single.just(CheckoutSession(responseUrl))
            }
        } ?: throw UipPlatformError(ERR_EMPTY_RESPONSE)
    }

    /**
     * Records "Empty response" on the tracker, logs it and throws ERR_EMPTY_RESPONSE. Its callers
     * therefore do not continue after calling it.
     */
    private fun handleEmptyResponse(requestTimer: GraphQlRequestTracker) {
        requestTimer.stopWithError("Empty response")
        Timber.e("Got empty response from backend")
        throw UipPlatformError(ERR_EMPTY_RESPONSE)
    }

    /**
     * Used by updateUserAgreements; it completes as soon as handleErrors passes and ignores the
     * returned user.
     */
    private fun parseUserAgreementsResponse(requestTimer: GraphQlRequestTracker, response: Response<*>): Completable {
        handleErrors(response, requestTimer)

        return Completable.complete()
    }

    /**
     * Completes only when acceptTerms is non-null in the result; the value itself is not used.
     */
    private fun parseAcceptTermsResponse(requestTimer: GraphQlRequestTracker, response: Response<*>): Completable {
        handleErrors(response, requestTimer)

        return (response.data as AcceptTermsMutation.Data?)?.acceptTerms?.let { Completable.complete() }
                ?: throw UipPlatformError(ERR_EMPTY_RESPONSE)
    }

    /**
     * Maps applyDiscountCode into a Discount. An Order that carries no discount still fails,
     * because the caller asked for a discount to be applied.
     */
    private fun parseApplyDiscountResponse(requestTimer: GraphQlRequestTracker, response: Response<*>): Single<Discount> {
        handleErrors(response, requestTimer)

        return (response.data as ApplyDiscountCodeMutation.Data?)?.let { data ->
            data.applyDiscountCode?.let { applyDiscountCode ->
                when (applyDiscountCode.__typename) {
                    "Order" -> {
                        // The discount sits inside the order's orderDiscountFragment and may be
                        // null even when the order itself came back.
                        val remoteDiscount = applyDiscountCode.asOrder!!.fragments.orderDiscountFragment.discount

                        if (remoteDiscount != null) {
                            Single.just(Discount.from(remoteDiscount))

                        } else {
                            // An Order without a discount is reported as ERR_EMPTY_RESPONSE, in
                            // contrast to parseOrderDiscountResponse, which completes empty in
                            // that case.
                            Single.error<Discount>(UipPlatformError(ERR_EMPTY_RESPONSE))
                        }
                    }

                    "DiscountCodeError" -> {
                        val remoteDiscountCodeError = applyDiscountCode.asDiscountCodeError!!
                        // A rejected code becomes a DiscountCodeServerError carrying the server's
                        // error details.
                        Single.error<Discount>(DiscountCodeServerError.from(remoteDiscountCodeError))
                    }

                    else -> {
                        Timber.w("Unknown applyDiscountCode response type: %s", applyDiscountCode.__typename)
                        throw UipPlatformError(ERR_GENERIC)
                    }
                }
            }
        } ?: throw UipPlatformError(ERR_EMPTY_RESPONSE)
    }

    /**
     * Maps the updated user from updateUser; used by updateUser, while updateUserAgreements sends
     * the same mutation but drops the result.
     */
    private fun parseUserUpdateResponse(requestTimer: GraphQlRequestTracker, response: Response<*>): Observable<User> {
        handleErrors(response, requestTimer)

        val user = (response.data as UpdateUserMutation.Data?)?.let { data ->
            data.updateUser?.let { system_updateUser ->
                val remoteUser = system_updateUser.fragments.userFragment
                Observable.just(User.from(remoteUser))
            }
        }

        return user ?: throw UipPlatformError(ERR_EMPTY_RESPONSE)
    }

    /**
     * Branches on the applyPartnerDiscount union. An Order becomes a SubscriptionOrder,
     * PartnerDiscountError becomes a typed error, and any other typename becomes ERR_GENERIC.
     */
    private fun parseApplyPartnerDiscountResponse(requestTimer: GraphQlRequestTracker, response: Response<*>): Single<SubscriptionOrder> {
        handleErrors(response, requestTimer)

        return (response.data as ApplyPartnerDiscountMutation.Data?)?.let { data ->
            data.applyPartnerDiscount?.let { objectMutation ->
                when (objectMutation.__typename) {
                    "Order" -> {
                        val subscriptionOrder = objectMutation.asOrder!!.fragments.subscriptionOrderFragment
                        // On success the caller receives the order as re-priced by the server, not
                        // only a flag.
                        Single.just(SubscriptionOrder.from(subscriptionOrder))
                    }

                    "PartnerDiscountError" -> {
                        val partnerDiscountError = objectMutation.asPartnerDiscountError!!
                        // Partner-specific refusals keep their details in
                        // ApplyPartnerDiscountServerError.
                        Single.error<SubscriptionOrder>(ApplyPartnerDiscountServerError.from(partnerDiscountError))
                    }

                    else -> {
                        Timber.w("Unknown applyPartnerDiscount response: %s", objectMutation.__typename)
                        throw UipPlatformError(ERR_GENERIC)
                    }
                }
            }
        } ?: throw UipPlatformError(ERR_EMPTY_RESPONSE)
    }

    /**
     * On a successful verification the server returns the user, which is emitted as a User.
     */
    private fun parseVerifyPhoneResponse(requestTimer: GraphQlRequestTracker, response: Response<*>): Observable<User> {
        handleErrors(response, requestTimer)

        val verifyPhone = (response.data as VerifyPhoneNumberMutation.Data?)?.let { data ->
            data.verifyPhoneNumber?.let { verifyPhone ->
                Observable.just(User.from(verifyPhone.fragments.userFragment))
            }
        }

        return verifyPhone ?: throw UipPlatformError(ERR_EMPTY_RESPONSE)
    }

    /**
     * Maps the attachPartnerAccount union. A MilanATMCard becomes a MilanAtmCard via
     * PartnerAccount.from, and AttachPartnerAccountError becomes a typed error.
     */
    private fun parseAttachMilanAtmResponse(requestTimer: GraphQlRequestTracker, response: Response<*>): Single<MilanAtmCard> {
        handleErrors(response, requestTimer)

        return (response.data as AttachPartnerAccountMutation.Data?)?.let { data ->
            data.attachPartnerAccount?.let { attachPartnerAccount ->

                when (attachPartnerAccount.__typename) {
                    "MilanATMCard" -> {
                        val remotePartnerAccount = attachPartnerAccount.asMilanATMCard!!
                        // PartnerAccount.from is given the MilanATMCard type, and its result is
                        // used as the MilanAtmCard this method declares.
                        Single.just(PartnerAccount.from(remotePartnerAccount))
                    }

                    "AttachPartnerAccountError" -> {
                        val remotePartnerAccountError = attachPartnerAccount.asAttachPartnerAccountError!!
                        // Errors from attaching keep their server details in
                        // AttachPartnerAccountServerError.
                        Single.error<MilanAtmCard>(AttachPartnerAccountServerError.from(remotePartnerAccountError))
                    }

                    else -> {
                        Timber.w("Unknown attachMilanAtmPartnerAccount response: %s", attachPartnerAccount.__typename)
                        throw UipPlatformError(ERR_GENERIC)
                    }
                }
            }
        } ?: throw UipPlatformError(ERR_EMPTY_RESPONSE)
    }

    /**
     * Maps productByCode through its productFragment; a code the server returns null for ends in
     * ERR_EMPTY_RESPONSE.
     */
    private fun parseProductByCodeResponse(requestTimer: GraphQlRequestTracker, response: Response<*>): Observable<Product> {
        handleErrors(response, requestTimer)

        val product = (response.data as ProductByCodeQuery.Data?)?.let { data ->
            data.productByCode?.let { product ->
                Observable.just(Product.from(product.fragments.productFragment))
            }
        }

        return product ?: throw UipPlatformError(ERR_EMPTY_RESPONSE)
    }

    /**
     * Drops null vehicles before mapping, so the emitted list holds only entries that
     * VehicleWithAvailability.from received.
     */
    private fun parseVehiclesResponse(requestTimer: GraphQlRequestTracker, response: Response<*>): Observable<List<VehicleWithAvailability>> {
        handleErrors(response, requestTimer)

        val vehicles = (response.data as StationVehiclesQuery.Data?)?.let { data ->
            data.vehicles?.let { vehicles ->
                vehicles.filterNotNull().let { remoteVehicles ->
                    Observable.just(VehicleWithAvailability.from(remoteVehicles))
                }
            }
        }

        return vehicles ?: throw UipPlatformError(ERR_EMPTY_RESPONSE)
    }

    /**
     * Authentication result is chosen by which union accessor is non-null, not by __typename as in
     * the other parsers.
     */
    private fun parseAuthenticationResponse(requestTimer: GraphQlRequestTracker, response: Response<*>): Single<AuthenticatedUser> {
        handleErrors(response, requestTimer)
        // The !! relies on handleErrors having thrown already for null data; authenticate itself
        // is read as non-null.
        val modelResponse = (response.data!! as AuthenticateMutation.Data).authenticate

        // Success is checked first. A response where neither accessor is set falls to the last
        // branch and becomes ERR_GENERIC.
        return when {
            // On success the user and its token are paired into an AuthenticatedUser, so a caller
            // receives both in one emission.
            modelResponse.asAuthenticationSuccess != null -> {
                val authenticateResponse = modelResponse.asAuthenticationSuccess!!
                val user = User.from(authenticateResponse.user.fragments.userFragment)
                val jwt = authenticateResponse.token
                Single.just(AuthenticatedUser(user, jwt))
            }

            // Phone-code failures go through ServerErrorCode.fromPhoneVerificationError, the same
            // mapping used by parseVerificationTokenResponse.
            modelResponse.asPhoneVerificationError != null -> {
                val phoneVerificationError = modelResponse.asPhoneVerificationError!!.errorCode
                val errorCode = ServerErrorCode.fromPhoneVerificationError(phoneVerificationError)
                Single.error<AuthenticatedUser>(UipPlatformError(errorCode))
            }

            else -> Single.error<AuthenticatedUser>(UipPlatformError(ERR_GENERIC))
        }
    }

    /**
     * Used by fetchCurrentUser; it maps the user returned by CancelUserDeletionMutation into a
     * User.
     */
    private fun parseCurrentUserResponse(requestTimer: GraphQlRequestTracker, response: Response<*>): Single<User> {
        handleErrors(response, requestTimer)

        val currentUser = (response.data as CancelUserDeletionMutation.Data?)?.let { data ->
            data.cancelUserDeletion?.let {
                val remoteUser = it.fragments.userFields
                Single.just(User.from(remoteUser))
            }
        }

        return currentUser ?: throw UipPlatformError(ERR_EMPTY_RESPONSE)
    }

    /**
     * Used by checkEligibility; it emits the Boolean from logOutFromApp, or ERR_EMPTY_RESPONSE
     * when that field is null.
     */
    private fun parseEligibilityFlagResponse(requestTimer: GraphQlRequestTracker, response: Response<*>): Observable<Boolean> {
        handleErrors(response, requestTimer)
        return (response.data as LogoutMutation.Data?)?.logOutFromApp?.let {
            Observable.just(it)
        } ?: throw UipPlatformError(ERR_EMPTY_RESPONSE)
    }

    /**
     * Maps the paymentDocument result into an AsyncProcessCompletion for getPaymentDocument.
     */
    private fun parseAsyncProcessResponse(requestTimer: GraphQlRequestTracker, response: Response<*>): Single<AsyncProcessCompletion> {
        handleErrors(response, requestTimer)

        val payment = (response.data as PaymentDocumentQuery.Data?)?.let {
            it.paymentDocument?.let { asyncProcessCompletionFragment ->
                Single.just(AsyncProcessCompletion.fromRemote(asyncProcessCompletionFragment))
            }
        }

        return payment ?: throw UipPlatformError(ERR_EMPTY_RESPONSE)
    }

    /**
     * Used by updateTripLocation; updateTripLocation is non-null in the data, so the trip fragment
     * is mapped without a null check.
     */
    private fun parseTripStartResponse(requestTimer: GraphQlRequestTracker, response: Response<*>): Single<Trip> {
        handleErrors(response, requestTimer)

        return (response.data as UpdateTripLocationMutation.Data?)?.let { updateTripLocation ->
            val tripStartResponse = Trip.from(updateTripLocation.updateTripLocation.fragments.tripFragment)
            Single.just(tripStartResponse)
        } ?: throw UipPlatformError(ERR_EMPTY_RESPONSE)
    }

    /**
     * Maps the me field of RefreshUserMutation into a User; a null me becomes ERR_EMPTY_RESPONSE.
     */
    private fun parseUserRefreshResponse(requestTimer: GraphQlRequestTracker, response: Response<*>): Observable<User> {
        handleErrors(response, requestTimer)

        val refreshedUser = (response.data as RefreshUserMutation.Data?)?.let { data ->
            data.me?.let { me ->
                Observable.just(User.from(me.fragments.userFragment))
            }
        }

        return refreshedUser ?: throw UipPlatformError(ERR_EMPTY_RESPONSE)
    }

    /**
     * Used by payInvoice; only payInvoiceCharge is nullable here, while the fragments below it are
     * read as present.
     */
    private fun parsePaymentChargeResponse(requestTimer: GraphQlRequestTracker, response: Response<*>): Single<out PaymentIntentCharge> {
        handleErrors(response, requestTimer)

        // Shares paymentChargeMapper with parsePayOrderResponse, so both payment paths produce the
        // same PaymentIntentCharge mapping.
        val paymentCharge = (response.data as PayInvoiceChargeMutation.Data?)?.let { data ->
            data.payInvoiceCharge?.let { orderPayment ->
                orderPayment.fragments.let { basicPaymentIntent ->
                    basicPaymentIntent.paymentIntentChargeFields.let { charge ->
                        paymentChargeMapper.invoke(charge)
                    }
                }
            }
        }

        return paymentCharge ?: throw UipPlatformError(ERR_EMPTY_RESPONSE)
    }

    /**
     * Asks the server to detach the partner account and emits the PartnerId that the server
     * reports as detached.
     */
    fun detachPartnerAccount(partnerId: PartnerId): Single<PartnerId> {
        // The model PartnerId is converted to the remote enum before it enters the mutation.
        val mutation = DetachPartnerAccountMutation(partnerId.toRemote())
        // The tracker is created when this method is called, before anyone subscribes, and is
        // handed to the parser for the response.
        val requestTimer = GraphQlRequestTracker.forOperation(analytics, mutation)

        // firstOrError turns Apollo's Observable into a Single: it takes the first Response and
        // fails with NoSuchElementException if the call completes without one.
        return Rx2Apollo.from(apolloClient.mutate(mutation)).firstOrError()
                .flatMap { parsePartnerDetachResponse(requestTimer, it) }
    }

    /**
     * Branches on detachPartnerAccount. PartnerAccountDetached yields its partnerId,
     * DetachPartnerAccountError yields a typed error, and anything else becomes ERR_GENERIC.
     */
    private fun parsePartnerDetachResponse(requestTimer: GraphQlRequestTracker, response: Response<*>): Single<PartnerId> {
        handleErrors(response, requestTimer)

        return (response.data as DetachPartnerAccountMutation.Data?)?.let { data ->
            data.detachPartnerAccount?.let { detachPartnerAccount ->

                when (detachPartnerAccount.__typename) {
                    "PartnerAccountDetached" -> {
                        val remotePartnerAccountPartnerId = detachPartnerAccount.asPartnerAccountDetached!!.partnerId

                        // The id comes from the server's answer, not from the method argument, so
                        // the caller sees which account was detached.
                        Single.just(PartnerId.from(remotePartnerAccountPartnerId))
                    }

                    "DetachPartnerAccountError" -> {
                        val remoteDetachPartnerError = detachPartnerAccount.asDetachPartnerAccountError!!
                        // Keeps the server's details in DetachPartnerAccountServerError.
                        Single.error<PartnerId>(DetachPartnerAccountServerError.from(remoteDetachPartnerError))
                    }

                    else -> {
                        Timber.w("Unknown detachPartnerAccount response: %s", detachPartnerAccount.__typename)
                        throw UipPlatformError(ERR_GENERIC)
                    }
                }
            }
        } ?: throw UipPlatformError(ERR_EMPTY_RESPONSE)
    }

    /**
     * Starts a hosted checkout for an order and emits the provider URL to open.
     */
    fun payOrderCheckout(orderId: String, renewCycle: Boolean): Single<CheckoutSession> {
        // Input.fromNullable marks renewCycle as always present in the request.
        val mutation = PayOrderCheckoutMutation(orderId, Input.fromNullable(renewCycle))
        val requestTimer = GraphQlRequestTracker.forOperation(analytics, mutation)

        // Only the first response is parsed; the Single then completes or fails with that result.
        return Rx2Apollo.from(apolloClient.mutate(mutation)).firstOrError()
                .flatMap { parseCheckoutSessionResponse(requestTimer, it) }

    }

    /**
     * Unlike the two setup-session parsers, an unknown checkout type here fails with ERR_GENERIC
     * instead of producing an empty URL.
     */
    private fun parseCheckoutSessionResponse(requestTimer: GraphQlRequestTracker, response: Response<*>): Single<CheckoutSession> {
        handleErrors(response, requestTimer)

        return (response.data as PayOrderCheckoutMutation.Data?)?.let { data ->
            data.payOrderCheckout?.let { payOrderCheckout ->
                when (payOrderCheckout.__typename) {
                    "CheckoutSessionStripe" -> {
                        val remoteStripeSession = payOrderCheckout.asCheckoutSessionStripe!!
                        // The Stripe and Payex types both expose url, and each is wrapped in the
                        // same CheckoutSession.
                        Single.just(CheckoutSession(remoteStripeSession.url))
                    }

                    "CheckoutSessionPayex" -> {
                        val remotePayexSession = payOrderCheckout.asCheckoutSessionPayex!!
                        Single.just(CheckoutSession(remotePayexSession.url))
                    }

                    else -> {
                        Timber.w("Unknown payOrderCheckout response type: ${payOrderCheckout.__typename}")
                        throw UipPlatformError(ERR_GENERIC)
                    }
                }
            }
        } ?: throw UipPlatformError(ERR_EMPTY_RESPONSE)
    }

    /**
     * Sends UserProfileMutation through mutate, not query. Every emitted response is parsed,
     * because no firstOrError is applied.
     */
    fun getUserProfile(): Observable<User> {
        // The systemId is read from SessionState when this method is called, so later changes to
        // the session do not reach an already built stream.
        val query = UserProfileMutation(SessionState.getInstance().systemId)
        val requestTimer = GraphQlRequestTracker.forOperation(analytics, query)

        return Rx2Apollo.from(apolloClient.mutate(query))
                .flatMap { parseUserResponse(requestTimer, it) }
    }

    /**
     * Requests settlement of every unpaid order and emits the resulting orders as one list.
     */
    fun getPayoffUnpaidOrders(): Single<List<OrderInfo>> {
        val mutation = PayoffUnpaidOrdersMutation()
        val requestTimer = GraphQlRequestTracker.forOperation(analytics, mutation)

        return Rx2Apollo.from(apolloClient.mutate(mutation)).firstOrError()
                .flatMap { parsePayoffUnpaidOrdersResponse(requestTimer, it) }
    }

    /**
     * Ends a trip at a given station, sending the user's location converted through GeoUtils.
     */
    fun endTripAtStation(tripId: String, remoteStationId: String, location: UserLocation): Single<Trip> {
        // The parameter name is shadowed by the converted Input from here on, so the mutation
        // receives the remote location, not the model.
        val location = Input.fromNullable(GeoUtils.toRemoteLocation(location))
        val mutation = EndTripAtStationMutation(tripId, remoteStationId, location)
        val requestTimer = GraphQlRequestTracker.forOperation(analytics, mutation)

        return Rx2Apollo.from(apolloClient.mutate(mutation)).firstOrError()
                .flatMap { parseEndTripResponse(requestTimer, it) }
    }

    /**
     * Places an order for a subscription product and emits the created order or the server's typed
     * refusal.
     */
    fun placeSubscriptionOrder(productId: String): Single<SubscriptionOrder> {
        val mutation = PlaceSubscriptionOrderMutation(productId)
        val requestTimer = GraphQlRequestTracker.forOperation(analytics, mutation)

        return Rx2Apollo.from(apolloClient.mutate(mutation)).firstOrError()
                .flatMap { parseSubscriptionOrderResponse(requestTimer, it) }
    }

    /**
     * Fetches the app's product catalogue in the device language; each emitted response produces a
     * new list.
     */
    fun getProducts(): Observable<List<Product>> {
        // The language is lowercased with Locale.ROOT, so the result does not depend on
        // locale-specific case rules, such as the Turkish dotted i. For example, "NB" becomes
        // "nb".
        val query = ProductsQuery(
                SessionState.getInstance().systemId,
                Input.fromNullable(Locale.getDefault().language.lowercase(Locale.ROOT)),
                Input.fromNullable(SalesChannel.APP)
        )
        val requestTimer = GraphQlRequestTracker.forOperation(analytics, query)

        return Rx2Apollo.from(apolloClient.query(query))
                .flatMap { parseProductsResponse(requestTimer, it) }
    }

    /**
     * Redeems a value code for the current user, sending the renewal consent, and emits the
     * updated User.
     */
    fun redeemSignupCode(redeemCode: String, consent: SignupConsent): Observable<User> {
        // Only renewProduct is copied from the model consent into the remote input.
        val system_redeemSignupCodeConsent = SignupConsent2(
                renewProduct = Input.fromNullable(consent.renewProduct)
        )
        val mutation = RedeemValueCodeExisitingUserMutation(
                systemID = SessionState.getInstance().systemId,
                valueCode = redeemCode,
                signupConsent = system_redeemSignupCodeConsent
        )
        val requestTimer = GraphQlRequestTracker.forOperation(analytics, mutation)

        return Rx2Apollo.from(apolloClient.mutate(mutation))
                .flatMap { parseUpdatedUserResponse(requestTimer, it) }
    }

    /**
     * Fetches the user together with the active subscription, which
     * parseUserWithSubscriptionResponse folds into one User.
     */
    fun getUserAccount(): Observable<User> {
        val query = UserAccountQuery()
        val requestTimer = GraphQlRequestTracker.forOperation(analytics, query)

        return Rx2Apollo.from(apolloClient.query(query))
                .flatMap { parseUserWithSubscriptionResponse(requestTimer, it) }
    }

    /**
     * Lists the damage types the server offers for one vehicle.
     */
    fun getDamageTypes(vehicleId: String): Observable<List<DamageType>> {
        val query = VehicleDamageTypesQuery(vehicleId)
        val requestTimer = GraphQlRequestTracker.forOperation(analytics, query)

        return Rx2Apollo.from(apolloClient.query(query))
                .flatMap { parseDamageTypesResponse(requestTimer, it) }
    }

    /**
     * Completes when the server reports the payment method deleted and fails with
     * PaymentMethodServerError when the server refuses.
     */
    fun removePaymentMethod(): Completable {
        val mutation = RemovePaymentMethodMutation()
        val requestTimer = GraphQlRequestTracker.forOperation(analytics, mutation)

        // flatMapCompletable applies the parser to every emitted response, and the Completable
        // completes after the source completes.
        return Rx2Apollo.from(apolloClient.mutate(mutation))
                .flatMapCompletable { parseRemovePaymentMethodResponse(requestTimer, it) }
    }

    /**
     * Fetches server-side feature toggles for the current system.
     */
    fun getFeatureToggles(): Observable<ServerFeatureToggles> {
        val query = FeatureTogglesQuery(SessionState.getInstance().systemId)
        val requestTimer = GraphQlRequestTracker.forOperation(analytics, query)

        return Rx2Apollo.from(apolloClient.query(query))
                .flatMap { parseFeatureTogglesResponse(requestTimer, it) }
    }

    /**
     * Emits the redirect URL for replacing the stored payment method; only the first response is
     * used.
     */
    fun createSetupSession(): Single<CheckoutSession> {
        val mutation = ReplacePaymentMethodMutation()
        val requestTimer = GraphQlRequestTracker.forOperation(analytics, mutation)

        return Rx2Apollo.from(apolloClient.mutate(mutation)).firstOrError()
                .flatMap { parseSetupSessionResponse(requestTimer, it) }
    }

    /**
     * Fetches the station list; the showInactiveStations flag decides whether inactive stations
     * are included.
     */
    fun getStations(showInactiveStations: Boolean): Observable<List<Station>> {
        val query = StationsQuery(
                SessionState.getInstance().systemId,
                showInactiveStations
        )
        val requestTimer = GraphQlRequestTracker.forOperation(analytics, query)

        return Rx2Apollo.from(apolloClient.query(query))
                .flatMap { parseStationsResponse(requestTimer, it) }
    }

    /**
     * Reports vehicle damage and completes once the server returns a reportDamage result.
     */
    fun reportVehicleDamage(tripId: String, vehicleId: String, damageTypeIds: List<String>, remark: String?): Completable {
        // tripId and damageTypeIds use Input.fromNullable and are always sent, while remark uses
        // Input.optional and is left out of the request when it is null.
        val system_reportDamageInput = ReportDamageInput(
                vehicleId = vehicleId,
                tripId = Input.fromNullable(tripId),
                damageTypeIds = Input.fromNullable(damageTypeIds),
                remark = Input.optional(remark)
        )
        val mutation = ReportDamageMutation(system_reportDamageInput)
        val requestTimer = GraphQlRequestTracker.forOperation(analytics, mutation)

        return Rx2Apollo.from(apolloClient.mutate(mutation))
                .flatMapCompletable { parseReportDamageResponse(requestTimer, it) }
    }

    /**
     * Fetches the user_hash value from the server's intercom settings for the given user id.
     */
    fun getUserHash(userId: String?): Observable<String> {
        // Input.fromNullable sends userId even when it is null, as an explicit null value.
        val query = IntercomSettingsQuery(
                SessionState.getInstance().systemId,
                Input.fromNullable(userId)
        )
        val requestTimer = GraphQlRequestTracker.forOperation(analytics, query)

        return Rx2Apollo.from(apolloClient.query(query))
                .flatMap { parseUserHashResponse(requestTimer, it) }
    }

    /**
     * Requests extra minutes on a trip using a chosen product.
     */
    fun addExtraTime(tripId: String?, productId: String?): Single<ExtraTime> {
        // The !! operators run when this method is called, so a null tripId or productId throws to
        // the caller directly instead of surfacing as a stream error.
        val mutation = RequestTripAdditionalMinutesMutation(tripId!!, productId!!)
        val requestTimer = GraphQlRequestTracker.forOperation(analytics, mutation)

        return Rx2Apollo.from(apolloClient.mutate(mutation)).firstOrError()
                .flatMap { parseExtraTimeResponse(requestTimer, it) }
    }

    /**
     * Fetches one page of invoices, newest first.
     */
    fun getInvoices(page: Int, pageSize: Int): Single<Pair<PaginationInfo, List<Invoice>>> {
        // PaginationInput takes pageSize first and page second. For example, getInvoices(2, 20)
        // requests page 2 with 20 items per page, sorted by CREATEDAT in DESC order.
        val query = InvoicesQuery(
                paginationOptions = Input.optional(PaginationInput(Input.optional(pageSize), Input.optional(page))),
                filter = Input.optional(InvoiceSortInput(field = Input.optional(InvoiceSortField.CREATEDAT), order = Input.optional(SortOrder.DESC)))
        )
        val requestTimer = GraphQlRequestTracker.forOperation(analytics, query)

        // The query result is reduced to its first response, so each call yields exactly one page.
        return Rx2Apollo.from(apolloClient.query(query)).firstOrError()
                .flatMap { parseInvoicesResponse(requestTimer, it) }
    }

    /**
     * Sends RequestUserDeletionMutation and emits the User that the server returns for it.
     */
    fun getUserInfo(): Single<User> {
        val mutation = RequestUserDeletionMutation()
        val requestTimer = GraphQlRequestTracker.forOperation(analytics, mutation)

        return Rx2Apollo.from(apolloClient.mutate(mutation)).firstOrError()
                .flatMap { parseUserSubscriptionResponse(requestTimer, it) }
    }

    /**
     * Fetches one page of orders sorted by creation time, newest first. The page size goes first
     * in PaginationInput, as in getInvoices.
     */
    fun getOrders(page: Int, pageSize: Int): Single<Pair<PaginationInfo, List<OrderInfo>>> {
        // Optional inputs are left out only if their value is null. Since page and pageSize are
        // non-null Ints, both are always sent.
        val input = OrdersQuery(
                paginationOptions = Input.optional(PaginationInput(Input.optional(pageSize), Input.optional(page))),
                filter = Input.optional(OrderSortInput(field = Input.optional(OrderSortField.CREATEDAT), order = Input.optional(SortOrder.DESC)))
        )
        val requestTimer = GraphQlRequestTracker.forOperation(analytics, input)

        return Rx2Apollo.from(apolloClient.query(input)).firstOrError()
                .flatMap { parseOrdersResponse(requestTimer, it) }
    }

    /**
     * Asks the server which user details are still required and emits them once.
     */
    fun getRequiredUserInput(): Single<RequiredUserInput> {
        val query = RequiredUserInputQuery()
        val requestTimer = GraphQlRequestTracker.forOperation(analytics, query)

        return Rx2Apollo.from(apolloClient.query(query)).firstOrError()
                .flatMap { parseRequiredUserInputResponse(requestTimer, it) }
    }

    /**
     * Fetches the partial state of one trip in the current system.
     */
    fun getPartialTrip(tripId: String): Observable<PartialTrip> {
        val query = PartialTripQuery(
                systemId = SessionState.getInstance().systemId,
                tripId = tripId
        )
        val requestTimer = GraphQlRequestTracker.forOperation(analytics, query)

        return Rx2Apollo.from(apolloClient.query(query))
                .flatMap { parsePartialTripResponse(requestTimer, it) }
    }

    /**
     * Ends a trip without naming a station, sending the converted user location.
     */
    fun endTrip(tripId: String, location: UserLocation): Single<Trip> {
        // GeoUtils.toRemoteLocation converts the model location. Input.fromNullable sends it even
        // when the conversion yields null.
        val optionalLocation = Input.fromNullable(GeoUtils.toRemoteLocation(location))
        val mutation = EndTripMutation(tripId, optionalLocation)
        val requestTimer = GraphQlRequestTracker.forOperation(analytics, mutation)

        return Rx2Apollo.from(apolloClient.mutate(mutation)).firstOrError()
                .flatMap { parseTripUpdateResponse(requestTimer, it) }
    }

    /**
     * Fetches the personal summary for the current system.
     */
    fun getPersonalSummary(): Observable<PersonalSummary> {
        val query = PersonalSummaryQuery(SessionState.getInstance().systemId)
        val requestTimer = GraphQlRequestTracker.forOperation(analytics, query)

        return Rx2Apollo.from(apolloClient.query(query))
                .flatMap { parsePersonalSummaryResponse(requestTimer, it) }
    }

    /**
     * Fetches station updates with the same inactive-station flag that getStations uses.
     */
    fun getStationUpdates(showInactiveStations: Boolean): Observable<List<StationUpdate>> {
        val query = StationUpdatesQuery(SessionState.getInstance().systemId, showInactiveStations)
        val requestTimer = GraphQlRequestTracker.forOperation(analytics, query)

        return Rx2Apollo.from(apolloClient.query(query))
                .flatMap { parseStationUpdatesResponse(requestTimer, it) }
    }

    /**
     * Reads the discount currently on an order. The Maybe is empty when the order has none.
     */
    fun fetchDiscount(orderId: String): Maybe<Discount> {
        val mutation = OrderDiscountMutation(orderId)
        val requestTimer = GraphQlRequestTracker.forOperation(analytics, mutation)

        // flatMapMaybe keeps the parser's three outcomes apart: a value, empty completion, or an
        // error.
        return Rx2Apollo.from(apolloClient.mutate(mutation)).firstOrError()
                .flatMapMaybe { parseOrderDiscountResponse(requestTimer, it) }
    }

    /**
     * Emits the station ids that the server suggests for docking.
     */
    fun getSuggestedDockStations(): Observable<List<String>> {
        val query = SuggestedDockGroupsQuery(SessionState.getInstance().systemId)
        val requestTimer = GraphQlRequestTracker.forOperation(analytics, query)

        return Rx2Apollo.from(apolloClient.query(query))
                .flatMap { parseSuggestedDockGroupsResponse(requestTimer, it) }
    }

    /**
     * Starts a trip from a station, optionally for a specific vehicle or vehicle category.
     * startWithFlow is sent as preferVirtuallyCapable.
     */
    fun startTrip(stationId: String, vehicleId: String?, category: VehicleCategory?,
                  location: UserLocation, startWithFlow: Boolean): Observable<Trip> {
        // The current user is read from SessionState at call time to find the subscription to bill
        // the trip against.
        val sessionUser = SessionState.getInstance().currentUser
        // With no user or no subscription, the id is sent as an empty string rather than left out.
        val subscriptionId = sessionUser?.subscription?.id ?: ""

        // vehicleID and vehicleCategory use Input.optional and are left out when null, so the
        // server can choose freely. location and preferVirtuallyCapable are always sent.
        val mutation = NewTripMutation(
                systemId = SessionState.getInstance().systemId,
                subscriptionId = subscriptionId,
                dockGroupId = stationId,
                vehicleID = Input.optional(vehicleId),
                vehicleCategory = Input.optional(category?.let { VehicleCategory.toRemote(it) }),
                location = Input.fromNullable(GeoUtils.toRemoteLocation(location)),
                preferVirtuallyCapable = Input.fromNullable(startWithFlow)
        )
        val requestTimer = GraphQlRequestTracker.forOperation(analytics, mutation)

        return Rx2Apollo.from(apolloClient.mutate(mutation))
                .flatMap { parseStartTripResponse(requestTimer, it) }
    }

    /**
     * Converts the Observable result into a Single by using single with a default value.
     */
    fun getSystemMetadata(): Single<SystemMetadata> {
        // The query is bound to the systemId current at call time.
        val system_metadataQuery = SystemMetadataQuery(SessionState.getInstance().systemId)
        val requestTimer = GraphQlRequestTracker.forOperation(analytics, system_metadataQuery)

        // single() with a default emits a SystemMetadata() of defaults if the stream completes
        // without an item, and signals an error if the stream produces more than one.
        return Rx2Apollo.from(apolloClient.query(system_metadataQuery))
                .flatMap { parseSystemMetadataResponse(requestTimer, it) }
                .single(SystemMetadata())
    }

    /**
     * Fetches metadata updates for the current system and parses only the first response.
     */
    fun getSystemMetadataUpdates(): Single<SystemMetadataUpdate> {
        val system_metadataUpdateQuery = SystemMetadataUpdateQuery(SessionState.getInstance().systemId)
        val requestTimer = GraphQlRequestTracker.forOperation(analytics, system_metadataUpdateQuery)

        return Rx2Apollo.from(apolloClient.query(system_metadataUpdateQuery)).firstOrError()
                .flatMap { parseSystemMetadataUpdateResponse(requestTimer, it) }
    }

    /** Tells the backend whether this device shows the app's notifications; answers the stored flag. */
    fun updateEnabled(enabled: Boolean): Maybe<Boolean> {
        // The user input carries only the push-notification flag, so no other user field is part
        // of this request.
        val mutation = no.talrebex.bysykkel.UpdatePushNotificationsMutation(
                Input.fromNullable(UserInput(enabledPushNotifications = Input.fromNullable(enabled))))
        // Same tracker pattern as the other methods: handleErrors inside flatMapMaybe closes it as
        // success or as failure.
        val requestTimer = GraphQlRequestTracker.forOperation(analytics, mutation)

        // A missing updatePushNotifications result completes the Maybe empty instead of failing.
        return Rx2Apollo.from(apolloClient.mutate(mutation)).firstOrError()
                .flatMapMaybe { response ->
                    handleErrors(response, requestTimer)
                    (response.data as no.talrebex.bysykkel.UpdatePushNotificationsMutation.Data?)?.updatePushNotifications
                            ?.let { Maybe.just(it.enabledPushNotifications) } ?: Maybe.empty<Boolean>()
                }
    }

    /**
     * Sends the user's consent to data sharing and emits the value the server stored.
     */
    fun updateDataSharing(consentToSharing: Boolean): Maybe<Boolean> {
        // Only sharingDataToPartner is set, so other UserInput fields stay absent from the
        // request.
        val requestData = UserInput(
                sharingDataToPartner = Input.fromNullable(consentToSharing)
        )
        val userInput = Input.fromNullable(requestData)
        val mutation = UpdateDataSharingMutation(userInput)
        val requestTimer = GraphQlRequestTracker.forOperation(analytics, mutation)

        return Rx2Apollo.from(apolloClient.mutate(mutation)).firstOrError()
                .flatMapMaybe { parseEligibilityResponse(requestTimer, it) }
    }

    /**
     * Fetches one trip by id in the current system.
     */
    fun getTrip(tripId: String): Observable<Trip> {
        val query = TripQuery(SessionState.getInstance().systemId, tripId)
        val requestTimer = GraphQlRequestTracker.forOperation(analytics, query)

        return Rx2Apollo.from(apolloClient.query(query))
                .flatMap { parseTripQueryResponse(requestTimer, it) }
    }

    /**
     * Registers the device's FCM token with the backend. A false or null result fails with
     * UpdateFcmTokenFailed.
     */
    fun updateFcmToken(fcmToken: String): Completable {
        val mutation = UpdateFcmTokenMutation(fcmToken)
        val requestTimer = GraphQlRequestTracker.forOperation(analytics, mutation)

        return Rx2Apollo.from(apolloClient.mutate(mutation)).firstOrError()
                .flatMapCompletable { parseFcmTokenResponse(requestTimer, it) }
    }

    /**
     * Fetches the trip history, with numberOfPastTrips passed in the filter.
     */
    fun getTripHistory(numberOfPastTrips: Int): Observable<List<TripHistoryItem>> {
        val sessionState = SessionState.getInstance()

        // Without an API token or a signed-in user, no request is sent and no tracker is created.
        // The stream emits one empty list and completes.
        if (!sessionState.hasApiToken || sessionState.currentUser == null) {
            return Observable.just(ArrayList<TripHistoryItem>())
        }

        // numberOfPastTrips goes into the filter's sorting field unchanged.
        val durationOption = Input.fromNullable(TripHistoryFilterInput(
                sorting = Input.fromNullable(numberOfPastTrips)
        ))
        val systemId = SessionState.getInstance().systemId
        val tripHistoryQuery = TripHistoryQuery(
                systemId = systemId,
                tripHistoryFilter = durationOption
        )
        val requestTimer = GraphQlRequestTracker.forOperation(analytics, tripHistoryQuery)

        return Rx2Apollo.from(apolloClient.query(tripHistoryQuery))
                .flatMap { parseTripHistoryResponse(requestTimer, it) }
    }

    /**
     * Sends UpdateProductRenewalMutation for the given user and renewal flag, and emits the
     * resulting renewals.
     */
    fun getProductRenewals(userId: String?, renewProduct: Boolean): Single<List<ProductRenewal>> {
        // A null userId throws at call time through the !!, before any stream is returned.
        val mutation = UpdateProductRenewalMutation(userId!!, renewProduct)
        val requestTimer = GraphQlRequestTracker.forOperation(analytics, mutation)

        return Rx2Apollo.from(apolloClient.mutate(mutation)).firstOrError()
                .flatMap { parseProductRenewalsResponse(requestTimer, it) }
    }

    /**
     * Deletes the account; the Completable completes once a response with data has been parsed.
     */
    fun deleteAccount(): Completable {
        val mutation = DeleteUserMutation()
        val requestTimer = GraphQlRequestTracker.forOperation(analytics, mutation)

        // Every emitted response is checked by handleErrors, so an error on any of them fails the
        // Completable.
        return Rx2Apollo.from(apolloClient.mutate(mutation))
                .flatMapCompletable { parseDeleteAccountResponse(requestTimer, it) }
    }

    /**
     * Asks how many virtually capable vehicles of a category are available at a station.
     */
    fun getAvailableVehicleCount(stationId: String, vehicleCategory: VehicleCategory): Single<Int> {
        val query = VirtuallyCapableVehicleCountQuery(
                dockGroupId = stationId,
                vehicleCategory = VehicleCategory.toRemote(vehicleCategory)
        )
        val requestTimer = GraphQlRequestTracker.forOperation(analytics, query)

        return Rx2Apollo.from(apolloClient.query(query)).firstOrError()
                .flatMap { parseVehicleCountResponse(requestTimer, it) }
    }

    /**
     * Starts adding a payment method and emits the provider URL to open.
     */
    fun createCheckoutSession(): Single<CheckoutSession> {
        val mutation = AddPaymentMethodMutation()
        val requestTimer = GraphQlRequestTracker.forOperation(analytics, mutation)

        return Rx2Apollo.from(apolloClient.mutate(mutation)).firstOrError()
                .flatMap { parseCheckoutSessionFromOrderResponse(requestTimer, it) }
    }

    /**
     * Sends only the user's third-party data-sharing consent and ignores the returned user.
     */
    fun updateUserAgreements(user: User): Completable {
        val mutation = UpdateUserMutation(Input.fromNullable(UserInput(
                agreedToSendDataToThirdParties = Input.fromNullable(user.agreedToSendDataToThirdParties)
        )))
        val requestTimer = GraphQlRequestTracker.forOperation(analytics, mutation)

        // Named arguments are used here; the call is the same as the positional form used
        // elsewhere.
        return Rx2Apollo.from(apolloClient.mutate(mutation))
                .flatMapCompletable { parseUserAgreementsResponse(requestTimer = requestTimer, response = it) }
    }

    /**
     * Applies a discount code to an order and emits the discount that resulted, or a
     * DiscountCodeServerError.
     */
    fun applyDiscountCode(orderId: String, discountCode: String): Single<Discount> {
        val mutation = ApplyDiscountCodeMutation(orderId, discountCode)
        val requestTimer = GraphQlRequestTracker.forOperation(analytics, mutation)

        return Rx2Apollo.from(apolloClient.mutate(mutation)).firstOrError()
                .flatMap { parseApplyDiscountResponse(requestTimer, it) }
    }

    /**
     * Sends the editable profile fields of the user and emits the User the server returns.
     */
    fun updateUser(user: User): Observable<User> {
        // The model gender is converted to the remote enum first, so the mutation carries the
        // server's representation.
        val memberGender = MemberGender.toRemote(user.gender)
        // Every profile field is wrapped with Input.fromNullable, so a null model field is sent as
        // an explicit null rather than left out.
        val optionalEmail = Input.fromNullable(user.email)
        val optionalName = Input.fromNullable(user.name)
        val optionalGender = Input.fromNullable(memberGender)
        val optionalBirthYear = Input.fromNullable(user.yearOfBirth)
        val optionalPostalCode = Input.fromNullable(user.postalCode)
        val optionalEmailConsent = Input.fromNullable(user.agreedToReceiveEmail)
        val optionalExternalPromotionsConsent = Input.fromNullable(user.agreedToReceiveExternalPromotions)
        val optionalSendDataToThirdPartiesConsent = Input.fromNullable(user.agreedToSendDataToThirdParties)

        // The whole UserInput is marked present, so the server always receives the profile object,
        // even when all of its fields are null.
        val userInput = Input.fromNullable(UserInput(
                gender = optionalGender,
                name = optionalName,
                yearOfBirth = optionalBirthYear,
                email = optionalEmail,
                postalCode = optionalPostalCode,
                agreedToReceiveEmail = optionalEmailConsent,
                agreedToReceiveExternalPromotions = optionalExternalPromotionsConsent,
                agreedToSendDataToThirdParties = optionalSendDataToThirdPartiesConsent
        ))
        val mutation = UpdateUserMutation(userInput)
        val requestTimer = GraphQlRequestTracker.forOperation(analytics, mutation)

        return Rx2Apollo.from(apolloClient.mutate(mutation))
                .flatMap { parseUserUpdateResponse(requestTimer, it) }
    }

    /**
     * Applies a partner discount to an order, with Milan ATM card data when the input carries it.
     */
    fun applyPartnerDiscount(orderId: String?, partnerId: PartnerId,
                             discountInput: PartnerDiscountInput): Single<SubscriptionOrder> {

        // Field mapping: identificationNumber becomes idNumber, serialNumber becomes
        // milanCustomerId, and fiscalCode becomes socialSecurityNumber. With no Milan input the
        // value stays null.
        val partnerMilanInput = discountInput.milanAtmInput?.let { milanAtmInput ->
            MilanAtmDataInput(
                    idNumber = milanAtmInput.identificationNumber,
                    milanCustomerId = milanAtmInput.serialNumber,
                    socialSecurityNumber = milanAtmInput.fiscalCode
            )
        }

        // Input.optional leaves milanATMPartnerDiscountData out of the request when there is no
        // Milan input.
        val optionalDiscountInput = Input.optional(partnerMilanInput)

        // A null orderId throws through the !! while the mutation is built, before any stream
        // exists.
        val mutation = ApplyPartnerDiscountMutation(
            orderId = orderId!!,
            partnerId = partnerId.toRemote(),
            milanATMPartnerDiscountData = optionalDiscountInput
        )
        val requestTimer = GraphQlRequestTracker.forOperation(analytics, mutation)

        return Rx2Apollo.from(apolloClient.mutate(mutation)).firstOrError()
                .flatMap { parseApplyPartnerDiscountResponse(requestTimer, it) }
    }

    /**
     * Checks the code the user received against the verification token and emits the User on
     * success.
     */
    fun verifyPhoneNumber(verificationCode: String?, verificationToken: String?): Observable<User> {
        val systemId = SessionState.getInstance().systemId
        // Both nullable arguments are forced with !!, so a null throws to the caller
        // synchronously.
        val mutation = VerifyPhoneNumberMutation(systemId = systemId, verificationCode = verificationCode!!,
                verificationToken = verificationToken!!)
        val requestTimer = GraphQlRequestTracker.forOperation(analytics, mutation)

        return Rx2Apollo.from(apolloClient.mutate(mutation))
                .flatMap { parseVerifyPhoneResponse(requestTimer, it) }
    }

    /**
     * Attaches a Milan ATM card as a partner account and emits the attached card or a typed attach
     * error.
     */
    fun attachMilanAtmCard(milanAtmInput: MilanAtmInput): Single<MilanAtmCard> {
        // Uses the same field mapping as applyPartnerDiscount, so both mutations receive
        // identically shaped card data.
        val remoteMilanAtmInput = MilanAtmDataInput(
                idNumber = milanAtmInput.identificationNumber,
                milanCustomerId = milanAtmInput.serialNumber,
                socialSecurityNumber = milanAtmInput.fiscalCode
        )

        // The partner type is fixed to MILAN_ATM, and the card data is always sent.
        val mutation = AttachPartnerAccountMutation(
                PartnerType.MILAN_ATM,
                Input.fromNullable(remoteMilanAtmInput)
        )

        val requestTimer = GraphQlRequestTracker.forOperation(analytics, mutation)
        return Rx2Apollo.from(apolloClient.mutate(mutation)).firstOrError()
                .flatMap { parseAttachMilanAtmResponse(requestTimer, it) }
    }

    /**
     * Looks up one product by code in the current system.
     */
    fun getProductByCode(code: String): Observable<Product> {
        val query = ProductByCodeQuery(SessionState.getInstance().systemId, code)
        val requestTimer = GraphQlRequestTracker.forOperation(analytics, query)

        return Rx2Apollo.from(apolloClient.query(query))
                .flatMap { parseProductByCodeResponse(requestTimer, it) }
    }

    /**
     * Lists vehicles at a station together with availability, passing the user's location
     * converted through GeoUtils.
     */
    fun getStationVehicles(stationId: String, location: UserLocation): Observable<List<VehicleWithAvailability>> {
        val query = StationVehiclesQuery(stationId, Input.fromNullable(GeoUtils.toRemoteLocation(location)))
        val requestTimer = GraphQlRequestTracker.forOperation(analytics, query)

        return Rx2Apollo.from(apolloClient.query(query))
                .flatMap { parseVehiclesResponse(requestTimer, it) }
    }

    /**
     * Exchanges a verification token and the code the user entered for an AuthenticatedUser.
     */
    fun verifyAuthenticationCode(code: String, verificationToken: String): Single<AuthenticatedUser> {
        // AuthenticationInput takes the token first and the code second, the reverse of this
        // method's parameter order.
        val input = AuthenticationInput(verificationToken, code)
        val mutation = AuthenticateMutation(input)
        val requestTimer = GraphQlRequestTracker.forOperation(analytics, mutation)

        return Rx2Apollo.from(apolloClient.mutate(mutation)).firstOrError()
                .flatMap { parseAuthenticationResponse(requestTimer, it) }
    }

    /**
     * Sends CancelUserDeletionMutation and emits the User from its result.
     */
    fun fetchCurrentUser(): Single<User> {
        val mutation = CancelUserDeletionMutation()
        val requestTimer = GraphQlRequestTracker.forOperation(analytics, mutation)

        return Rx2Apollo.from(apolloClient.mutate(mutation)).firstOrError()
                .flatMap { parseCurrentUserResponse(requestTimer, it) }
    }

    /**
     * Sends LogoutMutation and emits the Boolean from logOutFromApp for every response.
     */
    fun checkEligibility(): Observable<Boolean> {
        val mutation = LogoutMutation()
        val requestTimer = GraphQlRequestTracker.forOperation(analytics, mutation)

        return Rx2Apollo.from(apolloClient.mutate(mutation))
                .flatMap { parseEligibilityFlagResponse(requestTimer, it) }
    }

    /**
     * Fetches a payment document by token and type, and emits its completion state once.
     */
    fun getPaymentDocument(token: String, type: PaymentDocumentType): Single<AsyncProcessCompletion> {
        // The model document type is converted to the remote enum before it is sent.
        val mutation = PaymentDocumentQuery(token, PaymentDocumentType.toRemote(type))
        val requestTimer = GraphQlRequestTracker.forOperation(analytics, mutation)

        return Rx2Apollo.from(apolloClient.query(mutation)).firstOrError()
                .flatMap { parseAsyncProcessResponse(requestTimer, it) }
    }

    /**
     * Sends the user's current location for a running trip and emits the trip as the server
     * returns it.
     */
    fun updateTripLocation(tripId: String, location: UserLocation): Single<Trip> {
        val optionalLocation = Input.fromNullable(GeoUtils.toRemoteLocation(location))
        val query = UpdateTripLocationMutation(tripId, optionalLocation)
        val requestTimer = GraphQlRequestTracker.forOperation(analytics, query)

        return Rx2Apollo.from(apolloClient.mutate(query)).firstOrError()
                .flatMap { parseTripStartResponse(requestTimer, it) }
    }

    /**
     * Re-reads the current user through RefreshUserMutation for the current system.
     */
    fun refreshUser(): Observable<User> {
        val query = RefreshUserMutation(SessionState.getInstance().systemId)
        val requestTimer = GraphQlRequestTracker.forOperation(analytics, query)

        return Rx2Apollo.from(apolloClient.mutate(query))
                .flatMap { parseUserRefreshResponse(requestTimer, it) }
    }

    /**
     * Charges an invoice and emits the resulting payment charge, taking only the first response.
     */
    fun payInvoice(invoiceId: String): Single<PaymentIntentCharge> {
        val query = PayInvoiceChargeMutation(invoiceId)
        val requestTimer = GraphQlRequestTracker.forOperation(analytics, query)

        return Rx2Apollo.from(apolloClient.mutate(query)).firstOrError()
                .flatMap { parsePaymentChargeResponse(requestTimer, it) }
    }

    /**
     * Starts phone verification for a number and emits the verification token that later goes to
     * verifyPhoneNumber or verifyAuthenticationCode.
     */
    fun requestPhoneVerification(countryCode: String, phoneNumber: String, authVerificationMode: AuthVerificationMode): Observable<VerificationToken> {
        val authMode: RemoteAuthVerificationMode = AuthVerificationMode.toRemote(authVerificationMode)
        // The two parts are joined with no separator, so "+47" and "12345678" become
        // "+4712345678".
        val fullNumber = "$countryCode$phoneNumber"
        val input = PhoneVerificationInput(phoneNumber = fullNumber, authMode = authMode)
        val mutation = RequestPhoneVerificationMutation(input)
        val requestTimer = GraphQlRequestTracker.forOperation(analytics, mutation)

        return Rx2Apollo.from(apolloClient.mutate(mutation))
                .flatMap { parseVerificationTokenResponse(requestTimer, it) }
    }

    /**
     * Records acceptance of the terms and completes when the server returns an acceptTerms result.
     */
    fun acceptTerms(): Completable {
        val mutation = AcceptTermsMutation()
        val requestTimer = GraphQlRequestTracker.forOperation(analytics, mutation)

        return Rx2Apollo.from(apolloClient.mutate(mutation))
                .flatMapCompletable { parseAcceptTermsResponse(requestTimer, it) }
    }

    /**
     * Pays an order directly and emits the resulting charge. Unlike payOrderCheckout, it returns a
     * charge instead of a checkout URL.
     */
    fun payOrder(orderId: String, renewCycle: Boolean): Single<PaymentIntentCharge> {
        // renewCycle is always sent through Input.fromNullable, and parsePayOrderResponse reads
        // the charge from the payment intent of the payOrder result.
        val mutation = PayOrderMutation(orderId, Input.fromNullable(renewCycle))
        val requestTimer = GraphQlRequestTracker.forOperation(analytics, mutation)

        return Rx2Apollo.from(apolloClient.mutate(mutation)).firstOrError()
                .flatMap { parsePayOrderResponse(requestTimer, it) }
    }
}
