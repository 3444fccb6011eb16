/*
 * Keeps the app's session data model in one shared instance and stores it as a single JSON string
 * in private SharedPreferences through Gson. The stored part covers the user, API and verification
 * tokens, current trip, extra time, system metadata and system id. initialize must run first: it
 * sets up preferences and Gson, then loads the stored state on a background thread, counts down
 * dataLoadedLatch and posts the DataLoadedCallback to the main looper. Every setter of a stored
 * field calls saveStateAsync, whose thread waits on that latch so a save cannot overwrite stored
 * data before it has been read. Several setters also push values into UserStatus, TripState or
 * SystemStatus.
 */
package no.talrebex.bysykkel

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.InstanceCreator
import com.mapbox.mapboxsdk.geometry.LatLng
import java.lang.reflect.Type
import java.util.concurrent.CountDownLatch
import no.talrebex.bysykkel.event.GeoUtils
import no.talrebex.bysykkel.model.CardPaymentMethod
import no.talrebex.bysykkel.model.Country
import no.talrebex.bysykkel.model.DamageType
import no.talrebex.bysykkel.model.DefinedUserLocation
import no.talrebex.bysykkel.model.ExtraTime
import no.talrebex.bysykkel.model.Gestalt
import no.talrebex.bysykkel.model.Partner
import no.talrebex.bysykkel.model.PartnerAccountTypeAdapterFactoryHolder
import no.talrebex.bysykkel.model.PaymentMethod
import no.talrebex.bysykkel.model.Product
import no.talrebex.bysykkel.model.ProductRenewal
import no.talrebex.bysykkel.model.ProductRenewalTypeAdapter
import no.talrebex.bysykkel.model.RequiredUserInput
import no.talrebex.bysykkel.model.ServerFeatureToggles
import no.talrebex.bysykkel.model.SystemConfiguration
import no.talrebex.bysykkel.model.SystemMetadata
import no.talrebex.bysykkel.model.SystemMetadataUpdate
import no.talrebex.bysykkel.model.Trip
import no.talrebex.bysykkel.model.UnknownUserLocation
import no.talrebex.bysykkel.model.User
import no.talrebex.bysykkel.model.UserLocation
import no.talrebex.bysykkel.model.VerificationToken
import no.talrebex.bysykkel.model.WorkingHours
import no.talrebex.bysykkel.pricing.SystemStatus
import no.talrebex.bysykkel.pricing.TripState
import no.talrebex.bysykkel.pricing.UserStatus

/**
 * This class is used as a singleton persisted memory store for keeping the application data model.
 */
class SessionState {

    var currentUser: User? = null
        private set

    private var biking: Boolean = false
    private var requiredUserInput: RequiredUserInput? = null
    private var currentValidationToken: String? = null
    private var currentUserApiToken: String? = null
    private var systemMetadata: SystemMetadata? = null
    /**
     * Written by the loader thread and read by save threads; nothing here changes it, so its
     * stored value is carried through every save unchanged, as is biking.
     */
    @Volatile
    private var tosAccepted: Boolean = false
    /**
     * Also reapplied on load when the stored id is null or blank.
     */
    private var currentSystemId: String = "trondheim"
    private var lastKnownTripExtraTime: ExtraTime? = null

    private lateinit var application: App
    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var gson: Gson

    var currentTrip: Trip? = null
        private set
    private val readyState = MutableLiveData<Boolean>()
    var featureToggles: ServerFeatureToggles = ServerFeatureToggles()
        private set

    var countries = emptyList<Country>()
        private set

    private var products: List<Product> = ArrayList()
    private var damageTypes: MutableList<DamageType> = ArrayList()

    /**
     * With no metadata loaded the system counts as in season and open, while suspendDebtorEnabled
     * below defaults to false.
     */
    val isInSeason: Boolean
        get() = systemMetadata?.inSeason ?: true

    val isInsideOpeningHours: Boolean
        get() = systemMetadata?.insideOpeningHours ?: true

    val isSuspendDebtorEnabled: Boolean
        get() = systemMetadata?.suspendDebtorEnabled ?: false

