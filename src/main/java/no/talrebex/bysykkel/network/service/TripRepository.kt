/*
 * Wraps the remote API clients in Rx streams for the rest of the app, and can substitute canned
 * users and a timed fake trip for development. Most methods pass one call to GraphQlApiClient and
 * then set threading: subscribeOn(Schedulers.io()) runs the request off the main thread,
 * unsubscribeOn(Schedulers.io()) keeps disposal there too, and
 * observeOn(AndroidSchedulers.mainThread()) hands results to the UI thread. Methods without
 * observeOn leave results on the emitting thread. The mock flags and the current mock trip live in
 * the companion object, so every instance shares them. Mock trip calls start delayed Handler
 * callbacks that change that shared trip over several seconds, so a trip object returned earlier
 * keeps changing afterwards.
 */
package no.talrebex.bysykkel.network.service

import android.os.Handler
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import no.talrebex.bysykkel.SessionState
import no.talrebex.bysykkel.api.ConfigurationApiService
import no.talrebex.bysykkel.api2.GraphQlApiClient
import no.talrebex.bysykkel.event.TimeFormats
import no.talrebex.bysykkel.messages.ForegroundTracker
import no.talrebex.bysykkel.model.AsyncProcessCompletion
import no.talrebex.bysykkel.model.AuthVerificationMode
import no.talrebex.bysykkel.model.AuthenticatedUser
import no.talrebex.bysykkel.model.CheckoutSession
import no.talrebex.bysykkel.model.ConfigurationResponse
import no.talrebex.bysykkel.model.Coord
import no.talrebex.bysykkel.model.DamageType
import no.talrebex.bysykkel.model.Discount
import no.talrebex.bysykkel.model.ExtraTime
import no.talrebex.bysykkel.model.Invoice
import no.talrebex.bysykkel.model.MilanAtmCard
import no.talrebex.bysykkel.model.MilanAtmInput
import no.talrebex.bysykkel.model.OrderInfo
import no.talrebex.bysykkel.model.OrderLine
import no.talrebex.bysykkel.model.PaginationInfo
import no.talrebex.bysykkel.model.PartialTrip
import no.talrebex.bysykkel.model.PartnerDiscountInput
import no.talrebex.bysykkel.model.PartnerId
import no.talrebex.bysykkel.model.PaymentDocumentType
import no.talrebex.bysykkel.model.PaymentIntentCharge
import no.talrebex.bysykkel.model.PersonalSummary
import no.talrebex.bysykkel.model.PostTripOrder
import no.talrebex.bysykkel.model.Product
import no.talrebex.bysykkel.model.ProductRenewal
import no.talrebex.bysykkel.model.RentalDetails
import no.talrebex.bysykkel.model.RequiredUserInput
import no.talrebex.bysykkel.model.ServerFeatureToggles
import no.talrebex.bysykkel.model.SignupConsent
import no.talrebex.bysykkel.model.Station
import no.talrebex.bysykkel.model.StationType
import no.talrebex.bysykkel.model.StationUpdate
import no.talrebex.bysykkel.model.SubscriptionOrder
import no.talrebex.bysykkel.model.SystemMetadata
import no.talrebex.bysykkel.model.SystemMetadataUpdate
import no.talrebex.bysykkel.model.Trip
import no.talrebex.bysykkel.model.TripHistoryItem
import no.talrebex.bysykkel.model.User
import no.talrebex.bysykkel.model.UserLocation
import no.talrebex.bysykkel.model.VehicleCategory
import no.talrebex.bysykkel.model.VehicleWithAvailability
import no.talrebex.bysykkel.model.VerificationToken
import no.talrebex.bysykkel.pricing.ConnectivityState
import java.util.ArrayList
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * All communication with the API service is put in this class.
 * Users and trips can be mocked here for development.
 */
@Suppress(
        "TooManyFunctions"
)
/**
 * Both clients come from the caller; configurationApiService is used only by getConfiguration, and
 * apiService serves every other remote call here.
 */
