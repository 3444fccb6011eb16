package no.talrebex.bysykkel

import e.a.a.h.m
import e.a.a.h.n
import e.a.a.h.o
import e.a.a.h.r
import e.a.a.h.t
import e.a.a.h.v.h_2
import e.a.a.h.v.k_2
import e.a.a.h.v.p
import j.i_2
import no.talrebex.bysykkel.fragment.UserFields

/**
 * Mutation that takes no variables and returns the user through the userFields fragment. The same
 * Data type is used for both the parsed response and the value that f passes through.
 */
class CancelUserDeletionMutation : m<CancelUserDeletionMutation.Data, CancelUserDeletionMutation.Data, n.c_2> {
    override fun a(): o = OPERATION_NAME

    override fun c(): String = OPERATION_ID

    override fun b(
        autoPersistQueries: Boolean,
        withQueryDocument: Boolean,
        scalarTypeAdapters: t
    ): i_2 = h_2.a(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)

    override fun d(): e.a.a.h.v.m<Data> = DataFieldMapper()

    override fun e(): String = OPERATION_DOCUMENT

    /**
     * Returns its argument unchanged, so a null input gives a null result.
     */
    override fun f(data: Data?): Data? = data

    override fun g(): n.c_2 = n.b_5

    companion object {
        const val OPERATION_ID: String = "26439fa5e9cf0498ae51b29278ee005025d5e01d3e93cf427c00bb310dbf9f19"

        /**
         * A GraphQL document must define every fragment it spreads, so userFields and the
         * fragments it pulls in (productRenewalFields, subscriptionFields, productFieldsPM,
         * partnerFields, productFields) all live in this one string. Removing a fragment
         * definition while a spread of it remains makes the document invalid.
         */
        val OPERATION_DOCUMENT: String = k_2.a(
            "mutation CancelUserDeletion {\n" +
                    "  cancelUserDeletion {\n" +
                    "    __typename\n" +
                    "    ...userFields\n" +
                    "  }\n" +
                    "}\n" +
                    "fragment userFields on User {\n" +
                    "  __typename\n" +
                    "  id\n" +
                    "  name\n" +
                    "  email\n" +
                    "  gender\n" +
                    "  birthYear\n" +
                    "  phoneNumber\n" +
                    "  email\n" +
                    "  postalCode\n" +
                    "  superpowers\n" +
                    "  agreedToTerms\n" +
                    "  requiresAddingPaymentCard\n" +
                    "  penaltyStatus\n" +
                    "  penaltyCount\n" +
                    "  remainingGiveaways {\n" +
                    "    __typename\n" +
                    "    id\n" +
                    "  }\n" +
                    "  isObosMember\n" +
                    "  currentSubscription {\n" +
                    "    __typename\n" +
                    "    ...subscriptionFields\n" +
                    "  }\n" +
                    "  paymentMethod {\n" +
                    "    __typename\n" +
                    "    ... on Card {\n" +
                    "      displayBrand\n" +
                    "      last4\n" +
                    "      expiresAt\n" +
                    "      expired\n" +
                    "      removable\n" +
                    "    }\n" +
                    "  }\n" +
                    "  agreedToReceiveEmail\n" +
                    "  agreedToReceiveExternalPromotions\n" +
                    "  agreedToSendDataToThirdParties\n" +
                    "  ...productRenewalFields\n" +
                    "  partnerAccounts {\n" +
                    "    __typename\n" +
                    "    ... on MilanATMCard {\n" +
                    "      partnerId\n" +
                    "      identificationNumber\n" +
                    "      serialNumber\n" +
                    "      isValid\n" +
                    "      UUID\n" +
                    "    }\n" +
                    "  }\n" +
                    "  hasUnpaidOrders\n" +
                    "  hasUnpaidInvoices\n" +
                    "  hasMissingVehicle\n" +
                    "  enabledPushNotifications\n" +
                    "  deletionRequest {\n" +
                    "    __typename\n" +
                    "    requestedAt\n" +
                    "    requestedBy\n" +
                    "  }\n" +
                    "}\n" +
                    "fragment productRenewalFields on User {\n" +
                    "  __typename\n" +
                    "  productRenewals {\n" +
                    "    __typename\n" +
                    "    ... on ProductRenewalPending {\n" +
                    "      product {\n" +
                    "        __typename\n" +
                    "        ...productFields\n" +
                    "      }\n" +
                    "    }\n" +
                    "    ... on ProductRenewalScheduled {\n" +
                    "      product {\n" +
                    "        __typename\n" +
                    "        ...productFields\n" +
                    "      }\n" +
                    "      scheduledAt\n" +
                    "    }\n" +
                    "    ... on ProductRenewalFailed {\n" +
                    "      product {\n" +
                    "        __typename\n" +
                    "        ...productFields\n" +
                    "      }\n" +
                    "    }\n" +
                    "  }\n" +
                    "}\n" +
                    "fragment subscriptionFields on ProductSubscription {\n" +
                    "  __typename\n" +
                    "  id\n" +
                    "  systemId\n" +
                    "  state\n" +
                    "  validFrom\n" +
                    "  validTo\n" +
                    "  product {\n" +
                    "    __typename\n" +
                    "    ...productFieldsPM\n" +
                    "  }\n" +
                    "}\n" +
                    "fragment productFieldsPM on Product {\n" +
                    "  __typename\n" +
                    "  id\n" +
                    "  name\n" +
                    "  descriptionText\n" +
                    "  price\n" +
                    "  validFrom\n" +
                    "  validTo\n" +
                    "  durationMethod\n" +
                    "  durationMins\n" +
                    "  purchasable\n" +
                    "  renewOptMethod\n" +
                    "  connectionPriceMatrixes {\n" +
                    "    __typename\n" +
                    "    priceMatrix {\n" +
                    "      __typename\n" +
                    "      matrix {\n" +
                    "        __typename\n" +
                    "        type\n" +
                    "        price\n" +
                    "        quantity\n" +
                    "        minutes\n" +
                    "      }\n" +
                    "      lastStepInfinite\n" +
                    "    }\n" +
                    "    vehicleCategory\n" +
                    "  }\n" +
                    "  partners {\n" +
                    "    __typename\n" +
                    "    ...partnerFields\n" +
                    "  }\n" +
                    "}\n" +
                    "fragment partnerFields on Partner {\n" +
                    "  __typename\n" +
                    "  id\n" +
                    "  name\n" +
                    "}\n" +
                    "fragment productFields on Product {\n" +
                    "  __typename\n" +
                    "  id\n" +
                    "  name\n" +
                    "  descriptionText\n" +
                    "  price\n" +
                    "  validFrom\n" +
                    "  validTo\n" +
                    "  durationMethod\n" +
                    "  durationMins\n" +
                    "  purchasable\n" +
                    "  renewOptMethod\n" +
                    "  partners {\n" +
                    "    __typename\n" +
                    "    ...partnerFields\n" +
                    "  }\n" +
                    "}"
        )

        /**
         * The name returned here matches the operation name in OPERATION_DOCUMENT, "mutation
         * CancelUserDeletion".
         */
        val OPERATION_NAME: o = object : o {
            override fun a(): String = "CancelUserDeletion"
        }
    }