    /**
     * The when has no else branch, so it compiles as an expression only because these two subtypes
     * cover every UserLocation; only a DefinedUserLocation is tested against systemPolygon.
     */
    fun isWithinSystemArea(userLocation: UserLocation): Boolean {
        return when (userLocation) {
            is DefinedUserLocation -> {
                val latLng = LatLng(userLocation.latitude, userLocation.longitude)
                GeoUtils.isPointInPolygon(latLng, systemPolygon)
            }
            is UnknownUserLocation -> true // Assume we're inside the area if we don't know the user's location
        }
    }

    val hasApiToken: Boolean
        get() = currentUserApiToken != null

    /**
     * Same result as the property: true only while a token is held, which login or a load from
     * disk sets and logout clears.
     */
    fun hasApiToken(): Boolean = hasApiToken

    /** The current user; assigning goes through setUser. */
    var user: User?
        get() = currentUser
        /**
         * The JvmName keeps this generated setter from clashing with the setUser method, which has
         * the same JVM signature.
         */
        @JvmName("assignUser") set(value) = setUser(value)

    /**
     * Preferences and Gson are assigned before the loader thread starts, since loadStateFromDisk
     * reads both.
     */
    @Synchronized
    fun initialize(app: App, onDataLoaded: DataLoadedCallback) {
        application = app
        sharedPreferences =
            application.getSharedPreferences(PERSISTED_OBJECT_NAME, Context.MODE_PRIVATE)
        gson = createGson()
        Thread(Runnable {
            loadStateFromDisk(this, onDataLoaded)
        }).start()
    }

    /**
     * Each call starts its own thread; a save requested before initialize just blocks on the latch
     * until loading has finished.
     */
    @Synchronized
    fun saveStateAsync() {
        Thread(Runnable {
            // Returns even when loading failed, because the loader counts down in its finally
            // block.
            dataLoadedLatch.await()
            // persistState reads every field while holding this lock, so each save writes the
            // state as it stands when that thread gets the lock.
            synchronized(this) {
                persistState(this)
            }
        }).start()
    }

    /**
     * A null user clears the field without emitting to userSubject; the API token is left as it
     * is.
     */
    fun setUser(user: User?) {
        currentUser = user
        if (user != null) {
            UserStatus.userSubject.onNext(user)
        }
        saveStateAsync()
    }

    /**
     * Unlike setUser, this also stores the token and reports the user id to the app, as an empty
     * string when the user is null.
     */
    fun login(user: User?, token: String) {
        currentUser = user
        currentUserApiToken = token
        if (user != null) {
            UserStatus.userSubject.onNext(user)
        }
        application.setUserId(user?.id ?: "")
        saveStateAsync()
    }

    /**
     * Countries, products and feature toggles live only in memory; PersistedState has no field for
     * them, so they are empty or default after a restart until set again.
     */
    fun setCountries(countries: List<Country>) {
        this.countries = countries
    }

    fun setSystemId(newSystem: String) {
        currentSystemId = newSystem
        saveStateAsync()
    }

    fun setCurrentTrip(currentTrip: Trip) {
        this.currentTrip = currentTrip
        TripState.setTrip(currentTrip)
        saveStateAsync()
    }

    fun setExtraTime(extraTime: ExtraTime?) {
        lastKnownTripExtraTime = extraTime
        saveStateAsync()
    }

    fun setProducts(products: List<Product>) {
        this.products = products
    }

    fun setFeatureToggles(featureToggles: ServerFeatureToggles) {
        this.featureToggles = featureToggles
    }

    /**
     * The email flag from requiredUserInput feeds SystemStatus.refreshing, the same flag the
     * loader restores from disk.
     */
    fun setSystemMetadata(systemMetadata: SystemMetadata, requiredUserInput: RequiredUserInput) {
        this.systemMetadata = systemMetadata
        this.requiredUserInput = requiredUserInput
        SystemStatus.refreshing.set(requiredUserInput.email)
        saveStateAsync()
    }

    fun setVerificationToken(verificationToken: VerificationToken) {
        this.currentValidationToken = verificationToken.token
        saveStateAsync()
    }

    val publicDomain: String
        get() = systemMetadata?.publicDomain ?: ""

    val timezone: String
        get() = systemMetadata?.timezone ?: ""

    fun logout() {
        currentUser = null
        currentUserApiToken = null
        saveStateAsync()
    }

