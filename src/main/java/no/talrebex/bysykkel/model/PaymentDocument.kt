package no.talrebex.bysykkel.model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.annotations.JsonAdapter
import java.lang.reflect.Type
import no.talrebex.bysykkel.fragment.TripFields

/**
 * What a finished trip is paid with: an order charged at once, or a line on a later invoice. The
 * current trip is kept in the session, so Gson stores the subtype through [Adapter].
 */
@JsonAdapter(PaymentDocument.Adapter::class)
abstract class PaymentDocument {

    /**
     * Stores a document as {"kind": "<subtype>", "value": {...}}; an unknown kind fails the parse.
     */
    class Adapter : JsonSerializer<PaymentDocument>, JsonDeserializer<PaymentDocument> {

        override fun serialize(src: PaymentDocument, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
            return JsonObject().apply {
                addProperty(KIND, src.javaClass.simpleName)
                add(VALUE, context.serialize(src, src.javaClass))
            }
        }

        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): PaymentDocument {
            val jsonObject = json.asJsonObject
            val kind = jsonObject.get(KIND)?.asString
            val subtype = listOf(PostTripOrder::class.java, PostTripInvoice::class.java)
                .firstOrNull { it.simpleName == kind }
                ?: throw JsonParseException("Unknown payment document kind: $kind")
            return context.deserialize(jsonObject.get(VALUE), subtype)
        }
    }

    companion object {
        private const val KIND = "kind"
        private const val VALUE = "value"

        /** Null for a document of a kind this app does not know. */
        fun fromRemote(paymentDocument: TripFields.PaymentDocument): PaymentDocument? {
            paymentDocument.asOrder?.let { return PostTripOrder.from(it.fragments.tripOrderFields) }
            paymentDocument.asInvoiceTrip?.let {
                return PostTripInvoice(it.token ?: "", InvoiceStatus.fromRemote(it.status))
            }
            return null
        }
    }
}
