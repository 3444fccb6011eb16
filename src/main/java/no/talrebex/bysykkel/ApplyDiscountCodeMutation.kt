/*
 * Builds the ApplyDiscountCode GraphQL mutation for Apollo and turns the JSON reply back into
 * typed Kotlin objects. The caller creates the mutation with an order id and a code. The private
 * variables object supplies those values, and composeRequestBody pairs them with QUERY_DOCUMENT to
 * build the request. Every parse overload ends in SimpleOperationResponseParser, which reads
 * through responseFieldMapper into Data, then ApplyDiscountCode. The reply's __typename then
 * selects AsOrder or AsDiscountCodeError. Each nested type has a reader-side invoke and a
 * marshaller that writes the same fields back in the same order.
 */
package no.talrebex.bysykkel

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

import no.talrebex.bysykkel.fragment.OrderDiscountFragment
import no.talrebex.bysykkel.type.CustomType

/**
 * Applies a discount code to an order. The result is the order with its discount, or a
 * DiscountCodeError.
 */
@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter", "PropertyName",
    "RemoveRedundantQualifierName")
/**
 * equals and hashCode come only from orderId and discountCode, the two constructor properties, so
 * two instances built with the same pair compare equal.
 */
data class ApplyDiscountCodeMutation(
  val orderId: String,
  val discountCode: String
) : Mutation<ApplyDiscountCodeMutation.Data, ApplyDiscountCodeMutation.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // Holds the raw values under the variable names used in QUERY_DOCUMENT. The argument map in
    // Data.RESPONSE_FIELDS refers to these same two keys.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      this["orderId"] = this@ApplyDiscountCodeMutation.orderId
      this["discountCode"] = this@ApplyDiscountCodeMutation.discountCode
    }

    // orderId is written through the adapter registered for the CustomType.ID scalar rather than
    // as a plain string. Both fields are written unconditionally, matching the ID! and String!
    // declarations in the document.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeCustom("orderId", CustomType.ID, this@ApplyDiscountCodeMutation.orderId)
      writer.writeString("discountCode", this@ApplyDiscountCodeMutation.discountCode)
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * No wrapping takes place: the parsed Data is handed back unchanged, which is why both data type
   * parameters of Mutation are Data.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  /**
   * All the other parse overloads end here. The parser builds Data through responseFieldMapper and
   * uses scalarTypeAdapters to decode custom scalars.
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
   * This overload and the no-argument one always send the full query text and never request
   * automatic persisted queries. Only the scalar adapters differ between them.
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
   * Both flags pass straight to OperationRequestBodyComposer, which decides whether the body
   * carries the query text, the persisted-query hash taken from operationId(), or both.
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
   * The Order branch of the reply. Apart from __typename, all of its fields come from the shared
   * OrderDiscountFragment held in Fragments.
   */
  data class AsOrder(
    val __typename: String,
    val fragments: Fragments
  ) {
    // Writes __typename first and then lets Fragments write the fragment's fields into the same
    // writer, mirroring the read order in invoke.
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
       * The same reader is passed on to Fragments, so the fragment's fields are read from this
       * same object level rather than from a nested one. The !! throws a NullPointerException when
       * __typename is missing.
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
      val orderDiscountFragment: OrderDiscountFragment
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(this@Fragments.orderDiscountFragment.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
            )

        /**
         * This fragment field carries no type condition, because AsOrder is only built after the
         * outer Order condition has matched. The !! turns a missing fragment into a
         * NullPointerException.
         */
        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
          val orderDiscountFragment = readFragment<OrderDiscountFragment>(RESPONSE_FIELDS[0]) { reader ->
            OrderDiscountFragment(reader)
          }!!
          Fragments(
            orderDiscountFragment = orderDiscountFragment
          )
        }
      }
    }
  }

  /**
   * The DiscountCodeError branch. RESPONSE_FIELDS declares code and message as non-optional, and
   * invoke enforces that with !!.
   */
  data class AsDiscountCodeError(
    val __typename: String,
    val code: String,
    val message: String
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@AsDiscountCodeError.__typename)
      writer.writeString(RESPONSE_FIELDS[1], this@AsDiscountCodeError.code)
      writer.writeString(RESPONSE_FIELDS[2], this@AsDiscountCodeError.message)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("code", "code", null, false, null),
          ResponseField.forString("message", "message", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): AsDiscountCodeError = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val code = readString(RESPONSE_FIELDS[1])!!
        val message = readString(RESPONSE_FIELDS[2])!!
        AsDiscountCodeError(
          __typename = __typename,
          code = code,
          message = message
        )
      }
    }
  }

  /**
   * Holds the result of applyDiscountCode, which can be one of two types. When __typename is
   * "Order", only asOrder is filled. When it is "DiscountCodeError", only asDiscountCodeError is
   * filled. When it names neither type, both stay null, because each fragment field is guarded by
   * its own type condition.
   */
  data class ApplyDiscountCode(
    val __typename: String,
    val asOrder: AsOrder?,
    val asDiscountCodeError: AsDiscountCodeError?
  ) {
    /**
     * Only the branch that is set produces a marshaller; the unset branch passes null to
     * writeFragment.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@ApplyDiscountCode.__typename)
      writer.writeFragment(this@ApplyDiscountCode.asOrder?.marshaller())
      writer.writeFragment(this@ApplyDiscountCode.asDiscountCodeError?.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forFragment("__typename", "__typename", listOf(
            ResponseField.Condition.typeCondition(arrayOf("Order"))
          )),
          ResponseField.forFragment("__typename", "__typename", listOf(
            ResponseField.Condition.typeCondition(arrayOf("DiscountCodeError"))
          ))
          )

      /**
       * Reads follow the order of RESPONSE_FIELDS: the plain __typename first, then the two
       * conditional fragments.
       */
      operator fun invoke(reader: ResponseReader): ApplyDiscountCode = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val asOrder = readFragment<AsOrder>(RESPONSE_FIELDS[1]) { reader ->
          AsOrder(reader)
        }
        val asDiscountCodeError = readFragment<AsDiscountCodeError>(RESPONSE_FIELDS[2]) { reader ->
          AsDiscountCodeError(reader)
        }
        ApplyDiscountCode(
          __typename = __typename,
          asOrder = asOrder,
          asDiscountCodeError = asDiscountCodeError
        )
      }
    }
  }

  /**
   * The top-level result. forObject marks applyDiscountCode as optional (true), so a null field in
   * the reply gives a Data whose applyDiscountCode is null instead of an error.
   */
  data class Data(
    val applyDiscountCode: ApplyDiscountCode?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], this@Data.applyDiscountCode?.marshaller())
    }

    companion object {
      /**
       * Both arguments are marked as variables by name. These names must stay equal to the keys
       * written in valueMap, or the arguments will not resolve to the values that were sent.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forObject("applyDiscountCode", "applyDiscountCode", mapOf<String, Any?>(
            "orderId" to mapOf<String, Any?>(
              "kind" to "Variable",
              "variableName" to "orderId"),
            "discountCode" to mapOf<String, Any?>(
              "kind" to "Variable",
              "variableName" to "discountCode")), true, null)
          )

      operator fun invoke(reader: ResponseReader): Data = reader.run {
        val applyDiscountCode = readObject<ApplyDiscountCode>(RESPONSE_FIELDS[0]) { reader ->
          ApplyDiscountCode(reader)
        }
        Data(
          applyDiscountCode = applyDiscountCode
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
        "5a71aa38859b414318f90f6425c196100466f12b0cbf8d6899428b3f8d5d27bc"

    /**
     * The document is minified once, when the companion object initialises. The
     * orderDiscountFragment definition must stay in it because the mutation spreads that fragment,
     * and GraphQL requires every spread fragment to be defined in the same document.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          |mutation ApplyDiscountCode(${'$'}orderId: ID!, ${'$'}discountCode: String!) {
          |  applyDiscountCode(orderId: ${'$'}orderId, discountCode: ${'$'}discountCode) {
          |    __typename
          |    ... on Order {
          |      ...orderDiscountFragment
          |    }
          |    ... on DiscountCodeError {
          |      code
          |      message
          |    }
          |  }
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
          """.trimMargin()
        )

    /**
     * The value returned by name(). It matches the operation name written in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "ApplyDiscountCode"
    }
  }
}
