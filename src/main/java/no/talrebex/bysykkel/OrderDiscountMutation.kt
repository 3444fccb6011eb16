/*
 * Sends the removeDiscountCode mutation for one order and reads back that order's discount. The
 * order id is the only variable and is required; it goes out through valueMap and the marshaller
 * as an ID scalar. The reply's removeDiscountCode field is read under the alias order into Order.
 * Order's fields come only from the orderDiscountFragment spread, which is read from the same
 * object into Fragments. Data, Order and its fragment are all non-null, so parsing throws if any
 * of them comes back null.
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
 * Removes the discount code from an order and returns the order (aliased `order`) with its
 * remaining discount, which is null once the code is gone.
 */
@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter", "PropertyName",
    "RemoveRedundantQualifierName")
data class OrderDiscountMutation(
  val orderId: String
) : Mutation<OrderDiscountMutation.Data, OrderDiscountMutation.Data, Operation.Variables> {
  /**
   * Transient and not a constructor property, so equals and hashCode use orderId alone.
   */
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // orderId is a plain String, not an Input, so the key is present in every request.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      this["orderId"] = this@OrderDiscountMutation.orderId
    }

    // Written as the ID custom scalar, the type the mutation declares for orderId.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeCustom("orderId", CustomType.ID, this@OrderDiscountMutation.orderId)
    }
  }

  /**
   * Identifier of this exact document, sent in place of the text when composeRequestBody is asked
   * for a persisted query.
   */
  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * Returns Data unchanged; the data and wrapped types are both Data.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  /**
   * The parser calls this with a reader on the reply's data object.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = parse(Buffer().write(byteString), scalarTypeAdapters)

  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, DEFAULT)

  /**
   * This overload and the next send the full mutation text and no persisted-query hash.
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
   * The order returned by the mutation; apart from __typename its fields live in fragments.
   */
  data class Order(
    val __typename: String,
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Order.__typename)
      this@Order.fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): Order = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // Same reader and object: the fragment's fields sit beside __typename, not under a key of
        // their own.
        val fragments = Fragments(reader)
        Order(
          __typename = __typename,
          fragments = fragments
        )
      }
    }

    data class Fragments(
      val orderDiscountFragment: OrderDiscountFragment
    ) {
      /**
       * The fragment writes into the same writer, mirroring how it was read.
       */
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(this@Fragments.orderDiscountFragment.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
            )

        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
          // The fragment is required, so a missing one throws here; the discount inside it may
          // still be null.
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

  data class Data(
    val order: Order
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], this@Data.order.marshaller())
    }

    companion object {
      /**
       * Response name order, field name removeDiscountCode: the reader looks up the aliased key
       * order in the reply, and orderId is bound to the variable of that name; false marks the
       * field non-null.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forObject("order", "removeDiscountCode", mapOf<String, Any?>(
            "orderId" to mapOf<String, Any?>(
              "kind" to "Variable",
              "variableName" to "orderId")), false, null)
          )

      operator fun invoke(reader: ResponseReader): Data = reader.run {
        // A null order throws, matching the non-null flag in RESPONSE_FIELDS.
        val order = readObject<Order>(RESPONSE_FIELDS[0]) { reader ->
          Order(reader)
        }!!
        Data(
          order = order
        )
      }

      /**
       * Same mapping as responseFieldMapper.
       */
      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
        Data(it)
      }
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "1400018494a826429596f37f9b4e7e9417d9ff7c0993e21b5e3e75eaba9912cb"

    /**
     * The alias in the text must stay order, since RESPONSE_FIELDS reads that key; the fragment
     * definition travels with the mutation because Order spreads it.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          |mutation OrderDiscount(${'$'}orderId: ID!) {
          |  order: removeDiscountCode(orderId: ${'$'}orderId) {
          |    __typename
          |    ...orderDiscountFragment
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

    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "OrderDiscount"
    }
  }
}