    /**
     * Result object of the mutation. It keeps the raw __typename next to the fragment data, so
     * writing it back out reproduces both.
     */
    data class CancelUserDeletion(
        val __typename: String,
        val fragments: Fragments
    ) {
        fun marshaller(): e.a.a.h.v.n = object : e.a.a.h.v.n {
            override fun a(writer: p) {
                writer.f(RESPONSE_FIELDS[0], __typename)
                // The type name is written first, and then the fragment's own marshaller writes
                // the user fields into the same writer, mirroring how invoke reads both from one
                // reader.
                fragments.marshaller().a(writer)
            }
        }

        companion object {
            private val RESPONSE_FIELDS: Array<r> = arrayOf(
                r.i("__typename", "__typename", null, false, null),
                r.i("__typename", "__typename", null, false, null)
            )

            /**
             * The !! makes a missing or null __typename throw here instead of producing an object
             * with a null type name.
             */
            operator fun invoke(reader: e.a.a.h.v.o): CancelUserDeletion = CancelUserDeletion(
                __typename = reader.j(RESPONSE_FIELDS[0])!!,
                fragments = Fragments(reader)
            )
        }

        data class Fragments(
            val userFields: UserFields
        ) {
            /**
             * Delegates all writing to UserFields, so this adds no fields of its own.
             */
            fun marshaller(): e.a.a.h.v.n = object : e.a.a.h.v.n {
                override fun a(writer: p) {
                    writer.g(userFields.marshaller())
                }
            }

            companion object {
                private val RESPONSE_FIELDS: Array<r> = arrayOf(
                    r.e("__typename", "__typename", null)
                )

                /**
                 * Fragments is built from the same reader that CancelUserDeletion.invoke received,
                 * so the user fields come from the cancelUserDeletion object itself rather than
                 * from a nested one. The trailing !! throws if no UserFields value comes back.
                 */
                operator fun invoke(reader: e.a.a.h.v.o): Fragments = Fragments(
                    userFields = reader.b(RESPONSE_FIELDS[0]) { reader: e.a.a.h.v.o ->
                        UserFields(reader)
                    }!!
                )
            }
        }
    }

    /**
     * Response data of the CancelUserDeletion mutation.
     */
    data class Data(
        val cancelUserDeletion: CancelUserDeletion
    ) : n.b_2 {
        /**
         * Writes the result under the field name "cancelUserDeletion", using the same response
         * field entry that invoke reads from.
         */
        override fun a(): e.a.a.h.v.n = object : e.a.a.h.v.n {
            override fun a(writer: p) {
                writer.c(RESPONSE_FIELDS[0], cancelUserDeletion.marshaller())
            }
        }

        companion object {
            private val RESPONSE_FIELDS: Array<r> = arrayOf(
                r.h("cancelUserDeletion", "cancelUserDeletion", null, false, null)
            )

            /**
             * The !! makes a missing or null cancelUserDeletion throw, so a constructed Data
             * always holds a non-null result.
             */
            operator fun invoke(reader: e.a.a.h.v.o): Data = Data(
                cancelUserDeletion = reader.d(RESPONSE_FIELDS[0]) { reader: e.a.a.h.v.o ->
                    CancelUserDeletion.invoke(reader)
                }!!
            )
        }
    }

    class DataFieldMapper : e.a.a.h.v.m<Data> {
        /**
         * Goes through Data's companion invoke, so the null checks there apply to every response
         * parsed with this mapper.
         */
        override fun a(responseReader: e.a.a.h.v.o): Data = Data(reader = responseReader)
    }
}