    /**
     * With no metadata loaded the run block is skipped, but the state is still saved and
     * SystemStatus still receives the update.
     */
    fun updateSystemMetadata(systemMetadataUpdate: SystemMetadataUpdate) {
        systemMetadata?.run {
            insideOpeningHours = systemMetadataUpdate.insideOpeningHours
            closedReason = systemMetadataUpdate.closedReason
            workingHours = systemMetadataUpdate.workingHours
        }
        saveStateAsync()
        SystemStatus.updateMetadata(systemMetadataUpdate)
    }

    val closedReason: String
        get() = systemMetadata?.closedReason ?: ""

    fun clearTrip() {
        lastKnownTripExtraTime = null
        currentTrip = null
        TripState.setTrip(null)
        saveStateAsync()
    }

    val purchasableProducts: List<Product>
        get() = products.filter { product -> product.isPurchasable }.toMutableList()

    val apiToken: String?
        get() = currentUserApiToken

    val cityName: String
        get() = systemMetadata?.cityName ?: ""

    val contactNumber: String
        get() = systemMetadata?.contactNumber ?: ""

    val systemId: String get() = currentSystemId

    val extraTime: ExtraTime?
        get() = lastKnownTripExtraTime

    private val defaultLocation: LatLng
        get() {
            val latLng = "63.43133, 10.39512".split(",")
            return LatLng(latLng[0].toDouble(), latLng[1].toDouble())
        }

    val mapCenter: LatLng
        get() = if ("trondheim" == "uip-test-oslo") {
            val boundaries = systemMetadata?.boundaries

            // A missing or empty boundary list, or a null center from GeoUtils, falls back to
            // defaultLocation.
            if (!boundaries.isNullOrEmpty()) {
                GeoUtils.centerOf(boundaries) ?: defaultLocation
            } else {
                defaultLocation
            }
        } else {
            defaultLocation
        }

    val gestaltType: Gestalt.GestaltType
        get() = systemMetadata?.gestaltType ?: Gestalt.defaultType()

    val paymentProvider: SystemMetadata.PaymentProvider
        get() = systemMetadata?.paymentProvider ?: SystemMetadata.PaymentProvider.PAYEX

    val configuration: SystemConfiguration?
        get() = systemMetadata?.configuration

    val hasVirtualCapability: Boolean
        get() = systemMetadata?.hasVirtualCapabilityPreference ?: false

    val cityOperator: String
        get() = systemMetadata?.cityOperator ?: ""

    val partners: List<Partner>
        get() = systemMetadata?.partners ?: emptyList()

    val systemPolygon: List<LatLng>
        get() = systemMetadata?.systemPolygon ?: ArrayList()

    val sponsor: SystemMetadata.Sponsor?
        get() = systemMetadata?.sponsor

    /**
     * Builds a new wrapper on every access, holding a null token when none has been set.
     */
    val verificationToken: VerificationToken
        get() = VerificationToken(currentValidationToken)

    val workingHours: WorkingHours?
        get() = systemMetadata?.workingHours

    /**
     * False when no user is set.
     */
    val isSuperUser: Boolean
        get() = currentUser?.hasSuperpowers() ?: false

    /**
     * Whenever Gson must create a value declared as PaymentMethod it builds a CardPaymentMethod
     * and fills its fields, so stored payment methods come back as that class.
     */
    class PaymentMethodDeserializer : InstanceCreator<PaymentMethod> {
        override fun createInstance(type: Type): PaymentMethod {
            return CardPaymentMethod()
        }
    }

    /**
     * One instance serves both loading and saving, so these adapters apply in both directions.
     */
    fun createGson(): Gson {
        return GsonBuilder()
                .registerTypeAdapter(PaymentMethod::class.java, PaymentMethodDeserializer())
                .registerTypeAdapter(ProductRenewal::class.java, ProductRenewalTypeAdapter())
                .registerTypeAdapterFactory(PartnerAccountTypeAdapterFactoryHolder.getInstance())
                .create()
    }

