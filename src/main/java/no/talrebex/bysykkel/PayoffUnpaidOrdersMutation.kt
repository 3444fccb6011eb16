/*
 * Sends the argument-free PayoffUnpaidOrders GraphQL mutation and reads back a list of orders.
 * With no inputs the class holds no state: variables() returns the shared empty set, and the
 * request body carries only QUERY_DOCUMENT. On parse, Data.invoke reads the list and passes each
 * element to PayoffUnpaidOrder.invoke. That method reads __typename and hands the same reader to
 * Fragments, so OrderInfoFragment reads the order's fields from that same object.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.ScalarTypeAdapters.Companion.DEFAULT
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

import no.talrebex.bysykkel.fragment.OrderInfoFragment

/**
 * Tries to charge every unpaid order of the user and returns those orders.
 */
@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter", "PropertyName",
    "RemoveRedundantQualifierName")
/**
 * A plain class, not a data class, since there are no constructor values; instances therefore
 * compare by identity.
 */
class PayoffUnpaidOrdersMutation : Mutation<PayoffUnpaidOrdersMutation.Data, PayoffUnpaidOrdersMutation.Data, Operation.Variables> {
  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun wrapData(data: Data?): Data? = data

  /**
   * QUERY_DOCUMENT declares no variables, so the shared empty set is used.
   */
  override fun variables(): Operation.Variables = Operation.EMPTY_VARIABLES

  override fun name(): OperationName = OPERATION_NAME

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  /**
   * Main parse path; the other parse overloads delegate here.
   */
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
   * Uses fixed settings: the full document text is included and no automatic persisted queries are
   * requested.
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
   * The order's fields live in fragments.orderInfoFragment, not as direct properties.
   */
  data class PayoffUnpaidOrder(
    val __typename: String,
    val fragments: Fragments
  ) {
    // Writes __typename, then lets the fragment write its own fields into the same object. The
    // output is one flat object, as in the reply.
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@PayoffUnpaidOrder.__typename)
      this@PayoffUnpaidOrder.fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): PayoffUnpaidOrder = reader.run {
        // The !! throws NullPointerException if __typename is missing.
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // Uses the element's own reader, so the fragment reads fields that sit beside __typename
        // rather than from a nested object.
        val fragments = Fragments(reader)
        PayoffUnpaidOrder(
          __typename = __typename,
          fragments = fragments
        )
      }
    }

    data class Fragments(
      val orderInfoFragment: OrderInfoFragment
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(this@Fragments.orderInfoFragment.marshaller())
      }

      companion object {
        /**
         * The fragment field is keyed on __typename and has no type conditions, so the fragment is
         * read for every element.
         */
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
            )

        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
          // The !! turns a null fragment result into a NullPointerException.
          val orderInfoFragment = readFragment<OrderInfoFragment>(RESPONSE_FIELDS[0]) { reader ->
            OrderInfoFragment(reader)
          }!!
          Fragments(
            orderInfoFragment = orderInfoFragment
          )
        }
      }
    }
  }

  /**
   * payoffUnpaidOrders is null when the reply's list is null; an empty list stays empty.
   */
  data class Data(
    val payoffUnpaidOrders: List<PayoffUnpaidOrder>?
  ) : Operation.Data {
    /**
     * value?. guards a null list; otherwise each element is written through its own marshaller.
     */
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeList(RESPONSE_FIELDS[0], this@Data.payoffUnpaidOrders) { value, listItemWriter ->
        value?.forEach { value ->
          listItemWriter.writeObject(value.marshaller())
        }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forList("payoffUnpaidOrders", "payoffUnpaidOrders", null, true, null)
          )

      operator fun invoke(reader: ResponseReader): Data = reader.run {
        // Each item is read as an object, and map { it!! } then throws NullPointerException on any
        // null item. A null list skips the map and stays null. For example, [order, null] fails,
        // while [] gives an empty list.
        val payoffUnpaidOrders = readList<PayoffUnpaidOrder>(RESPONSE_FIELDS[0]) { reader ->
          reader.readObject<PayoffUnpaidOrder> { reader ->
            PayoffUnpaidOrder(reader)
          }
        }?.map { it!! }
        Data(
          payoffUnpaidOrders = payoffUnpaidOrders
        )
      }

      /**
       * Builds a mapper without needing a mutation instance.
       */
      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
        Data(it)
      }
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "b2ed096fb44e47260b92ef8e3239f24d88cb21479d30771c0463b4133f75762f"

    /**
     * The spread orderInfoFragment must be defined in the same text, and its field list must match
     * what OrderInfoFragment reads.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          |mutation PayoffUnpaidOrders {
          |  payoffUnpaidOrders {
          |    __typename
          |    ...orderInfoFragment
          |  }
          |}
          |fragment orderInfoFragment on Order {
          |  __typename
          |  id
          |  token
          |  type
          |  status
          |  amount
          |  currency
          |  createdAt
          |  completedAt
          |}
          """.trimMargin()
        )

    /**
     * Must equal the operation name declared in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "PayoffUnpaidOrders"
    }
  }
}
