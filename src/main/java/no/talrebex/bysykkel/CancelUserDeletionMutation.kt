/*
 * Defines a GraphQL mutation that takes no variables, so the Apollo client can send it and turn
 * its reply into typed objects. The client gets three things from this class: the operation name,
 * a fixed operation id and the minified document. OperationRequestBodyComposer builds the request
 * body from them. A reply goes through parse to SimpleOperationResponseParser, which calls
 * DataFieldMapper; that builds Data, Data reads the cancelUserDeletion object, and its Fragments
 * reads the userFields fragment. Marshallers run the same chain the other way into a
 * ResponseWriter, and each level's RESPONSE_FIELDS array ties its reads and writes to the same
 * field descriptors.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseWriter
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import java.io.IOException
import okio.Buffer
import okio.BufferedSource
import okio.ByteString
import no.talrebex.bysykkel.fragment.UserFields

/**
 * Data serves as both the data type and the wrapped-data type, which is why wrapData can hand back
 * its argument unchanged.
 */
class CancelUserDeletionMutation : Mutation<CancelUserDeletionMutation.Data, CancelUserDeletionMutation.Data, Operation.Variables> {
    override fun name(): OperationName = OPERATION_NAME

    /**
     * Returns the constant from the companion object; it is not computed from OPERATION_DOCUMENT
     * anywhere in this class.
     */
    override fun operationId(): String = OPERATION_ID

