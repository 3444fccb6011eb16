/*
 * Builds the ApplyPartnerDiscount GraphQL mutation, which sends an order id, a partner type and
 * optional partner card data. The reply is parsed into either the updated order or a
 * PartnerDiscountError. The private variables object feeds composeRequestBody, which pairs those
 * values with QUERY_DOCUMENT. Every parse overload ends in SimpleOperationResponseParser, which
 * builds Data through responseFieldMapper, then ApplyPartnerDiscount, whose __typename selects
 * AsOrder or AsPartnerDiscountError. The order branch holds a single SubscriptionOrderFragment,
 * and each type's marshaller writes back the fields its invoke reads, in the same order.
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

import no.talrebex.bysykkel.fragment.SubscriptionOrderFragment
import no.talrebex.bysykkel.type.CustomType
import no.talrebex.bysykkel.type.MilanAtmDataInput
import no.talrebex.bysykkel.type.PartnerType

/**
 * Applies a partner discount (Milan ATM card data) to an order. The result is the updated
 * order or a PartnerDiscountError.
 */
@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter", "PropertyName",
    "RemoveRedundantQualifierName")
/**
 * milanATMPartnerDiscountData is an Input, so a caller can leave it out of the request entirely
 * rather than send it as null. Equality covers all three constructor values.
 */