    companion object {

        /**
         * Created eagerly when the class loads; getInstance returns this same object.
         */
        @JvmField val instance = SessionState()
        private const val PERSISTED_OBJECT_NAME = "persisted-uip-data-model"

        @JvmStatic
        fun getInstance(): SessionState {
            return instance
        }

        /**
         * If loading throws partway, fields assigned before the failure keep their stored values
         * and the rest keep their defaults.
         */
        private fun loadStateFromDisk(session: SessionState, onDataLoaded: DataLoadedCallback) {
            try {
                val serializedObject =
                    session.sharedPreferences.getString(PERSISTED_OBJECT_NAME, null)
                // A missing or blank string yields a PersistedState built entirely from defaults.
                val persistedState = if (serializedObject.isNullOrBlank()) {
                    PersistedState()
                } else {
                    session.gson.fromJson(serializedObject, PersistedState::class.java)
                }
                session.biking = persistedState.isBiking
                session.currentUser = persistedState.currentUser
                session.currentUserApiToken = persistedState.currentUserApiToken
                session.currentValidationToken = persistedState.currentValidationToken
                session.tosAccepted = persistedState.tosAccepted
                session.currentTrip = persistedState.currentTrip
                TripState.setTrip(persistedState.currentTrip)
                session.systemMetadata = persistedState.systemMetadata
                // A null or blank stored id falls back to the default system id.
                session.currentSystemId = if (persistedState.currentSystemId.isNullOrBlank()) {
                    "trondheim"
                } else {
                    persistedState.currentSystemId
                }
                session.requiredUserInput = persistedState.requiredUserInput
                // Restores the refreshing flag from the stored email setting, or false when
                // nothing was stored.
                if (session.requiredUserInput != null) {
                    SystemStatus.setRefreshing((session.requiredUserInput)!!.email)
                } else {
                    SystemStatus.setRefreshing(false)
                }
                session.lastKnownTripExtraTime = persistedState.lastKnownTripExtraTime
            } catch (throwable: Throwable) {
                timber.log.Timber.e(throwable, "Failed to load state from disk")
            } finally {
                // Counted down in finally so threads waiting to save are released even after a
                // failed load.
                session.dataLoadedLatch.countDown()
                timber.log.Timber.d("Loaded state from disk")
                // Posted to the main looper so the callback runs on the UI thread after the
                // session fields are set.
                Handler(Looper.getMainLooper())
                        .post { notifyDataLoaded(onDataLoaded) }
            }
        }

        private fun notifyDataLoaded(onDataLoaded: DataLoadedCallback) {
            onDataLoaded.onDataLoaded()
        }

        /**
         * Called only with the session lock held; apply writes to disk in the background, and any
         * error is logged rather than rethrown.
         */
        private fun persistState(session: SessionState) {
            try {
                val persistedState = PersistedState(
                    isBiking = session.biking,
                    currentUser = session.currentUser,
                    currentUserApiToken = session.currentUserApiToken,
                    currentValidationToken = session.currentValidationToken,
                    tosAccepted = session.tosAccepted,
                    currentTrip = session.currentTrip,
                    systemMetadata = session.systemMetadata,
                    currentSystemId = session.currentSystemId,
                    currentPlatformApiBaseUrl = "DEPRECATED_BASE_URL",
                    requiredUserInput = session.requiredUserInput,
                    lastKnownTripExtraTime = session.lastKnownTripExtraTime)
                val serializedObject = session.gson.toJson(persistedState)
                session.sharedPreferences
                        .edit()
                        .putString(PERSISTED_OBJECT_NAME, serializedObject)
                        .apply()
            } catch (throwable: Throwable) {
                timber.log.Timber.e(throwable, "Failed to persist state to disk")
            }
        }
    }

    /**
     * Implemented by the caller of initialize and invoked once on the main thread after loading.
     */
    interface DataLoadedCallback {
        fun onDataLoaded()
    }

    /**
     * Gson maps these property names to JSON keys, so renaming one loses that value from data
     * already stored. Every parameter has a default, so Kotlin generates a no-argument constructor
     * and keys absent from stored JSON keep their defaults.
     */
    data class PersistedState(
        val isBiking: Boolean = false,
        val currentUser: User? = null,
        val currentUserApiToken: String? = null,
        val currentValidationToken: String? = null,
        val tosAccepted: Boolean = false,
        val currentTrip: Trip? = null,
        val systemMetadata: SystemMetadata? = null,
        val currentSystemId: String? = null,
        val currentPlatformApiBaseUrl: String? = null,
        val requiredUserInput: RequiredUserInput? = null,
        val lastKnownTripExtraTime: ExtraTime? = null,
    )

    /**
     * Starts at one and is counted down once by the loader; saves wait on it, so the saves queued
     * before loading run only after that countdown.
     */
    val dataLoadedLatch = CountDownLatch(1)
}
