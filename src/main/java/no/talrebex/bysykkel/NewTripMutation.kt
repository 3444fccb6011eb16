package no.talrebex.bysykkel

import e.a.a.h.m
import e.a.a.h.n
import e.a.a.h.o
import e.a.a.h.t
import e.a.a.h.v.f_2
import e.a.a.h.v.g_2
import e.a.a.h.v.h_2
import e.a.a.h.v.k_2
import e.a.a.h.v.p

import j.i_2

import no.talrebex.bysykkel.fragment.TripFields
import no.talrebex.bysykkel.type.CustomType
import no.talrebex.bysykkel.type.Location
import no.talrebex.bysykkel.type.VehicleCategory2

class NewTripMutation(
    val systemId: String,
    val subscriptionId: String,
    val dockGroupId: String,
    val vehicleID: e.a.a.h.k_2<String>,
    val vehicleCategory: e.a.a.h.k_2<VehicleCategory2>,
    val location: e.a.a.h.k_2<Location>,
    val preferVirtuallyCapable: e.a.a.h.k_2<Boolean>
) : m<NewTripMutation.Data, NewTripMutation.Data, n.c_2> {
    override fun a(): o = OPERATION_NAME

    override fun b(autoPersistQueries: Boolean, withoutAutoPersistedQueries: Boolean,
            scalarTypeAdapters: t):
            i_2 = h_2.a(this, autoPersistQueries, withoutAutoPersistedQueries, scalarTypeAdapters)

    override fun d(): e.a.a.h.v.m<Data> = DataResponseParser()

    override fun e(): String = QUERY_DOCUMENT

    override fun g(): n.c_2 = variablesWrapper

    override fun c(): String = "94fc410b31686060810f4152aa3d57eeae385a568dab891f0d3b492279645521"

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
     * This combines all seven fields with the usual 31 multiplier, so it stays consistent with
     * equals. Any new constructor field must be added to both.
     */
    override fun hashCode(): Int = (((((((((((systemId.hashCode()) * 31) + subscriptionId.hashCode()) * 31) +
            dockGroupId.hashCode()) * 31) + vehicleID.hashCode()) * 31) + vehicleCategory.hashCode()) * 31) +
            location.hashCode()) * 31 + preferVirtuallyCapable.hashCode()

    /**
     * The response type and the wrapped type are both Data, so the parsed result is returned
     * unchanged.
     */
    override fun f(data: Data): Data = data

    override fun toString(): String = "NewTripMutation(systemId=$systemId, subscriptionId=$subscriptionId, " +
            "dockGroupId=$dockGroupId, vehicleID=$vehicleID, vehicleCategory=$vehicleCategory, " +
            "location=$location, preferVirtuallyCapable=$preferVirtuallyCapable)"

    /**
     * This is left out of Java serialization. Its views read the outer fields directly, so they
     * always reflect the current property values.
     */
    @Transient
    private val variablesWrapper = object : n.c_2() {
        override fun b(): f_2 = VariablesMarshaller()

        // This map and VariablesMarshaller must list the same keys under the same conditions, or
        // the two variable views of one mutation will disagree.
        override fun c(): Map<String, Any?> {
            val result = mutableMapOf<String, Any?>()
            result["systemId"] = systemId
            result["subscriptionId"] = subscriptionId
            result["dockGroupId"] = dockGroupId
            // Only the three required ids are always present. Each optional variable is added only
            // when its .c flag is set, so an unset value is left out of the map rather than sent
            // as null.
            if (vehicleID.c) {
                result["vehicleID"] = vehicleID.b
            }
            if (vehicleCategory.c) {
                result["vehicleCategory"] = vehicleCategory.b
            }
            if (location.c) {
                result["location"] = location.b
            }
            if (preferVirtuallyCapable.c) {
                result["preferVirtuallyCapable"] = preferVirtuallyCapable.b
            }
            return result
        }

        private inner class VariablesMarshaller : f_2 {
            override fun a(writer: g_2) {
                writer.b("systemId", CustomType.ID, systemId)
                writer.b("subscriptionId", CustomType.ID, subscriptionId)
                writer.b("dockGroupId", CustomType.ID, dockGroupId)
                if (vehicleID.c) {
                    // The key is "vehicleID" because the document names the variable $vehicleID,
                    // even though the startTrip argument is spelled vehicleId.
                    writer.b("vehicleID", CustomType.ID, vehicleID.b)
                }
                if (vehicleCategory.c) {
                    // The enum is written as its rawValue string. A flagged but null category
                    // writes null instead of throwing.
                    writer.f("vehicleCategory", vehicleCategory.b?.rawValue)
                }
                if (location.c) {
                    // Location is written through its own marshaller. The safe call passes null
                    // through when the flagged value is null.
                    writer.c("location", location.b?.marshaller())
                }
                if (preferVirtuallyCapable.c) {
                    writer.g("preferVirtuallyCapable", preferVirtuallyCapable.b)
                }
            }
        }
    }

    companion object {
        private val OPERATION_NAME: o = object : o {
            override fun a(): String = "NewTrip"
        }

        /**
         * The document declares systemId, subscriptionId and dockGroupId as ID! and the other four
         * as nullable. This matches the plain String parameters versus the wrapped ones, so
         * changing a variable's nullability means changing both sides.
         */
        private val QUERY_DOCUMENT: String = k_2.a("mutation NewTrip(\$systemId: ID!, \$subscriptionId: ID!, " +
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

    class StartTrip(
        val __typename: String,
        val fragments: Fragments
    ) {
        fun marshaller(): e.a.a.h.v.n = object : e.a.a.h.v.n {
            override fun a(writer: p) {
                // __typename is written before the fragment fields into the same writer. This
                // mirrors parse, which reads both from one reader.
                writer.f(RESPONSE_FIELDS[0], __typename)
                fragments.marshaller().a(writer)
            }
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is StartTrip) return false
            if (__typename != other.__typename) return false
            if (fragments != other.fragments) return false
            return true
        }

        override fun hashCode(): Int = (__typename.hashCode() * 31) + fragments.hashCode()

        override fun toString(): String = "StartTrip(__typename=$__typename, fragments=$fragments)"

        class Fragments(
            val tripFields: TripFields
        ) {
            fun marshaller(): e.a.a.h.v.n = object : e.a.a.h.v.n {
                override fun a(writer: p) {
                    val `$tripFields` = tripFields
                    // The trip fields are written flat into the startTrip object, not under a
                    // nested key.
                    writer.g((`$tripFields`).marshaller())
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
                private val RESPONSE_FIELDS: Array<e.a.a.h.r> = arrayOf(e.a.a.h.r.a.e("__typename",
                        "__typename", null))

                fun parse(reader: e.a.a.h.v.o): Fragments {
                    // The fragment is read from the reader that holds startTrip itself, so its
                    // fields sit beside __typename. The !! throws if the block yields null.
                    val tripFields = reader.b(RESPONSE_FIELDS[0]) { readerChild ->
                        TripFields.parse(readerChild)
                    }!!
                    return Fragments(tripFields)
                }
            }
        }

        companion object {
            private val RESPONSE_FIELDS: Array<e.a.a.h.r> = arrayOf(e.a.a.h.r.a.i("__typename", "__typename",
                    null, false, null), e.a.a.h.r.a.i("__typename", "__typename", null, false, null))

            fun parse(reader: e.a.a.h.v.o): StartTrip {
                // The !! throws a NullPointerException when the response has no __typename for
                // startTrip.
                val __typename = reader.j(RESPONSE_FIELDS[0])!!
                // Fragments.parse receives the same reader instead of a child, matching the flat
                // layout the marshaller writes.
                val fragments = Fragments.parse(reader)
                return StartTrip(__typename, fragments)
            }
        }
    }

    class Data(
        val startTrip: StartTrip
    ) : n.b_2 {
        override fun a(): e.a.a.h.v.n = object : e.a.a.h.v.n {
            override fun a(writer: p) {
                writer.c(RESPONSE_FIELDS[0], startTrip.marshaller())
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
             * The argument map binds each startTrip argument to a variable name. The vehicleId
             * argument maps to the vehicleID variable, and these names must match the document
             * text.
             */
            private val RESPONSE_FIELDS: Array<e.a.a.h.r> = arrayOf(e.a.a.h.r.a.h("startTrip", "startTrip",
                    mapOf("systemId" to mapOf("kind" to "Variable", "variableName" to "systemId"),
                    "subscriptionId" to mapOf("kind" to "Variable", "variableName" to "subscriptionId"),
                    "dockGroupId" to mapOf("kind" to "Variable", "variableName" to "dockGroupId"),
                    "vehicleId" to mapOf("kind" to "Variable", "variableName" to "vehicleID"),
                    "vehicleCategory" to mapOf("kind" to "Variable", "variableName" to "vehicleCategory"),
                    "location" to mapOf("kind" to "Variable", "variableName" to "location"),
                    "preferVirtuallyCapable" to mapOf("kind" to "Variable", "variableName" to "preferVirtuallyCapable"))
                    , false, null))

            fun parse(reader: e.a.a.h.v.o): Data {
                // A missing or null startTrip throws here rather than producing a Data with no
                // trip.
                val startTrip = reader.d(RESPONSE_FIELDS[0]) { readerChild -> StartTrip.parse(readerChild) }!!
                return Data(startTrip)
            }
        }
    }

    private class DataResponseParser : e.a.a.h.v.m<Data> {
        override fun a(reader: e.a.a.h.v.o): Data = Data.parse(reader)
    }
}
