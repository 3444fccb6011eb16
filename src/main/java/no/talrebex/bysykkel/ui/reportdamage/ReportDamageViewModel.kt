/*
 * Holds the state of one damage report: the damage types fetched for a vehicle, the rider's
 * optional free-text description and one-shot events for the screens. A free-text entry is added
 * to the end of every loaded or failed list, and each edit replaces the whole list so observers of
 * damageTypesLiveData and canSubmit see it. submitReport sends the checked ids and the description
 * together with the ids stored by start, then tracks the checked types. Rx subscriptions are
 * cleared along with the view model.
 */
package no.talrebex.bysykkel.ui.reportdamage

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import java.util.Locale
import no.talrebex.bysykkel.analytics.Analytics
import no.talrebex.bysykkel.messages.SnackbarInfo
import no.talrebex.bysykkel.messages.TextWithFormat
import no.talrebex.bysykkel.event.SingleLiveEvent
import no.talrebex.bysykkel.model.DamageType
import no.talrebex.bysykkel.network.service.TripRepository
import no.talrebex.bysykkel.pricing.AuthErrorHandler
import no.talrebex.bysykkel.trondheim.R

class ReportDamageViewModel(
    private val bysykkelService: TripRepository,
    private val analytics: Analytics,
    private val networkErrorRepository: AuthErrorHandler
) : ViewModel() {
    private var tripId: String? = null
    private var vehicleId: String? = null
    private var customDescription: String? = null

    private val disposables = io.reactivex.disposables.CompositeDisposable()

    private val damageTypes = MutableLiveData<List<DamageType>>(emptyList())
    val damageTypesLiveData: LiveData<List<DamageType>> = damageTypes

    val damageEnabled = MutableLiveData<Boolean>(true)

    /**
     * This is recomputed only when the list is replaced, and customDescription is read at that
     * moment. For this reason setCustomDescription and clearCustomDamage also rewrite the list.
     */
    val canSubmit = Transformations.map(damageTypes) { canSubmitFor(it) }

    val reportRequest = SingleLiveEvent<ReportDamageArgs>()
    val dismissEvent = SingleLiveEvent<Boolean>()
    val messageEvent = SingleLiveEvent<SnackbarInfo>()
    val finishEvent = SingleLiveEvent<Boolean>()

    fun start(tripId: String, vehicleId: String) {
        this.tripId = tripId
        this.vehicleId = vehicleId

        // An empty vehicle id cannot be looked up, so the flow ends at once.
        if (vehicleId.isNotEmpty()) {
            loadDamageTypes(vehicleId)
        } else {
            timber.log.Timber.w("Cannot fetch damage report types - vehicleId is not set.")
            finishEvent.value = true
        }
    }

    private fun loadDamageTypes(vehicleId: String) {
        val disposable = bysykkelService.getDamageTypes(vehicleId)
            .subscribe(::onDamageTypesLoaded, ::onDamageTypesLoadFailed)
        disposables.add(disposable)
    }

    private fun onDamageTypesLoaded(damageTypes: List<DamageType>) {
        setDamageTypes(damageTypes)
    }

    private fun onDamageTypesLoadFailed(throwable: Throwable) {
        timber.log.Timber.w("Could not fetch damage report types.")
        // After a failure the list still holds the free-text entry, so the rider can report with a
        // description only.
        setDamageTypes(emptyList())
    }

    // The free-text entry is always appended after the fetched types
    private fun setDamageTypes(damageTypes: List<DamageType>) {
        this.damageTypes.value = damageTypes + DamageType(CUSTOM_DAMAGE_TYPE_ID, null)
    }

    private fun updateDamageType(id: String, update: (DamageType) -> DamageType) {
        // Builds a new list in which only entries with a matching id are replaced. An unknown id
        // leaves every entry as it was, but the list is still reassigned.
        damageTypes.value = damageTypes.value?.map {
            if (it.id == id) update(it) else it
        }
    }

    fun getCustomDescription(): String? = customDescription

    private fun canSubmitFor(damageTypes: List<DamageType>): Boolean {
        // For example, with no type checked and a description of "flat tyre", the result is true.
        // After clearCustomDamage it becomes false.
        return damageTypes.any { it.checked } || customDescription != null
    }

    private fun getCheckedDamageIds(): List<String> {
        // The free-text entry and entries with empty ids are left out, because the description is
        // sent as its own argument.
        return damageTypes.value!!
            .filter {
                it.checked &&
                    it.id.isNotEmpty() &&
                    it.id != CUSTOM_DAMAGE_TYPE_ID
            }
            .map { breakageType -> breakageType.id }
    }

    private fun reportDamage() {
        // Only start sets both ids, so submitting before start logs a warning and sends nothing.
        if (tripId != null && vehicleId != null) {
            val disposable = bysykkelService
                .reportVehicleDamage(tripId!!, vehicleId!!, getCheckedDamageIds(), customDescription)
                .subscribe(::onReportSuccess, ::onReportFailure)
            disposables.add(disposable)
        } else {
            timber.log.Timber.w("Cannot report damage, because tripId or vehicleId is null")
        }
    }

    private fun onReportSuccess() {
        timber.log.Timber.i("Vehicle damage is reported")
        messageEvent.value = SnackbarInfo(TextWithFormat(R.string.broken_vehicle_damage_reported), false)
        damageEnabled.value = false
        finishEvent.value = true
    }

    private fun onReportFailure(error: Throwable) {
        timber.log.Timber.e("Could not report vehicle damage")
        messageEvent.value = SnackbarInfo(TextWithFormat(R.string.error_generic), true)
        // Unlike success, a failure leaves damage entry enabled and does not finish, so the rider
        // stays on the flow.
        networkErrorRepository.handleError(error)
    }

    fun submitReport() {
        reportDamage()
        // Tracks only the types the rider checked (the custom entry is never checked). Locale.ROOT keeps
        // the upper-casing independent of the device language.
        damageTypes.value!!.filter { it.checked }.forEach { damageType ->
            analytics.trackDamageType(damageType.id.uppercase(Locale.ROOT))
        }
    }

    fun emitFinish() {
        finishEvent.value = true
    }

    fun clearCustomDamage() {
        damageEnabled.value = true
        customDescription = null
        updateDamageType(CUSTOM_DAMAGE_TYPE_ID) { old ->
            old.copy(description = null)
        }
    }

    fun setCustomDescription(description: String?) {
        // Blank text is stored as null, so it does not make canSubmit true.
        customDescription = description.takeIf { !it.isNullOrBlank() }
        updateDamageType(CUSTOM_DAMAGE_TYPE_ID) { old ->
            old.copy(description = customDescription)
        }
        finishEvent.value = true
    }

    fun setDamageChecked(id: String, checked: Boolean) {
        updateDamageType(id) { it.copy(checked = checked) }
    }

    fun emitFinishOnCancel() {
        finishEvent.value = true
    }

    fun emitDismiss() {
        dismissEvent.value = true
    }

    fun requestReport(tripId: String, vehicleId: String) {
        // This only publishes the ids and does not store them, so start must still be called
        // before submitReport can send anything.
        reportRequest.value = ReportDamageArgs(tripId, vehicleId)
    }

    override fun onCleared() {
        super.onCleared()
        // Disposes pending load and report subscriptions, so their callbacks no longer run.
        disposables.clear()
    }

    companion object {
        const val CUSTOM_DAMAGE_TYPE_ID = "CUSTOM_DAMAGE_TYPE"
    }
}
