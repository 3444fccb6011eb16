/*
 * Defines the GraphQL mutation NewTrip, which calls startTrip and reads back the new trip through
 * the TripFields fragment. Three required IDs are plain strings, and four optional inputs are
 * Apollo Input wrappers. The variablesWrapper object exposes these variables two ways: as a map
 * through valueMap, and as wire fields through VariablesMarshaller. Both ways skip any Input that
 * is not defined. A response goes parse, then SimpleOperationResponseParser, then
 * DataResponseParser, then Data.parse, StartTrip.parse and Fragments.parse. The marshaller methods
 * walk the same tree in the same field order to write it back out.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseWriter
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser

import java.io.IOException
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

import no.talrebex.bysykkel.fragment.TripFields
import no.talrebex.bysykkel.type.CustomType
import no.talrebex.bysykkel.type.Location
import no.talrebex.bysykkel.type.VehicleCategory2

/**
 * An Input tells an absent value (defined false) apart from one that was given, even when the
 * given value is null. Only given values are sent as variables.
 */
class NewTripMutation(
    val systemId: String,
    val subscriptionId: String,
    val dockGroupId: String,
    val vehicleID: com.apollographql.apollo.api.Input<String>,
    val vehicleCategory: com.apollographql.apollo.api.Input<VehicleCategory2>,
    val location: com.apollographql.apollo.api.Input<Location>,
    val preferVirtuallyCapable: com.apollographql.apollo.api.Input<Boolean>
) : Mutation<NewTripMutation.Data, NewTripMutation.Data, Operation.Variables> {
    /**
     * The name returned here must match the mutation name declared in QUERY_DOCUMENT.
     */
    override fun name(): OperationName = OPERATION_NAME

    /**
     * Both persisted-query flags pass through unchanged, so the caller decides whether the body
     * carries the full query document.
     */
    override fun composeRequestBody(autoPersistQueries: Boolean, withoutAutoPersistedQueries: Boolean,
            scalarTypeAdapters: ScalarTypeAdapters):
            ByteString = OperationRequestBodyComposer.compose(this, autoPersistQueries, withoutAutoPersistedQueries, scalarTypeAdapters)

    @Throws(IOException::class)
    override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
        SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

    /**
     * Wraps the bytes in an okio Buffer so that the BufferedSource overload does all the parsing.
     */
    @Throws(IOException::class)
    override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
        parse(Buffer().write(byteString), scalarTypeAdapters)

    /**
     * Uses the default scalar adapters, so custom scalars such as ID get only the built-in
     * mapping.
     */
    @Throws(IOException::class)
    override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

    @Throws(IOException::class)
    override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

    /**
     * Uses the same composition as the four-argument overload, with persisted queries turned off.
     */
    override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
        OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

    override fun composeRequestBody(): ByteString =
        OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT)

    /**
     * A fresh mapper is returned on each call; it holds no state, so sharing one would also work.
     */
    override fun responseFieldMapper(): com.apollographql.apollo.api.internal.ResponseFieldMapper<Data> = DataResponseParser()

    override fun queryDocument(): String = QUERY_DOCUMENT

    override fun variables(): Operation.Variables = variablesWrapper

    override fun operationId(): String = "94fc410b31686060810f4152aa3d57eeae385a568dab891f0d3b492279645521"

    /**
     * Compares all seven constructor values, so two mutations are equal only when they would send
     * the same variables.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NewTripMutation) return false
        if (systemId != other.systemId) return false
        if (subscriptionId != other.subscriptionId) return false
        if (dockGroupId != other.dockGroupId) return false
        if (vehicleID != other.vehicleID) return false
        if (vehicleCategory != other.vehicleCategory) return false
        if (location != other.location) return false
        if (preferVirtuallyCapable != other.preferVirtuallyCapable) return false
        return true
    }

    /**
     * Folds the same seven fields, in the order equals uses, by the rule h = h * 31 + next. For
     * example, if the first two hashes were 1 and 2, the first step gives 1 * 31 + 2 = 33.
     */
    override fun hashCode(): Int = (((((((((((systemId.hashCode()) * 31) + subscriptionId.hashCode()) * 31) +
            dockGroupId.hashCode()) * 31) + vehicleID.hashCode()) * 31) + vehicleCategory.hashCode()) * 31) +
            location.hashCode()) * 31 + preferVirtuallyCapable.hashCode()

    /**
     * The operation's data type and its wrapped type are both Data, so no conversion is needed.
     */
    override fun wrapData(data: Data?): Data? = data

    override fun toString(): String = "NewTripMutation(systemId=$systemId, subscriptionId=$subscriptionId, " +
            "dockGroupId=$dockGroupId, vehicleID=$vehicleID, vehicleCategory=$vehicleCategory, " +
            "location=$location, preferVirtuallyCapable=$preferVirtuallyCapable)"

    @Transient
    private val variablesWrapper = object : Operation.Variables() {
        override fun marshaller(): InputFieldMarshaller = VariablesMarshaller()

        // Required keys are always present. An optional key is present only when its Input is
        // defined. A defined Input holding null therefore yields the key mapped to null, while an
        // absent Input yields no key at all.
        override fun valueMap(): Map<String, Any?> {
            val result = mutableMapOf<String, Any?>()
            result["systemId"] = systemId
            result["subscriptionId"] = subscriptionId
            result["dockGroupId"] = dockGroupId
            if (vehicleID.defined) {
                result["vehicleID"] = vehicleID.value
            }
            if (vehicleCategory.defined) {
                result["vehicleCategory"] = vehicleCategory.value
            }
            if (location.defined) {
                result["location"] = location.value
            }
            if (preferVirtuallyCapable.defined) {
                result["preferVirtuallyCapable"] = preferVirtuallyCapable.value
            }
            return result
        }

        // Writes the same variables as valueMap in the same order. IDs go through the
        // CustomType.ID adapter, the category is sent as its rawValue string, the location through
        // its own marshaller, and the flag as a plain boolean.
        private inner class VariablesMarshaller : InputFieldMarshaller {
            override fun marshal(writer: InputFieldWriter) {
                writer.writeCustom("systemId", CustomType.ID, systemId)
                writer.writeCustom("subscriptionId", CustomType.ID, subscriptionId)
                writer.writeCustom("dockGroupId", CustomType.ID, dockGroupId)
                if (vehicleID.defined) {
                    writer.writeCustom("vehicleID", CustomType.ID, vehicleID.value)
                }
                if (vehicleCategory.defined) {
                    // A defined Input holding null writes an explicit null, because rawValue is
                    // reached through a safe call.
                    writer.writeString("vehicleCategory", vehicleCategory.value?.rawValue)
                }
                if (location.defined) {
                    // As with the category, a defined null location writes null instead of nested
                    // fields.
                    writer.writeObject("location", location.value?.marshaller())
                }
                if (preferVirtuallyCapable.defined) {
                    writer.writeBoolean("preferVirtuallyCapable", preferVirtuallyCapable.value)
                }
            }
        }
    }

    /**
     * These constants are shared by every instance, so the query document is minified once, when
     * the class loads.
     */
    companion object {
        private val OPERATION_NAME: OperationName = object : OperationName {
            override fun name(): String = "NewTrip"
        }

        /**
         * The $ signs are escaped so that Kotlin does not treat them as string templates. The
         * variable $vehicleID is bound to the argument vehicleId. The document also defines every
         * fragment that tripFields reaches, directly or through other fragments, because each
         * spread fragment must be defined in the same document. Any change here must be kept in
         * step with the parsing classes below and with TripFields.
         */
        private val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify("mutation NewTrip(\$systemId: ID!, \$subscriptionId: ID!, " +
                "\$dockGroupId: ID!, \$vehicleID: ID, \$vehicleCategory:\n    VehicleCategory2, \$location: " +
                "Location, \$preferVirtuallyCapable: Boolean) {\n  startTrip(systemId: \$systemId, subscriptionId: " +
                "\$subscriptionId, dockGroupId: \$dockGroupId, vehicleId: \$vehicleID, vehicleCategory: " +
                "\$vehicleCategory, location: \$location, preferVirtuallyCapable: \$preferVirtuallyCapable) {\n    " +
                "__typename\n    ...tripFields\n  }\n}\nfragment tripFields on Trip {\n  __typename\n  id\n  " +
                "startedAt\n  startDock {\n    __typename\n    number\n    type\n    dockGroup {\n      __typename\n " +
                "     id\n    }\n  }\n  vehicle {\n    __typename\n    ...vehicleFields\n  }\n  subscription {\n    " +
                "__typename\n    product {\n      __typename\n      ...productFieldsPM\n    }\n  }\n  " +
                "freePeriodMins\n  endedAt\n  endDock {\n    __typename\n    dockGroup {\n      __typename\n      " +
                "id\n    }\n  }\n  paymentDocument {\n    __typename\n    ... on Order {\n      ...tripOrderFields\n   " +
                " }\n    ... on InvoiceTrip {\n      token\n      status\n    }\n  }\n  userVehicleState\n  duration\n " +
                " rentalDetails {\n    __typename\n    ...rentalDetailsFields\n  }\n}\nfragment vehicleFields on " +
                "Vehicle {\n  __typename\n  id\n  name\n  number\n  batteryCharge\n  category\n  virtuallyCapable\n}" +
                "\nfragment rentalDetailsFields on RentalDetails {\n  __typename\n  totalCostIncurred\n  duration\n  " +
                "tripAdditionalMinutesPeriodCount\n  tripAdditionalMinutesSettings {\n    __typename\n    enabled\n " +
                "   maxTripAdditionaMinutesPeriodCount\n    tripAdditionalMinutesPeriod\n    " +
                "timeToRequestAdditionalMinutes\n  }\n}\nfragment productFieldsPM on Product {\n  __typename\n  id\n " +
                " name\n  descriptionText\n  price\n  validFrom\n  validTo\n  durationMethod\n  durationMins\n  " +
                "purchasable\n  renewOptMethod\n  connectionPriceMatrixes {\n    __typename\n    priceMatrix {\n      " +
                "__typename\n      matrix {\n        __typename\n        type\n        price\n        quantity\n      " +
                "  minutes\n      }\n      lastStepInfinite\n    }\n    vehicleCategory\n  }\n  partners {\n    " +
                "__typename\n    ...partnerFields\n  }\n}\nfragment partnerFields on Partner {\n  __typename\n  " +
                "id\n  name\n}\nfragment tripOrderFields on Order {\n  __typename\n  token\n  amount\n  currency\n  " +
                "...orderLinesFields\n}\nfragment orderLinesFields on Order {\n  __typename\n  orderLines {\n    " +
                "__typename\n    totalAmount\n    orderLineTitle\n  }\n}")
    }

    /**
     * Holds the object returned by the startTrip field: its runtime type name plus the TripFields
     * data read at the same level.
     */
    class StartTrip(
        val __typename: String,
        val fragments: Fragments
    ) {
        /**
         * Writes __typename first and then the fragment fields into the same writer, with no
         * nesting, matching the order that parse reads them.
         */
        fun marshaller(): com.apollographql.apollo.api.internal.ResponseFieldMarshaller = object : com.apollographql.apollo.api.internal.ResponseFieldMarshaller {
            override fun marshal(writer: ResponseWriter) {
                writer.writeString(RESPONSE_FIELDS[0], __typename)
                fragments.marshaller().marshal(writer)
            }
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is StartTrip) return false
            if (__typename != other.__typename) return false
            if (fragments != other.fragments) return false
            return true
        }

        /**
         * Combines the two fields by the same rule of multiplying by 31 and adding the next hash.
         */
        override fun hashCode(): Int = (__typename.hashCode() * 31) + fragments.hashCode()

        override fun toString(): String = "StartTrip(__typename=$__typename, fragments=$fragments)"

        /**
         * Groups fragment data apart from plain fields; here TripFields is the only fragment.
         */
        class Fragments(
            val tripFields: TripFields
        ) {
            fun marshaller(): com.apollographql.apollo.api.internal.ResponseFieldMarshaller = object : com.apollographql.apollo.api.internal.ResponseFieldMarshaller {
                override fun marshal(writer: ResponseWriter) {
                    val `$tripFields` = tripFields
                    writer.writeFragment((`$tripFields`).marshaller())
                }
            }

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is Fragments) return false
                if (tripFields != other.tripFields) return false
                return true
            }

            override fun hashCode(): Int = tripFields.hashCode()

            override fun toString(): String = "Fragments(tripFields=$tripFields)"

            companion object {
                /**
                 * This field has no type conditions, so the fragment is read for every returned
                 * type.
                 */
                private val RESPONSE_FIELDS: Array<com.apollographql.apollo.api.ResponseField> = arrayOf(com.apollographql.apollo.api.ResponseField.Companion.forFragment("__typename",
                        "__typename", null))

                /**
                 * readFragment hands a reader on the same object to the TripFields constructor.
                 * The !! throws NullPointerException if no fragment data comes back.
                 */
                fun parse(reader: com.apollographql.apollo.api.internal.ResponseReader): Fragments {
                    val tripFields = reader.readFragment(RESPONSE_FIELDS[0]) { readerChild ->
                        TripFields(readerChild)
                    }!!
                    return Fragments(tripFields)
                }
            }
        }

        companion object {
            private val RESPONSE_FIELDS: Array<com.apollographql.apollo.api.ResponseField> = arrayOf(com.apollographql.apollo.api.ResponseField.Companion.forString("__typename", "__typename",
                    null, false, null), com.apollographql.apollo.api.ResponseField.Companion.forString("__typename", "__typename", null, false, null))

            /**
             * __typename is read before the fragments, and the !! throws NullPointerException if
             * it is missing or null. Fragments.parse then reads the trip fields from the same
             * reader.
             */
            fun parse(reader: com.apollographql.apollo.api.internal.ResponseReader): StartTrip {
                val __typename = reader.readString(RESPONSE_FIELDS[0])!!
                val fragments = Fragments.parse(reader)
                return StartTrip(__typename, fragments)
            }
        }
    }

    /**
     * Root of a successful response; startTrip cannot be null, so a trip is present whenever Data
     * exists.
     */
    class Data(
        val startTrip: StartTrip
    ) : Operation.Data {
        override fun marshaller(): com.apollographql.apollo.api.internal.ResponseFieldMarshaller = object : com.apollographql.apollo.api.internal.ResponseFieldMarshaller {
            override fun marshal(writer: ResponseWriter) {
                writer.writeObject(RESPONSE_FIELDS[0], startTrip.marshaller())
            }
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Data) return false
            if (startTrip != other.startTrip) return false
            return true
        }

        override fun hashCode(): Int = startTrip.hashCode()

        override fun toString(): String = "Data(startTrip=$startTrip)"

        companion object {
            /**
             * Ties each startTrip argument to the operation variable of the same name, except
             * vehicleId, which takes the variable vehicleID. The false marks the field as
             * non-nullable.
             */
            private val RESPONSE_FIELDS: Array<com.apollographql.apollo.api.ResponseField> = arrayOf(com.apollographql.apollo.api.ResponseField.Companion.forObject("startTrip", "startTrip",
                    mapOf("systemId" to mapOf("kind" to "Variable", "variableName" to "systemId"),
                    "subscriptionId" to mapOf("kind" to "Variable", "variableName" to "subscriptionId"),
                    "dockGroupId" to mapOf("kind" to "Variable", "variableName" to "dockGroupId"),
                    "vehicleId" to mapOf("kind" to "Variable", "variableName" to "vehicleID"),
                    "vehicleCategory" to mapOf("kind" to "Variable", "variableName" to "vehicleCategory"),
                    "location" to mapOf("kind" to "Variable", "variableName" to "location"),
                    "preferVirtuallyCapable" to mapOf("kind" to "Variable", "variableName" to "preferVirtuallyCapable"))
                    , false, null))

            fun parse(reader: com.apollographql.apollo.api.internal.ResponseReader): Data {
                // readObject opens a child reader on the nested startTrip object. The !! throws
                // NullPointerException if startTrip is null.
                val startTrip = reader.readObject(RESPONSE_FIELDS[0]) { readerChild -> StartTrip.parse(readerChild) }!!
                return Data(startTrip)
            }
        }
    }

    /**
     * Adapts Data.parse to the ResponseFieldMapper interface that responseFieldMapper returns.
     */
    private class DataResponseParser : com.apollographql.apollo.api.internal.ResponseFieldMapper<Data> {
        override fun map(reader: com.apollographql.apollo.api.internal.ResponseReader): Data = Data.parse(reader)
    }
}
