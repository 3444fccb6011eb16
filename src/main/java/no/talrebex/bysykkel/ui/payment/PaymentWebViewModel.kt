/*
 * Turns the JSON reported by the payment page into a PaymentWebStatus and tells the owning
 * fragment the flow is over. The fragment writes requestKey and reads it again on dismiss.
 * paymentStatus stays UNDEFINED until handlePaymentJson runs.
 */
package no.talrebex.bysykkel.ui.payment

import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import no.talrebex.bysykkel.event.JsonHelper
import no.talrebex.bysykkel.event.SingleLiveEvent
import no.talrebex.bysykkel.model.PaymentFlowState
import java.util.Locale

class PaymentWebViewModel : ViewModel() {
    val paymentCompleted = SingleLiveEvent<Boolean>()
    var paymentStatus = PaymentWebStatus.UNDEFINED
        private set

    var requestKey: String = ""

    fun handlePaymentJson(jsonData: String) {
        val gson = JsonHelper.from(Gson())
        // Matching ignores case, so "Success" gives SUCCESS. A missing or unknown status gives
        // FAILED.
        paymentStatus = when (gson.fromJson(jsonData, PaymentFlowState::class.java).paymentStatus?.lowercase(Locale.ROOT)) {
            "success" -> PaymentWebStatus.SUCCESS
            "cancelled" -> PaymentWebStatus.CANCELLED
            else -> PaymentWebStatus.FAILED
        }
        // Called from the JavaScript bridge thread, so the value is posted
        paymentCompleted.postValue(true)
    }
}
