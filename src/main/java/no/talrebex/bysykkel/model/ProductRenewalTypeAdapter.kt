/*
 * Gives ProductRenewal a Gson serializer and deserializer. Each value is wrapped with the simple
 * class name of its subtype, and that name picks the class again when the value is read back.
 */
package no.talrebex.bysykkel.model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * Stores a ProductRenewal as {"kind": "<subtype>", "value": {...}} so the subtype survives a
 * restart. An unknown kind cannot be read back and fails the parse.
 */
class ProductRenewalTypeAdapter : JsonSerializer<ProductRenewal>, JsonDeserializer<ProductRenewal> {

    override fun serialize(src: ProductRenewal, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        return JsonObject().apply {
            addProperty(KIND, src.javaClass.simpleName)
            // Serializing with the concrete class writes the subtype's own fields, such as
            // scheduledAt.
            add(VALUE, context.serialize(src, src.javaClass))
        }
    }

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): ProductRenewal {
        val jsonObject = json.asJsonObject
        val kind = jsonObject.get(KIND)?.asString
        // The stored name must match a class in SUBTYPES, so renaming a subclass makes renewals
        // stored under the old name unreadable.
        val subtype = SUBTYPES.firstOrNull { it.simpleName == kind }
            ?: throw JsonParseException("Unknown product renewal kind: $kind")
        return context.deserialize(jsonObject.get(VALUE), subtype)
    }

    private companion object {
        const val KIND = "kind"
        const val VALUE = "value"
        /**
         * A new ProductRenewal subclass must be added here, or it can be written but not read
         * back.
         */
        val SUBTYPES = listOf(
            ProductRenewalPending::class.java,
            ProductRenewalScheduled::class.java,
            ProductRenewalFailed::class.java
        )
    }
}
