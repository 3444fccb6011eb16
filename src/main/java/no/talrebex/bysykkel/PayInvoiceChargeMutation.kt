/*
 * Builds and decodes the GraphQL mutation that pays an invoice charge, for the Apollo client
 * runtime. A caller creates it with an invoiceId. The `variables` object supplies that id both as
 * a plain map and as a marshaller. `composeRequestBody` sends the id together with the minified
 * query document. A response goes through `SimpleOperationResponseParser` into
 * `responseFieldMapper`, which reads `Data`, then `PayInvoiceCharge`, then `Fragments`, and
 * finally `PaymentIntentChargeFields`. The marshallers walk the same chain in reverse to write a
 * `Data` back out. The companion object holds the name, id and document that every instance
 * shares.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser

import java.io.IOException
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

import no.talrebex.bysykkel.fragment.PaymentIntentChargeFields
import no.talrebex.bysykkel.type.CustomType

/**
 * `Data` serves as both the raw and the wrapped result type, and `wrapData` returns its input
 * unchanged. As a data class, two instances are equal when their invoiceId is equal.
 */
data class PayInvoiceChargeMutation(
        val invoiceId: String
) : Mutation<PayInvoiceChargeMutation.Data, PayInvoiceChargeMutation.Data, Operation.Variables> {
    override fun name(): OperationName {
        return OPERATION_NAME
    }

    override fun operationId(): String {
        return OPERATION_ID
    }

    override fun queryDocument(): String {
        return QUERY_DOCUMENT
    }

    override fun wrapData(data: Data?): Data? {
        return data
    }

    override fun variables(): Operation.Variables {
        return variables
    }

    override fun responseFieldMapper(): ResponseFieldMapper<Data> {
        // Each parse builds the tree starting at the root `Data` from the reader positioned on the
        // response's data object.
        return ResponseFieldMapper.invoke { reader -> Data.invoke(reader) }
    }

    override fun composeRequestBody(autoPersist: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: ScalarTypeAdapters): ByteString {
        return OperationRequestBodyComposer.compose(this, autoPersist, withQueryDocument, scalarTypeAdapters)
    }

    @Throws(IOException::class)
    override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
        SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

    /**
     * Wraps the bytes in an okio `Buffer` and passes them to the `BufferedSource` overload, so
     * both input forms go through the same parser.
     */
    @Throws(IOException::class)
    override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
        parse(Buffer().write(byteString), scalarTypeAdapters)

    @Throws(IOException::class)
    override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

    @Throws(IOException::class)
    override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

    /**
     * Fixes autoPersist to false and withQueryDocument to true, so this body always carries the
     * full query text.
     */
    override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
        OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

    override fun composeRequestBody(): ByteString =
        OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT)

    /**
     * Marked transient, so it is left out of Java serialization. Its methods read invoiceId from
     * the enclosing instance on every call rather than keeping their own copy.
     */
    @Transient
    private val variables = object : Operation.Variables() {
        override fun valueMap(): Map<String, Any?> {
            val result = mutableMapOf<String, Any?>()
            // The key must match the `$invoiceId` variable declared in QUERY_DOCUMENT, or the
            // server would receive no value for it.
            result["invoiceId"] = invoiceId
            return result
        }

        override fun marshaller(): InputFieldMarshaller {
            return object : InputFieldMarshaller {
                override fun marshal(writer: InputFieldWriter) {
                    // Written as `CustomType.ID`, so the value is encoded through whatever scalar
                    // adapter is registered for the GraphQL `ID!` type.
                    writer.writeCustom("invoiceId", CustomType.ID, invoiceId)
                }
            }
        }
    }

    data class Data(
            val payInvoiceCharge: PayInvoiceCharge
    ) : Operation.Data {
        override fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller.invoke { writer ->
                val resField0: ResponseField = FIELDS[0]
                // The child marshaller writes the nested object's fields under the
                // `payInvoiceCharge` key given by FIELDS[0].
                writer.writeObject(resField0, this.payInvoiceCharge.marshaller())
            }
        }

        companion object {
            /**
             * The arguments map binds the field's `invoiceId` argument to the operation variable
             * of the same name. The `false` marks the field as non-nullable, and the null means it
             * has no conditions.
             */
            private val FIELDS: Array<ResponseField> = arrayOf(ResponseField.forObject("payInvoiceCharge", "payInvoiceCharge", mapOf("invoiceId" to mapOf("kind" to "Variable", "variableName" to "invoiceId")), false, null))

            operator fun invoke(reader: ResponseReader): Data {
                // `readObject` returns a nullable value, so a response that lacks
                // `payInvoiceCharge` throws a NullPointerException here instead of producing a
                // `Data`.
                return Data(reader.readObject<PayInvoiceCharge>(Data.FIELDS[0], { it -> PayInvoiceCharge.invoke(it) })!!)
            }
        }

    }
    data class PayInvoiceCharge(
            val __typename: String,
            val fragments: Fragments
    ) {
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller.invoke { writer ->
                val resField0: ResponseField = FIELDS[0]
                // `__typename` is written first and the fragment fields follow in the same writer.
                // This keeps the output flat, matching the spread inside the selection in the
                // query.
                writer.writeString(resField0, this.__typename)
                this.fragments.marshaller().marshal(writer)
            }
        }

        companion object {
            private val FIELDS: Array<ResponseField> = arrayOf(ResponseField.forString("__typename", "__typename", null, false, null), ResponseField.forString("__typename", "__typename", null, false, null))

            operator fun invoke(reader: ResponseReader): PayInvoiceCharge {
                // `__typename` is read before the fragments, in the same order as the selection.
                // `Fragments.invoke` then reads from that same reader, not from a nested one.
                return PayInvoiceCharge(reader.readString(PayInvoiceCharge.FIELDS[0])!!, Fragments.invoke(reader))
            }
        }

        data class Fragments(
                val paymentIntentChargeFields: PaymentIntentChargeFields
        ) {
            fun marshaller(): ResponseFieldMarshaller {
                return ResponseFieldMarshaller.invoke { writer -> writer.writeFragment(this.paymentIntentChargeFields.marshaller()) }
            }

            companion object {
                /**
                 * The fragment entry is keyed on `__typename`, so the reader can pick the
                 * fragment's branch from the object's concrete type.
                 */
                private val FIELDS: Array<ResponseField> = arrayOf(ResponseField.forFragment("__typename", "__typename", null))

                operator fun invoke(reader: ResponseReader): Fragments {
                    // If the fragment read yields null, `!!` throws, so a missing fragment is
                    // never returned silently.
                    return Fragments(reader.readFragment<PaymentIntentChargeFields>(FIELDS[0], { it -> PaymentIntentChargeFields.invoke(it) })!!)
                }
            }
        }

    }


    companion object {
        /**
         * A fixed identifier for this operation, returned by `operationId()`.
         */
        const val OPERATION_ID: String = "ccb9f03976f094d7ddb794b7f6d82466a2e22f729acd2c2cf1dbee85b84455c1"

        /**
         * Minification strips the whitespace from the text. Every fragment reached through a
         * spread must appear in this one document: paymentIntentChargeFields leads to
         * subscriptionFields, which leads to productFieldsPM, which leads to partnerFields. Which
         * extra fields arrive depends on the concrete type of the charge result.
         */
        private val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify("mutation PayInvoiceCharge(${'$'}invoiceId: ID!) {\n" +
                "  payInvoiceCharge(invoiceId: ${'$'}invoiceId) {\n" +
                "    __typename\n" +
                "    ...paymentIntentChargeFields\n" +
                "  }\n" +
                "}\n" +
                "fragment paymentIntentChargeFields on PaymentIntentCharge {\n" +
                "  __typename\n" +
                "  ... on ChargeCompleted {\n" +
                "    __typename\n" +
                "  }\n" +
                "  ... on ChargeCompletedSubscription {\n" +
                "    subscription {\n" +
                "      __typename\n" +
                "      ... subscriptionFields\n" +
                "    }\n" +
                "  }\n" +
                "  ... on ConfirmationSessionStripe {\n" +
                "    redirectUrl\n" +
                "  }\n" +
                "  ... on PaymentIntentError {\n" +
                "    message\n" +
                "    errorCode\n" +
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
                "}")

        /**
         * The returned name matches the mutation's name in QUERY_DOCUMENT.
         */
        private val OPERATION_NAME: OperationName = object : OperationName {
            override fun name(): String {
                return "PayInvoiceCharge"
            }
        }
    }
}