data class ApplyPartnerDiscountMutation(
  val orderId: String,
  val partnerId: PartnerType,
  val milanATMPartnerDiscountData: Input<MilanAtmDataInput>
) : Mutation<ApplyPartnerDiscountMutation.Data, ApplyPartnerDiscountMutation.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // Returns raw values keyed by variable name. partnerId is stored as the PartnerType enum
    // itself, not as its raw string.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      this["orderId"] = this@ApplyPartnerDiscountMutation.orderId
      this["partnerId"] = this@ApplyPartnerDiscountMutation.partnerId
      // Only a defined Input adds the key. Input.absent() leaves milanATMPartnerDiscountData out
      // of the map altogether. A defined Input holding null adds the key with a null value.
      if (this@ApplyPartnerDiscountMutation.milanATMPartnerDiscountData.defined) {
        this["milanATMPartnerDiscountData"] = this@ApplyPartnerDiscountMutation.milanATMPartnerDiscountData.value
      }
    }

    // orderId goes through the CustomType.ID adapter, and partnerId is sent as the enum's rawValue
    // string, which is the form the PartnerType! variable expects.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeCustom("orderId", CustomType.ID, this@ApplyPartnerDiscountMutation.orderId)
      writer.writeString("partnerId", this@ApplyPartnerDiscountMutation.partnerId.rawValue)
      // Follows the same rule as valueMap. An absent Input writes nothing. A defined Input holding
      // null passes a null marshaller to writeObject, so the field is sent as an explicit null. A
      // card value writes its own nested fields.
      if (this@ApplyPartnerDiscountMutation.milanATMPartnerDiscountData.defined) {
        writer.writeObject("milanATMPartnerDiscountData", this@ApplyPartnerDiscountMutation.milanATMPartnerDiscountData.value?.marshaller())
      }
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * Returns the parsed Data as it is, so both data type parameters are the same Data type.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  /**
   * All the other parse overloads end here. The parser builds Data through responseFieldMapper and
   * uses scalarTypeAdapters for custom scalars such as ID.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Copies the bytes into a new okio Buffer so that the BufferedSource overload can read them.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = parse(Buffer().write(byteString), scalarTypeAdapters)

  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, DEFAULT)

  /**
   * This overload and the no-argument one always include the full query text and never request
   * automatic persisted queries.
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
   * Passes both flags straight to OperationRequestBodyComposer, which decides whether the body
   * carries the query text, the persisted-query hash from operationId(), or both.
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
   * The Order branch. Apart from __typename, the order's fields are read only through the
   * SubscriptionOrderFragment held in Fragments.
   */
  data class AsOrder(
    val __typename: String,
    val fragments: Fragments
  ) {
    // Writes __typename and then the fragment's fields into the same writer, in the same order
    // that invoke reads them.
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@AsOrder.__typename)
      this@AsOrder.fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
          )

      /**
       * The same reader goes to Fragments, so the fragment's fields come from this object level.
       * The !! throws when __typename is missing.
       */
      operator fun invoke(reader: ResponseReader): AsOrder = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments(reader)
        AsOrder(
          __typename = __typename,
          fragments = fragments
        )
      }
    }

    data class Fragments(
      val subscriptionOrderFragment: SubscriptionOrderFragment
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(this@Fragments.subscriptionOrderFragment.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
            )

        /**
         * This fragment field has no type condition, because AsOrder is only built after the Order
         * condition has matched. The !! turns a missing fragment into a NullPointerException.
         */
        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
          val subscriptionOrderFragment = readFragment<SubscriptionOrderFragment>(RESPONSE_FIELDS[0]) { reader ->
            SubscriptionOrderFragment(reader)
          }!!
          Fragments(
            subscriptionOrderFragment = subscriptionOrderFragment
          )
        }
      }
    }
  }

  /**
   * The PartnerDiscountError branch. code and message are declared non-optional and read with !!,
   * so a reply that lacks either one fails to parse.
   */
  data class AsPartnerDiscountError(
    val __typename: String,
    val code: String,
    val message: String
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@AsPartnerDiscountError.__typename)
      writer.writeString(RESPONSE_FIELDS[1], this@AsPartnerDiscountError.code)
      writer.writeString(RESPONSE_FIELDS[2], this@AsPartnerDiscountError.message)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("code", "code", null, false, null),
          ResponseField.forString("message", "message", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): AsPartnerDiscountError = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val code = readString(RESPONSE_FIELDS[1])!!
        val message = readString(RESPONSE_FIELDS[2])!!
        AsPartnerDiscountError(
          __typename = __typename,
          code = code,
          message = message
        )
      }
    }
  }

  /**
   * Holds the result of applyPartnerDiscount, which can be one of two types. When __typename is
   * "Order", only asOrder is set. When it is "PartnerDiscountError", only asPartnerDiscountError
   * is set. Any other type name leaves both null.
   */
  data class ApplyPartnerDiscount(
    val __typename: String,
    val asOrder: AsOrder?,
    val asPartnerDiscountError: AsPartnerDiscountError?
  ) {
    /**
     * Only the branch that is set produces a marshaller; the other branch passes null to
     * writeFragment.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@ApplyPartnerDiscount.__typename)
      writer.writeFragment(this@ApplyPartnerDiscount.asOrder?.marshaller())
      writer.writeFragment(this@ApplyPartnerDiscount.asPartnerDiscountError?.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forFragment("__typename", "__typename", listOf(
            ResponseField.Condition.typeCondition(arrayOf("Order"))
          )),
          ResponseField.forFragment("__typename", "__typename", listOf(
            ResponseField.Condition.typeCondition(arrayOf("PartnerDiscountError"))
          ))
          )

      /**
       * Reads follow the order of RESPONSE_FIELDS. Entries 1 and 2 each carry a type condition, so
       * at most one of the two fragment reads produces a value.
       */
      operator fun invoke(reader: ResponseReader): ApplyPartnerDiscount = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val asOrder = readFragment<AsOrder>(RESPONSE_FIELDS[1]) { reader ->
          AsOrder(reader)
        }
        val asPartnerDiscountError = readFragment<AsPartnerDiscountError>(RESPONSE_FIELDS[2]) { reader ->
          AsPartnerDiscountError(reader)
        }
        ApplyPartnerDiscount(
          __typename = __typename,
          asOrder = asOrder,
          asPartnerDiscountError = asPartnerDiscountError
        )
      }
    }
  }

  /**
   * applyPartnerDiscount is optional in RESPONSE_FIELDS, so a null field in the reply gives a Data
   * holding null instead of an error.
   */
  data class Data(
    val applyPartnerDiscount: ApplyPartnerDiscount?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], this@Data.applyPartnerDiscount?.marshaller())
    }

    companion object {
      /**
       * All three arguments are variable references by name and must match the keys of valueMap.
       * When the Input is absent, the third name has no entry there.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forObject("applyPartnerDiscount", "applyPartnerDiscount", mapOf<String, Any?>(
            "orderId" to mapOf<String, Any?>(
              "kind" to "Variable",
              "variableName" to "orderId"),
            "partnerId" to mapOf<String, Any?>(
              "kind" to "Variable",
              "variableName" to "partnerId"),
            "milanATMPartnerDiscountData" to mapOf<String, Any?>(
              "kind" to "Variable",
              "variableName" to "milanATMPartnerDiscountData")), true, null)
          )

      operator fun invoke(reader: ResponseReader): Data = reader.run {
        val applyPartnerDiscount = readObject<ApplyPartnerDiscount>(RESPONSE_FIELDS[0]) { reader ->
          ApplyPartnerDiscount(reader)
        }
        Data(
          applyPartnerDiscount = applyPartnerDiscount
        )
      }

      /**
       * Produces the same mapping as responseFieldMapper but needs no mutation instance.
       */
      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
        Data(it)
      }
    }
  }

  companion object {
    /**
     * The fixed identifier returned by operationId(). When a body is composed with
     * autoPersistQueries, this value becomes the persisted-query hash.
     */
    const val OPERATION_ID: String =
        "b0309246243199f4a26ef22e8a7e0eb0d11bc7a87f647665c68cd0ae25605270"

    /**
     * Minified once, when the companion object initialises. subscriptionOrderFragment spreads
     * orderLinesFields and orderDiscountFragment, so all three fragment definitions must be in the
     * document. MilanATMDataInput carries no "!" here, which matches the optional Input.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          |mutation ApplyPartnerDiscount(${'$'}orderId: ID!, ${'$'}partnerId: PartnerType!, ${'$'}milanATMPartnerDiscountData: MilanATMDataInput) {
          |  applyPartnerDiscount(orderId: ${'$'}orderId, partnerId: ${'$'}partnerId, milanATMPartnerDiscountData: ${'$'}milanATMPartnerDiscountData) {
          |    __typename
          |    ... on Order {
          |      ...subscriptionOrderFragment
          |    }
          |    ... on PartnerDiscountError {
          |      code
          |      message
          |    }
          |  }
          |}
          |fragment subscriptionOrderFragment on Order {
          |  __typename
          |  id
          |  token
          |  amount
          |  currency
          |  ...orderLinesFields
          |  ...orderDiscountFragment
          |}
          |fragment orderDiscountFragment on Order {
          |  __typename
          |  discount {
          |    __typename
          |    code
          |    type
          |    amount
          |    discountedCost
          |    partnerId
          |  }
          |}
          |fragment orderLinesFields on Order {
          |  __typename
          |  orderLines {
          |    __typename
          |    totalAmount
          |    orderLineTitle
          |  }
          |}
          """.trimMargin()
        )

    /**
     * The value returned by name(). It matches the operation name in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "ApplyPartnerDiscount"
    }
  }
}