    /**
     * Passes both flags through unchanged, so the caller decides whether the body carries the
     * persisted-query id, the document text, or both.
     */
    override fun composeRequestBody(
        autoPersistQueries: Boolean,
        withQueryDocument: Boolean,
        scalarTypeAdapters: ScalarTypeAdapters
    ): ByteString = OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)

    /**
     * Every other parse overload ends here; the parser reads the JSON reply and uses
     * responseFieldMapper to build Data, and any IOException from reading the source propagates to
     * the caller.
     */
    @Throws(IOException::class)
    override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
        SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

    /**
     * Copies the ByteString into a new okio Buffer so the BufferedSource overload above can do the
     * parsing.
     */
    @Throws(IOException::class)
    override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
        parse(Buffer().write(byteString), scalarTypeAdapters)

    /**
     * Falls back to ScalarTypeAdapters.DEFAULT when the caller supplies no adapters.
     */
    @Throws(IOException::class)
    override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

    @Throws(IOException::class)
    override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

    /**
     * Fixes autoPersistQueries to false and withQueryDocument to true, so this body always carries
     * the full document text.
     */
    override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
        OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

    override fun composeRequestBody(): ByteString =
        OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT)

    /**
     * Returns a new mapper on each call; DataFieldMapper keeps no state, so sharing one would
     * behave the same.
     */
    override fun responseFieldMapper(): com.apollographql.apollo.api.internal.ResponseFieldMapper<Data> = DataFieldMapper()

    override fun queryDocument(): String = OPERATION_DOCUMENT

    /**
     * Identity, since the data and wrapped-data types are the same class.
     */
    override fun wrapData(data: Data?): Data? = data

    /**
     * The mutation declares no arguments, so the shared empty variables object is returned.
     */
    override fun variables(): Operation.Variables = Operation.EMPTY_VARIABLES

    companion object {
        /**
         * Sent as the operation's id; it is a fixed constant, so any edit to the document text
         * leaves this value unchanged.
         */
        const val OPERATION_ID: String = "26439fa5e9cf0498ae51b29278ee005025d5e01d3e93cf427c00bb310dbf9f19"

        /**
         * Minified once when the companion object initialises; every fragment reached through
         * userFields is appended, because GraphQL rejects a document that spreads a fragment it
         * does not define.
         */
        val OPERATION_DOCUMENT: String = QueryDocumentMinifier.minify(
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
         * A single shared instance; name() returns this object rather than building a new one on
         * each call.
         */
        val OPERATION_NAME: OperationName = object : OperationName {
            override fun name(): String = "CancelUserDeletion"
        }
    }

    /**
     * The user's fields are read from the same JSON object as __typename, not from a nested one;
     * Fragments gathers them.
     */
    data class CancelUserDeletion(
        val __typename: String,
        val fragments: Fragments
    ) {
        /**
         * Writes __typename first, then lets the fragment write its fields into the same writer,
         * so they land in the same object in the order they are read.
         */
        fun marshaller(): com.apollographql.apollo.api.internal.ResponseFieldMarshaller = object : com.apollographql.apollo.api.internal.ResponseFieldMarshaller {
            override fun marshal(writer: ResponseWriter) {
                writer.writeString(RESPONSE_FIELDS[0], __typename)
                fragments.marshaller().marshal(writer)
            }
        }

        companion object {
            /**
             * Index 0 describes the non-null __typename string; the reader and the marshaller both
             * use that entry, so they agree on the key.
             */
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("__typename", "__typename", null, false, null)
            )

            /**
             * readString gives null when the key is absent, and the !! then throws, because the
             * field is declared non-null; Fragments is then read from the same reader, at the same
             * object.
             */
            operator fun invoke(reader: com.apollographql.apollo.api.internal.ResponseReader): CancelUserDeletion = CancelUserDeletion(
                __typename = reader.readString(RESPONSE_FIELDS[0])!!,
                fragments = Fragments(reader)
            )
        }

        /**
         * Wraps the UserFields fragment so that later fragments can sit beside it without changing
         * the CancelUserDeletion constructor.
         */
        data class Fragments(
            val userFields: UserFields
        ) {
            /**
             * writeFragment merges the fragment's fields into the current object rather than
             * nesting them under a key of their own.
             */
            fun marshaller(): com.apollographql.apollo.api.internal.ResponseFieldMarshaller = object : com.apollographql.apollo.api.internal.ResponseFieldMarshaller {
                override fun marshal(writer: ResponseWriter) {
                    writer.writeFragment(userFields.marshaller())
                }
            }

            companion object {
                /**
                 * A fragment descriptor keyed on __typename, with null passed for its type
                 * conditions.
                 */
                private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                    ResponseField.forFragment("__typename", "__typename", null)
                )

                /**
                 * The lambda gets a reader on the current object and builds UserFields from it; if
                 * readFragment returns null, the !! throws a NullPointerException.
                 */
                operator fun invoke(reader: com.apollographql.apollo.api.internal.ResponseReader): Fragments = Fragments(
                    userFields = reader.readFragment(RESPONSE_FIELDS[0]) { reader: com.apollographql.apollo.api.internal.ResponseReader ->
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
    ) : Operation.Data {
        /**
         * writeObject nests the inner marshaller's output under the cancelUserDeletion key.
         */
        override fun marshaller(): com.apollographql.apollo.api.internal.ResponseFieldMarshaller = object : com.apollographql.apollo.api.internal.ResponseFieldMarshaller {
            override fun marshal(writer: ResponseWriter) {
                writer.writeObject(RESPONSE_FIELDS[0], cancelUserDeletion.marshaller())
            }
        }

        companion object {
            /**
             * Declared non-optional, matching the !! applied when this field is read.
             */
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forObject("cancelUserDeletion", "cancelUserDeletion", null, false, null)
            )

            /**
             * readObject hands the lambda a reader scoped to the nested cancelUserDeletion object;
             * a null or missing object makes the !! throw, which aborts the whole parse.
             */
            operator fun invoke(reader: com.apollographql.apollo.api.internal.ResponseReader): Data = Data(
                cancelUserDeletion = reader.readObject(RESPONSE_FIELDS[0]) { reader: com.apollographql.apollo.api.internal.ResponseReader ->
                    CancelUserDeletion.invoke(reader)
                }!!
            )
        }
    }

    /**
     * Entry point that SimpleOperationResponseParser uses, through responseFieldMapper, to turn
     * the data section of a reply into Data.
     */
    class DataFieldMapper : com.apollographql.apollo.api.internal.ResponseFieldMapper<Data> {
        /**
         * The named argument reader selects the companion's invoke operator, not the data class
         * constructor, whose only parameter is cancelUserDeletion.
         */
        override fun map(responseReader: com.apollographql.apollo.api.internal.ResponseReader): Data = Data(reader = responseReader)
    }
}
