/*
 * Sends the PayOrder GraphQL mutation for one order and turns the JSON reply into nested Kotlin
 * objects. The constructor values feed the variables object, which both lists them and writes them
 * into the request. composeRequestBody packs those variables with QUERY_DOCUMENT. The parse
 * overloads hand the reply to SimpleOperationResponseParser, which calls responseFieldMapper, and
 * reading then descends Data, PayOrder, PaymentIntent and PaymentIntentChargeFields in turn. Each
 * level reads its own RESPONSE_FIELDS in array order, and the marshaller methods walk the same
 * tree back into field writes.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.ScalarTypeAdapters.Companion.DEFAULT
import com.apollographql.apollo.api.internal.InputFieldMarshaller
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
 * Charges the saved card for an order. `charge` is read straight into the
 * paymentIntentChargeFields fragment class.
 */
@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter", "PropertyName",
    "RemoveRedundantQualifierName")
/**
 * Data is both the raw and the wrapped result type. As a data class, two mutations with equal
 * orderId and renewCycle compare equal.
 */
data class PayOrderMutation(
  val orderId: String,
  val renewCycle: Input<Boolean>
) : Mutation<PayOrderMutation.Data, PayOrderMutation.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // Keys must match the $-variables in QUERY_DOCUMENT and the variableName entries in
    // Data.RESPONSE_FIELDS. renewCycle is added only when defined: Input.absent() leaves the key
    // out, while Input.fromNullable(null) is defined and puts renewCycle = null into the map.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      this["orderId"] = this@PayOrderMutation.orderId
      if (this@PayOrderMutation.renewCycle.defined) {
        this["renewCycle"] = this@PayOrderMutation.renewCycle.value
      }
    }

    // Writes the same values as valueMap into the request and must stay in step with it. orderId
    // goes through CustomType.ID, so the ID adapter in the ScalarTypeAdapters in use produces its
    // JSON form.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeCustom("orderId", CustomType.ID, this@PayOrderMutation.orderId)
      // Same defined check as valueMap, so an absent renewCycle never appears in the request.
      if (this@PayOrderMutation.renewCycle.defined) {
        writer.writeBoolean("renewCycle", this@PayOrderMutation.renewCycle.value)
      }
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * No wrapping is needed, and null stays null.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  /**
   * The parser calls this on the reply's data object to start reading at Data.invoke.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  /**
   * Main parse path; the ByteString and no-adapter overloads all end here.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Copies the bytes into an Okio Buffer so that the BufferedSource overload can read them.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = parse(Buffer().write(byteString), scalarTypeAdapters)

  /**
   * Parses with ScalarTypeAdapters.DEFAULT instead of caller-supplied adapters.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, DEFAULT)

  /**
   * This overload and the no-argument one always include the document text and never request
   * automatic persisted queries; only the three-argument overload lets callers change both.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(
    operation = this,
    autoPersistQueries = false,
    withQueryDocument = true,
    scalarTypeAdapters = scalarTypeAdapters
  )

  override fun composeRequestBody(): ByteString = OperationRequestBodyComposer.compose(
    operation = this,
    autoPersistQueries = false,
    withQueryDocument = true,
    scalarTypeAdapters = DEFAULT
  )

  /**
   * With withQueryDocument false, the body carries no document text.
   */
  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString = OperationRequestBodyComposer.compose(
    operation = this,
    autoPersistQueries = autoPersistQueries,
    withQueryDocument = withQueryDocument,
    scalarTypeAdapters = scalarTypeAdapters
  )

  /**
   * charge is null when the reply has null for it.
   */
  data class PaymentIntent(
    val __typename: String,
    val charge: PaymentIntentChargeFields?
  ) {
    // A null charge is written as a null object, and the fragment marshaller is not called.
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@PaymentIntent.__typename)
      writer.writeObject(RESPONSE_FIELDS[1], this@PaymentIntent.charge?.marshaller())
    }

    companion object {
      /**
       * invoke and marshaller address fields by index: 0 is __typename (not optional) and 1 is
       * charge (optional).
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forObject("charge", "charge", null, true, null)
          )

      operator fun invoke(reader: ResponseReader): PaymentIntent = reader.run {
        // The !! throws NullPointerException if __typename is missing, which its field marks as
        // non-optional.
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // The fragment class reads the nested charge object from its own sub-reader; a null charge
        // skips the block and gives null.
        val charge = readObject<PaymentIntentChargeFields>(RESPONSE_FIELDS[1]) { reader ->
          PaymentIntentChargeFields(reader)
        }
        PaymentIntent(
          __typename = __typename,
          charge = charge
        )
      }
    }
  }

  data class PayOrder(
    val __typename: String,
    val paymentIntent: PaymentIntent?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@PayOrder.__typename)
      writer.writeObject(RESPONSE_FIELDS[1], this@PayOrder.paymentIntent?.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forObject("paymentIntent", "paymentIntent", null, true, null)
          )

      operator fun invoke(reader: ResponseReader): PayOrder = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // A null paymentIntent stays null; otherwise PaymentIntent.invoke reads it.
        val paymentIntent = readObject<PaymentIntent>(RESPONSE_FIELDS[1]) { reader ->
          PaymentIntent(reader)
        }
        PayOrder(
          __typename = __typename,
          paymentIntent = paymentIntent
        )
      }
    }
  }

  /**
   * payOrder is null whenever the reply holds null for that field.
   */
  data class Data(
    val payOrder: PayOrder?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], this@Data.payOrder?.marshaller())
    }

    companion object {
      /**
       * The argument map ties payOrder's arguments to operation variables. Each variableName must
       * match a key in valueMap, because the values are looked up there when a cache key for the
       * field is built.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forObject("payOrder", "payOrder", mapOf<String, Any?>(
            "orderId" to mapOf<String, Any?>(
              "kind" to "Variable",
              "variableName" to "orderId"),
            "renewCycle" to mapOf<String, Any?>(
              "kind" to "Variable",
              "variableName" to "renewCycle")), true, null)
          )

      operator fun invoke(reader: ResponseReader): Data = reader.run {
        val payOrder = readObject<PayOrder>(RESPONSE_FIELDS[0]) { reader ->
          PayOrder(reader)
        }
        Data(
          payOrder = payOrder
        )
      }

      /**
       * This mapper is the same as responseFieldMapper, but it can be used without a
       * PayOrderMutation instance.
       */
      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
        Data(it)
      }
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "bd216981c36a402c287bab925f812aced185bbed8653e593eb1be90a1876d098"

    /**
     * trimMargin strips everything up to each '|', and minify then squeezes the whitespace. ${'$'}
     * yields a literal $, so Kotlin does not interpolate $orderId. Every fragment spread in the
     * text must also be defined here, and the selection must match what PaymentIntentChargeFields
     * reads.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          |mutation PayOrder(${'$'}orderId: ID!, ${'$'}renewCycle: Boolean) {
          |  payOrder(orderId: ${'$'}orderId, renewCycle: ${'$'}renewCycle) {
          |    __typename
          |    paymentIntent {
          |      __typename
          |      charge {
          |        __typename
          |        ...paymentIntentChargeFields
          |      }
          |    }
          |  }
          |}
          |fragment paymentIntentChargeFields on PaymentIntentCharge {
          |  __typename
          |  ... on ChargeCompleted {
          |    __typename
          |  }
          |  ... on ChargeCompletedSubscription {
          |    subscription {
          |      __typename
          |      ... subscriptionFields
          |    }
          |  }
          |  ... on ConfirmationSessionStripe {
          |    redirectUrl
          |  }
          |  ... on PaymentIntentError {
          |    message
          |    errorCode
          |  }
          |}
          |fragment subscriptionFields on ProductSubscription {
          |  __typename
          |  id
          |  systemId
          |  state
          |  validFrom
          |  validTo
          |  product {
          |    __typename
          |    ...productFieldsPM
          |  }
          |}
          |fragment productFieldsPM on Product {
          |  __typename
          |  id
          |  name
          |  descriptionText
          |  price
          |  validFrom
          |  validTo
          |  durationMethod
          |  durationMins
          |  purchasable
          |  renewOptMethod
          |  connectionPriceMatrixes {
          |    __typename
          |    priceMatrix {
          |      __typename
          |      matrix {
          |        __typename
          |        type
          |        price
          |        quantity
          |        minutes
          |      }
          |      lastStepInfinite
          |    }
          |    vehicleCategory
          |  }
          |  partners {
          |    __typename
          |    ...partnerFields
          |  }
          |}
          |fragment partnerFields on Partner {
          |  __typename
          |  id
          |  name
          |}
          """.trimMargin()
        )

    /**
     * The name must equal the operation name in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "PayOrder"
    }
  }
}
