/*
 * Gives Gson an adapter for the PartnerAccount base type, so a stored account keeps its concrete
 * class. Writing wraps the subtype's own JSON under a kind tag. Reading looks that tag up in a
 * fixed list of subtypes and hands the value to that subtype's normal adapter. getInstance returns
 * the one shared factory to register with Gson.
 */
package no.talrebex.bysykkel.model

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

/**
 * Holds the Gson factory that stores a PartnerAccount together with its subtype, as
 * {"kind": "<subtype>", "value": {...}}. An unknown kind reads back as UnknownPartnerAccount.
 */
object PartnerAccountTypeAdapterFactoryHolder {

    private val factory = object : TypeAdapterFactory {
        override fun <T : Any?> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
            // Only the exact base type is handled. A field declared as MilanAtmCard uses Gson's
            // default adapter and is written without the wrapper.
            if (type.rawType != PartnerAccount::class.java) return null
            @Suppress("UNCHECKED_CAST")
            return PartnerAccountAdapter(gson, this) as TypeAdapter<T>
        }
    }

    @JvmStatic
    fun getInstance(): TypeAdapterFactory = factory

    private class PartnerAccountAdapter(
        private val gson: Gson,
        private val skipPast: TypeAdapterFactory
    ) : TypeAdapter<PartnerAccount>() {

        /**
         * Kind tags are matched against these simple names. Renaming one of these classes makes
         * values stored under the old name read back as UnknownPartnerAccount.
         */
        private val subtypes = listOf(MilanAtmCard::class.java, UnknownPartnerAccount::class.java)

        override fun write(out: JsonWriter, value: PartnerAccount?) {
            if (value == null) {
                out.nullValue()
                return
            }
            val json = JsonObject()
            json.addProperty(KIND, value.javaClass.simpleName)
            // getDelegateAdapter skips this factory, so the subtype is written by its normal
            // adapter instead of coming back here.
            json.add(VALUE, gson.getDelegateAdapter(skipPast, TypeToken.get(value.javaClass)).toJsonTree(value))
            gson.toJson(json, out)
        }

        override fun read(reader: JsonReader): PartnerAccount? {
            // A JSON null reads back as null.
            val json = gson.fromJson<JsonObject>(reader, JsonObject::class.java) ?: return null
            val kind = json.get(KIND)?.asString
            // A missing or unrecognised kind, such as "OtherCard", yields a new
            // UnknownPartnerAccount, and the stored value is dropped.
            val subtype = subtypes.firstOrNull { it.simpleName == kind } ?: return UnknownPartnerAccount()
            return gson.getDelegateAdapter(skipPast, TypeToken.get(subtype)).fromJsonTree(json.get(VALUE))
        }
    }

    private const val KIND = "kind"
    private const val VALUE = "value"
}