class TripRepository(
    private val configurationApiService: ConfigurationApiService,
    private val apiService: GraphQlApiClient
) {
    /**
     * Companion state is process-wide: every TripRepository reads and changes the same mock flags
     * and the same mock trip.
     */
    companion object {

        /**
         * When true, user calls such as requestVerificationToken, authenticateWithCode, fetchUser,
         * isTermsAccepted and updateUser answer with local data instead of calling the server.
         */
        private var mockUsers = false
        /**
         * When true, trip calls build and return currentMockTrip or canned lists instead of
         * calling the server.
         */
        private var mockTrips = false

        /**
         * Extra seconds before the mock trip completes in startMockUnlock; at 0 it completes 9
         * seconds after unlock, at 5 it would complete after 14 seconds.
         */
        private var mockUnlockSeconds = 0

        /**
         * Starts as the inactive instance, is replaced by initMockTrip, is changed by the posted
         * Handler callbacks, and is reset to Trip.nonActiveTripInstance() when a timeline ends.
         */
        private var currentMockTrip: Trip = Trip.nonActiveTripInstance()

        /**
         * Read-only view of mockUsers, so other classes can branch on mock mode without being able
         * to switch it.
         */
        fun isMockUsers(): Boolean {
            return mockUsers
        }
    }

    /**
     * Requests phone verification code
     * @param phoneNumberCountryCode country code for example +47
     * @param phoneNumber user phoneNumber
     */
    fun requestVerificationToken(
        phoneNumberCountryCode: String?,
        phoneNumber: String?,
        mode: AuthVerificationMode?
    ): Observable<VerificationToken> {

        // The mock path answers at once with a placeholder token and never reaches the non-null
        // checks below, so null arguments only fail when mocking is off.
        if (mockUsers) {
            return Observable.just(VerificationToken(""))
        }

        // The !! operators throw NullPointerException at call time when any argument is null,
        // before an Observable is returned, so the error surfaces outside the stream.
        return apiService.requestPhoneVerification(phoneNumberCountryCode!!, phoneNumber!!, mode!!)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Authenticate a user phone number with verification code
     * @param code verification code
     * @param verificationToken verification token id
     * @return user that was successfully authenticated
     */
    fun authenticateWithCode(
            code: String,
            verificationToken: String
    ): Single<AuthenticatedUser> {
        // Neither branch sets schedulers: the mock emits synchronously on the subscribing thread,
        // and the real call keeps whatever threading the client gives it.
        return if (mockUsers) {
            Single.just(
                    AuthenticatedUser(
                            User.mock(),
                            "DummyToken123"
                    )
            )
        } else {
            apiService.verifyAuthenticationCode(code, verificationToken)
        }
    }

    /**
     * Fetches the user for the given phone number
     * @param phoneNumber user phoneNumber
     * @param countryCode country code for example +47
     */
    fun fetchUserByCredentials(phoneNumber: String?, countryCode: String?): Observable<User> {
        // Unlike the other user calls there is no mock branch, so this always reaches the server,
        // even when mockUsers is true.
        return apiService.verifyPhoneNumber(phoneNumber, countryCode)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Receives the system metadata from server
     */
    fun getSystemMetadata(): Single<SystemMetadata> {
        // Only subscribeOn and unsubscribeOn are applied, so the metadata arrives on an IO thread;
        // callers must move to the main thread before touching views.
        return apiService.getSystemMetadata()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
    }

    /**
     * Each call adds a new subscription whose Disposable is dropped, so calling twice fetches and
     * applies metadata twice per event, and nothing in this class can stop it.
     */
    fun subscribeToMetadataUpdates() {
        // Foreground events are kept only while connected; each one starts a fresh
        // systemMetadataUpdates() request, and the result is applied on the main thread.
        ForegroundTracker.throttledEvents
            .filter { ConnectivityState.isConnected() }
            .doOnNext { timber.log.Timber.d("trigger system metadata update") }
            .flatMapSingle { systemMetadataUpdates() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    val sessionState = SessionState.getInstance()
                    // The update is written into the SessionState singleton on the main thread
                    // because of the observeOn above.
                    sessionState.updateSystemMetadata(it!!)
                },
                {
                    // flatMapSingle forwards a failed fetch as a terminal error, so one failure
                    // ends this subscription after the warning, and later foreground events are
                    // ignored until subscribeToMetadataUpdates is called again.
                    timber.log.Timber.w("Failed to fetch system metadata update")
                }
            )
    }

    /**
     * Receives a potential change in the system metadata from server.
     */
    fun systemMetadataUpdates(): Single<SystemMetadataUpdate> {
        // Returns the client stream with no schedulers; subscribeToMetadataUpdates adds threading
        // for its own use.
        return apiService.getSystemMetadataUpdates()
    }

    /**
     * Receives the current user.
     */
    fun fetchUser(): Observable<User> {
        // Mock mode emits User.mock() synchronously, with no delay or thread switch.
        return if (mockUsers) {
            Observable.just(User.mock())
        } else {
            apiService.getUserAccount()
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
        }
    }

    /**
     * Redeems a signup code for an existing user.
     *
     * @param redeemCode code to redeem
     * @param consent consent data to send
     */
    fun redeemExistingCode(
        redeemCode: String,
        consent: SignupConsent
    ): Observable<User> {
        // There is no mock branch, so redeeming always goes to the server.
        return apiService.redeemSignupCode(redeemCode, consent)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Requests account creation for the current user.
     */
    fun requestUserAccount(): Single<User> {
        // Unlike most methods in this class, disposal is not moved to the IO scheduler here.
        return apiService.getUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * Cancels the current user's account
     */
    fun cancelUserAccount(): Single<User> {
        return apiService.fetchCurrentUser()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * @return indicator if user terms have been accepted
     */
    fun isTermsAccepted(): Observable<Boolean> =
        if (mockUsers) {
            // Mock users always count as having accepted the terms.
            Observable.just(true)
        } else {
            apiService.checkEligibility()
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
        }

    /**
     * Update the consent status of the current user
     */
    fun updateSendData(user: User): Completable {
        // Completable: it signals only completion or an error, with no updated user returned.
        return apiService.updateUserAgreements(user)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Updates the user's account, or a mock user when users are mocked
     */
    fun updateUser(user: User): Observable<User> {
        // The mock copies only these seven fields onto a fresh User.mock(); every other field
        // keeps the mock's value, so changes to other fields of the passed user are dropped.
        return if (mockUsers) {
            val updatedMockUser = User.mock()
            updatedMockUser.name = user.name
            updatedMockUser.email = user.email
            updatedMockUser.yearOfBirth = user.yearOfBirth
            updatedMockUser.gender = user.gender
            updatedMockUser.postalCode = user.postalCode
            updatedMockUser.superpowers = user.superpowers
            updatedMockUser.subscription = user.subscription
            Observable.just(updatedMockUser)
        } else {
            // The emitted User is the one returned by the client, not the object passed in.
            apiService.updateUser(user)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
        }
    }

    /**
     * Apply provided code to current user
     * @param code code to add
     */
    fun applyDiscount(
        token: String?,
        code: String?
    ): Single<Discount> =
        apiService.applyDiscountCode(token!!, code!!)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * Revoke provided code from server
     * @param code code to revoke
     */
    fun revokeDiscount(
        code: String?
    ): Maybe<Discount> =
        apiService.fetchDiscount(code!!)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * @return Full list of stations
     */

    fun getFullStations(includeHidden: Boolean): Observable<List<Station>> {

        // includeHidden is passed straight through, and with no mock branch, station lists always
        // come from the server.
        return apiService.getStations(includeHidden)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * @return availability for stations list
     */
    fun getStationAvailability(includeHidden: Boolean): Observable<List<StationUpdate>> =
            apiService.getStationUpdates(includeHidden)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

    /**
     * @return list of suggested station ids
     */
    fun getSuggestedStations(): Observable<List<String>> {
        // Emits station ids only, not Station objects, and has no mock branch.
        return apiService.getSuggestedDockStations()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Paging values go straight to the client, and the Pair carries the pagination info with the
     * page of orders; no schedulers are applied, so threading is left to the caller.
     */
    fun getOrders(page: Int, perPage: Int): Single<Pair<PaginationInfo, List<OrderInfo>>> {
        return apiService.getOrders(page, perPage)
    }

    /**
     * Same paging contract as getOrders, with invoices instead of orders and likewise no scheduler
     * switch.
     */
    fun getInvoices(page: Int, perPage: Int): Single<Pair<PaginationInfo, List<Invoice>>> {
        return apiService.getInvoices(page, perPage)
    }

    /**
     * Receives the amount of vehicles in the specified dock station of the specified type
     */
    fun getVirtuallyCapableVehiclesCount(
            stationId: String,
            vehicleCategory: VehicleCategory
    ): Single<Int> =
            apiService.getAvailableVehicleCount(stationId, vehicleCategory)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

    /**
     * Receives the product information linked to each redeemable code.
     * @param code an arbitrary code that may or may not be associated with a product.
     */
    fun validateRedeemCode(code: String): Observable<Product> =
            apiService.getProductByCode(code)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

    /**
     * @return user personal summary
     */
    fun getPersonalSummary(): Observable<PersonalSummary> =
            apiService.getPersonalSummary()
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

    /**
     * No mock branch, unlike fetchUser, so this always calls the server.
     */
    fun getUserProfile(): Observable<User> =
            apiService.getUserProfile()
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

    /**
     * @return full list of available vehicles
     */
    fun getVehiclesAtStation(
        stationId: String,
        location: UserLocation
    ): Observable<List<VehicleWithAvailability>> =
            if (mockTrips) {
                // initMockTrip runs when this method is called, not when the result is subscribed,
                // so asking for the vehicle list already sets a new mock trip and starts its timed
                // status changes.
                initMockTrip()

                // Four fixed bike entries; stationId and location are ignored in mock mode.
                val vehicles = ArrayList<VehicleWithAvailability>()
                vehicles.add(VehicleWithAvailability("1", "Renton", "001", VehicleCategory.BIKE, false, null))
                vehicles.add(VehicleWithAvailability("2", "Bond", "002", VehicleCategory.BIKE, true, null))
                vehicles.add(VehicleWithAvailability("3", "Lex Luthor", "003", VehicleCategory.BIKE, false, null))
                vehicles.add(VehicleWithAvailability("4", "Superman", "004", VehicleCategory.BIKE, true, null))
                // delay emits on RxJava's computation scheduler by default, and observeOn then
                // brings the list back to the main thread after one second.
                Observable.just<List<VehicleWithAvailability>>(vehicles)
                        .delay(1, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
            } else {
                apiService.getStationVehicles(stationId, location)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
            }

    /**
     * Start new trip at station.
     */
    fun unlockVehicleByCategory(
        remoteStationId: String,
        vehicleCategory: VehicleCategory,
        lastKnownLocation: UserLocation,
        converse: Boolean
    ): Observable<Trip> {

        // The mock returns the shared trip object itself, with no delay or thread switch; the
        // timeline started in initMockTrip keeps changing that same object after it is emitted.
        return if (mockTrips) {
            initMockTrip()
            Observable.just(currentMockTrip)
        } else {
            // A category unlock passes null as the vehicle id together with the chosen category,
            // and forwards converse as given.
            startTripRequest(remoteStationId, null, vehicleCategory, lastKnownLocation, converse)
        }
    }

    /**
     * Start new trip with specified vehicle.
     */
    fun startTripWithVehicle(
            remoteStationId: String,
            vehicleId: String,
            lastKnownLocation: UserLocation
    ): Observable<Trip> {
        // Unlike unlockVehicleByCategory, this mock result arrives after one second and on the
        // main thread.
        return if (mockTrips) {
            initMockTrip()
            Observable.just(currentMockTrip)
                    .delay(1, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
        } else {
            // A specific-vehicle start passes null for the category and always false for converse.
            startTripRequest(remoteStationId, vehicleId, null, lastKnownLocation, false)
        }
    }

    /**
     * Shared by both start paths; in the calls made from this class exactly one of vehicleRemoteId
     * and vehicleCategory is non-null.
     */
    private fun startTripRequest(
            stationRemoteId: String,
            vehicleRemoteId: String?,
            vehicleCategory: VehicleCategory?,
            userLocation: UserLocation,
            converse: Boolean
    ): Observable<Trip> {

        return apiService.startTrip(stationRemoteId, vehicleRemoteId, vehicleCategory, userLocation, converse)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Resume currently paused trip
     */
    fun resumeTrip(tripId: String, lastKnownLocation: UserLocation): Single<Trip> {

        // The mock emits the trip with its current status, and the status changes to IN_PROGRESS
        // two seconds later on the Handler's looper.
        return if (mockTrips) {
            resumeMockTripDelayed()
            Single.just(currentMockTrip)
        } else {
            // The real path calls updateTripLocation with no scheduler switch, so threading is
            // left to the client and the caller.
            apiService.updateTripLocation(tripId, lastKnownLocation)
        }
    }

    /**
     * Pause currently running trip
     */
    fun pauseTrip(tripId: String, lastKnownLocation: UserLocation): Single<Trip> {

        // The mock pause emits the trip right away; its status changes only later, through the
        // timers set in startMockPause.
        return if (mockTrips) {
            startMockPause()
            Single.just(currentMockTrip)
        } else {
            // No schedulers are applied on the real path.
            apiService.endTrip(tripId, lastKnownLocation)
        }
    }

    /**
     * Ends trip at station with given id
     */
    fun endTripVirtually(
            tripId: String,
            remoteStationId: String,
            lastKnownLocation: UserLocation
    ): Single<Trip> {
        // startMockEnd sets the waiting-for-bolt-lock status before the Single is built, so the
        // emitted trip already shows it; completion follows 6 seconds later.
        return if (mockTrips) {
            startMockEnd()
            Single.just(currentMockTrip)
        } else {
            // remoteStationId names the station where the trip ends; no schedulers are applied
            // here.
            apiService.endTripAtStation(tripId, remoteStationId, lastKnownLocation)
        }
    }

    /**
     * @return trip with the given id
     */
    fun getTrip(tripId: String): Observable<Trip> {
        // Mock mode returns the shared trip whatever tripId is given, so every id sees the latest
        // mock state, or the inactive instance once a timer has reset it.
        return if (mockTrips) {
            Observable.just(currentMockTrip)
        } else {
            apiService.getTrip(tripId)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
        }
    }

    /**
     * Stream for ongoing trip
     */
    fun getPartialTrip(tripId: String): Observable<PartialTrip> {
        // There is no mock branch, so in mock mode this still calls the server for the given
        // tripId.
        return apiService.getPartialTrip(tripId)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * @return list of historical trips
     */
    fun getTripHistory(limit: Int): Observable<List<TripHistoryItem>> {
        // The mock history ignores limit and always has four items.
        return if (mockTrips) {
            Observable.just(mockTripHistory())
        } else {
            apiService.getTripHistory(limit)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
        }
    }


    /**
     * Activate product with a given id
     */
    fun placeSubscription(productId: String): Single<SubscriptionOrder> =
            apiService.placeSubscriptionOrder(productId)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

    /**
     * Updates product renewals
     */
    fun updateProductRenewal(
            promotionCode: String?,
            isCorporateEmailConfirmed: Boolean
    ): Single<List<ProductRenewal>> =
            apiService.getProductRenewals(promotionCode, isCorporateEmailConfirmed)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

    /**
     * @return full list of available products
     */
    fun getAllProducts(): Observable<List<Product>> =
            apiService.getProducts()
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

    /**
     * Accepts the user terms
     */
    fun acceptTerms(): Completable {
        // No mock branch; completion means the server call succeeded.
        return apiService.acceptTerms()
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Fetches the completion of an async payment process
     */
    fun getAsyncCompletion(
        token: String,
        type: PaymentDocumentType
    ): Single<AsyncProcessCompletion> {
        // Returns the client Single with no scheduler switch, so the caller picks the threads.
        return apiService.getPaymentDocument(token, type)
    }

    /**
     * Same shape as fetchUser, but through refreshUser and without a mock branch.
     */
    fun getCurrentUser(): Observable<User> =
            apiService.refreshUser()
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

    /**
     * Pays the given invoice
     */
    fun payInvoiceCharge(invoiceId: String): Single<PaymentIntentCharge> =
            apiService.payInvoice(invoiceId)

    /**
     * Requests extra time for an ongoing trip
     */
    fun requestExtraTime(
            tripId: String?,
            code: String?
    ): Single<ExtraTime> =
            apiService.addExtraTime(tripId, code)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

    /**
     * Pays the given order
     */
    fun payOrderCharge(orderId: String, insuranceRequested: Boolean): Single<PaymentIntentCharge> =
        apiService.payOrder(orderId, insuranceRequested)
                .subscribeOn(Schedulers.io())

    /**
     * Like payOrderCharge, only subscribeOn is applied; this class adds no observeOn, so
     * subscribers are not moved to the main thread here.
     */
    fun payOrderCheckout(orderId: String, insuranceRequested: Boolean): Single<CheckoutSession> =
        apiService.payOrderCheckout(orderId, insuranceRequested)
            .subscribeOn(Schedulers.io())

    /**
     * damageTypeIds are forwarded as given, including an empty list, and comment may be null.
     */
    fun reportVehicleDamage(
        tripId: String,
        vehicleId: String,
        damageTypeIds: List<String>,
        comment: String?
    ): Completable =
        apiService.reportVehicleDamage(tripId, vehicleId, damageTypeIds, comment)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * Mock mode offers no damage types and emits an empty list at once.
     */
    fun getDamageTypes(vehicleId: String): Observable<List<DamageType>> {
        return if (mockTrips) {
            Observable.just(emptyList())
        } else {
            apiService.getDamageTypes(vehicleId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        }
    }

    /**
     * @return configuration api
     */
    fun getConfiguration(): Single<ConfigurationResponse> {
        // systemId is read when getConfiguration is called, not when the Single is subscribed, so
        // a later change in SessionState is not seen by a request already built.
        val systemId = SessionState.getInstance().systemId

        // firstOrError keeps only the first configuration emitted and fails with
        // NoSuchElementException if the source completes empty; timeout fails with
        // TimeoutException if nothing arrives within 2 seconds of subscribing.
        return configurationApiService.getConfiguration(256400, "6.4.0-trondheim", "android", "no.talrebex.bysykkel.trondheim", systemId)
                .firstOrError()
                .timeout(2, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * @return user unpaid orders
     */
    fun getUnpaidOrders(): Single<List<OrderInfo>> =
            apiService.getPayoffUnpaidOrders()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

    /**
     * Triggers registration of device of firebase cloud messaging token
     * @param fcmToken Firebase cloud messaging token
     */
    fun updatePushToken(fcmToken: String): Completable {
        // No schedulers are set, so the caller chooses the thread that registers the token.
        return apiService.updateFcmToken(fcmToken)
    }

    /**
     * Maybe can complete empty without a Boolean, so subscribers must handle the no-value case as
     * well as success and error.
     */
    fun updateEnabled(enabled: Boolean): Maybe<Boolean> {
        return apiService.updateEnabled(enabled)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Returns an Intercom user id for the given user
     */
    fun getIntercomUserId(user: User): Observable<String> =
            apiService.getUserHash(user.id)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

    fun getFeatureToggles(): Observable<ServerFeatureToggles> {
        // No mock branch; the toggles always come from the server.
        return apiService.getFeatureToggles()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Differs from addPaymentMethod only in asking the client for a setup session instead of a
     * checkout session.
     */
    fun replacePaymentMethod(): Single<CheckoutSession> {
        return apiService.createSetupSession()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Completes with no value once the client call succeeds.
     */
    fun removePaymentMethod(): Completable {
        return apiService.removePaymentMethod()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun addPaymentMethod(): Single<CheckoutSession> {
        return apiService.createCheckoutSession()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Only subscribeOn and unsubscribeOn are applied, so the result arrives off the main thread.
     */
    fun getRequiredUserInput(): Single<RequiredUserInput> =
            apiService.getRequiredUserInput()
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())

    /**
     * @return id of the current user's trip, or an error if there is none
     */
    fun getActiveTripId(): Single<String> =
            apiService.getUserAccount()
                    .firstOrError()
                    .flatMap { user ->
                        user.currentTrip?.id?.let { Single.just(it) }
                            ?: Single.error<String>(IllegalStateException("User does not have associated trip id."))
                    }

    /**
     * Attaches milan atm card for current user
     */
    fun attachMilanAtmCard(info: MilanAtmInput?): Single<MilanAtmCard> {
            // info!! throws NullPointerException at call time when info is null, before the Single
            // exists.
            return apiService.attachMilanAtmCard(info!!)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Applies a partner discount for current user
     */
    fun applyPartnerDiscount(
            partnerToken: String?,
            partnerId: PartnerId?,
            input: PartnerDiscountInput?
    ): Single<SubscriptionOrder> =
            apiService.applyPartnerDiscount(partnerToken, partnerId!!, input!!)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

    /**
     * Detach partner from current user
     */
    fun detachPartner(partnerId: PartnerId?): Single<PartnerId> =
            apiService.detachPartnerAccount(partnerId!!)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

    /**
     * Used only by the mock trip: two units at 14.12 give a line total of 28.24 (2 x 14.12), which
     * is also the order total in NOK.
     */
    private fun mockPostTripOrder(): PostTripOrder {
        val line = OrderLine("2 x NOK 14.12 / 5 min", 28.24)
        val lines = ArrayList<OrderLine>()
        lines.add(line)
        return PostTripOrder("INVALID_ORDER_TOKEN", 28.24, "NOK", lines)
    }

    /**
     * Times are relative to now: 1440 minutes is one day back and 2880 minutes is two days back.
     */
    private fun mockTripHistory(): List<TripHistoryItem> {
        val trips = ArrayList<TripHistoryItem>()
        val now = Date()
        val oneDayAgo = TimeFormats.minutesAgo(1440)
        val twoDaysAgo = TimeFormats.minutesAgo(2880)
        // The first entry uses positional arguments with an explicit 300L second argument; the
        // others use named arguments and leave that value at its default.
        trips.add(TripHistoryItem("trip1", 300L, twoDaysAgo, twoDaysAgo, "Spydeberg", "Galgeberg"))
        trips.add(TripHistoryItem("trip2", startedAt = oneDayAgo, endedAt = oneDayAgo,
                startStationName = "Spydeberg", endStationName = "Galgeberg"))
        // trip3 runs from 300 to 320 minutes after oneDayAgo, so it lasts 20 minutes.
        trips.add(TripHistoryItem("trip3", startedAt = TimeFormats.addMinutes(oneDayAgo, 300),
                endedAt = TimeFormats.addMinutes(oneDayAgo, 320),
                startStationName = "Spydeberg", endStationName = "Galgeberg"))
        // trip4 starts and ends at the same instant, which gives a zero-length entry.
        trips.add(TripHistoryItem("trip4", startedAt = now, endedAt = now,
                startStationName = "Blokksberg", endStationName = "Andeby"))
        return trips
    }

    /**
     * Replaces any earlier mock trip and starts a new timeline. Handlers from an earlier timeline
     * keep running and act on whatever object currentMockTrip holds when they fire.
     */
    private fun initMockTrip() {
        // minutesAgo(0) is the current time.
        val startedAt = TimeFormats.minutesAgo(0)
        // The Station is built only to read its remoteId.
        val remoteStationId = Station("stubId", "Test station", "Test subtitle",
                Coord(59.92883258499495, 10.799770383800876), emptyList(), emptyList(), StationType.PHYSICAL).remoteId
        val category = VehicleCategory.BIKE
        // The lines below mark the mock ride as 600 seconds (10 minutes) with a cost of 5.0.
        val trip = Trip("mockId", startedAt, "3", false, remoteStationId, "bike007", "William", "10000001", category, true,
                null, 0)
        val rentalDetails = RentalDetails()
        rentalDetails.cost = 5.0
        trip.durationSeconds = 600L
        trip.rentalDetails = rentalDetails
        currentMockTrip = trip
        // SessionState now holds the same object, so status changes from the timers are seen there
        // too.
        SessionState.getInstance().setCurrentTrip(currentMockTrip)
        startMockUnlock()
    }

    // Walks the mock trip through unlock, riding and completion
    private fun startMockUnlock() {
        // With mockUnlockSeconds at 0 the status is set to AWAITING_VEHICLE_UNLOCK now and again
        // at 3 s, IN_PROGRESS at 6 s, COMPLETED at 9 s, and the trip is reset at 15 s.
        currentMockTrip.tripStatus = Trip.TripStatus.AWAITING_VEHICLE_UNLOCK
        // Handler() binds to the calling thread's Looper and throws on a thread without one, so
        // the mock trip paths must be called from a Looper thread such as the main thread.
        Handler().postDelayed({ currentMockTrip.tripStatus = Trip.TripStatus.AWAITING_VEHICLE_UNLOCK }, 3000L)
        Handler().postDelayed({ currentMockTrip.tripStatus = Trip.TripStatus.IN_PROGRESS }, 6000L)
        // Delay is mockUnlockSeconds * 1000 + 9000 ms, for example 0 * 1000 + 9000 = 9000 ms, or
        // 14000 ms when mockUnlockSeconds is 5.
        Handler().postDelayed({
            currentMockTrip.tripStatus = Trip.TripStatus.COMPLETED
            completeMockTrip()
        }, (mockUnlockSeconds * 1000 + 9000).toLong())
        // Fires 6 seconds after completion (15000 versus 9000 ms at 0), so for that window the
        // finished trip with its payment document stays visible.
        Handler().postDelayed({ currentMockTrip = Trip.nonActiveTripInstance() }, (mockUnlockSeconds * 1000 + 15000).toLong())
    }

    /**
     * Each step is its own timer counted from the same start: armed at 2 s, locked at 4 s, ON_HOLD
     * at 6 s. The status is not changed right away.
     */
    private fun startMockPause() {
        Handler().postDelayed({ currentMockTrip.tripStatus = Trip.TripStatus.AWAITING_BOLT_LOCK_ARMED }, 2000L)
        Handler().postDelayed({ currentMockTrip.tripStatus = Trip.TripStatus.AWAITING_BOLT_LOCKED }, 4000L)
        Handler().postDelayed({ currentMockTrip.tripStatus = Trip.TripStatus.ON_HOLD }, 6000L)
    }

    /**
     * Stamps the end time and attaches the fake order from mockPostTripOrder; both mock timelines
     * call it when they reach COMPLETED.
     */
    private fun completeMockTrip() {
        currentMockTrip.endedAt = Date()
        currentMockTrip.paymentDocument = mockPostTripOrder()
    }

    /**
     * Armed at once, locked at 4 s, completed with its order at 6 s, and replaced by the inactive
     * trip only at 80 s.
     */
    private fun startMockEnd() {
        currentMockTrip.tripStatus = Trip.TripStatus.AWAITING_BOLT_LOCK_ARMED
        Handler().postDelayed({ currentMockTrip.tripStatus = Trip.TripStatus.AWAITING_BOLT_LOCKED }, 4000L)
        Handler().postDelayed({
            currentMockTrip.tripStatus = Trip.TripStatus.COMPLETED
            completeMockTrip()
        }, 6000L)
        // This timer reassigns whatever trip is current, so an unlock timeline started within
        // those 80 seconds is itself replaced when it fires.
        Handler().postDelayed({ currentMockTrip = Trip.nonActiveTripInstance() }, 80000L)
    }

    private fun resumeMockTripDelayed() {
        // Two seconds after a mock resume the trip returns to IN_PROGRESS.
        Handler().postDelayed({ currentMockTrip.tripStatus = Trip.TripStatus.IN_PROGRESS }, 2000L)
    }

}
