/*
 * Maps an order's lines, each with an optional total amount and title, between a ResponseReader
 * and Kotlin objects. invoke reads the list field and builds one OrderLine per element through
 * OrderLine's invoke. marshaller writes the list back by asking each OrderLine for its own
 * marshaller. The list as a whole may be null, but its elements may not.
 */
package no.talrebex.bysykkel.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import no.talrebex.bysykkel.type.CustomType

/**
 * The lines of an order (GraphQL fragment orderLinesFields).
 *
 * GraphQL: type Order { orderLines: [OrderLine!], ... }, type OrderLine { totalAmount: Money,
 * orderLineTitle: String }
 */
data class OrderLinesFields(
  val __typename: String = "Order",
  val orderLines: List<OrderLine>?
) : GraphqlFragment {
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
    writer.writeString(RESPONSE_FIELDS[0], this@OrderLinesFields.__typename)
    // A null list is written as null. Otherwise each line is written as a nested object, in list
    // order.
    writer.writeList(RESPONSE_FIELDS[1], this@OrderLinesFields.orderLines) { value, listItemWriter ->
      value?.forEach { value ->
        listItemWriter.writeObject(value.marshaller())}
    }
  }

  companion object {
    /**
     * orderLines is marked optional, which matches the nullable List in the class.
     */
    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forList("orderLines", "orderLines", null, true, null)
        )

    val FRAGMENT_DEFINITION: String = """
        |fragment orderLinesFields on Order {
        |  __typename
        |  orderLines {
        |    __typename
        |    totalAmount
        |    orderLineTitle
        |  }
        |}
        """.trimMargin()

    /**
     * readList calls the lambda once per element, and each element is read as an object with its
     * own reader. A null list stays null through ?.map, while a null element throws at it!!. For
     * example, a response of [line, null] fails rather than yielding a shorter list.
     */
    operator fun invoke(reader: ResponseReader): OrderLinesFields = reader.run {
      val __typename = readString(RESPONSE_FIELDS[0])!!
      val orderLines = readList<OrderLine>(RESPONSE_FIELDS[1]) { reader ->
        reader.readObject<OrderLine> { reader ->
          OrderLine(reader)
        }
      }?.map { it!! }
      OrderLinesFields(
        __typename = __typename,
        orderLines = orderLines
      )
    }

    @Suppress("FunctionName")
    fun Mapper(): ResponseFieldMapper<OrderLinesFields> = ResponseFieldMapper { invoke(it) }
  }

  /**
   * One line of an order; both of its fields may be null.
   */
  data class OrderLine(
    val __typename: String = "OrderLine",
    val totalAmount: Double?,
    val orderLineTitle: String?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@OrderLine.__typename)
      // totalAmount is a MONEY scalar and is written through writeCustom, possibly as null.
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, this@OrderLine.totalAmount)
      writer.writeString(RESPONSE_FIELDS[2], this@OrderLine.orderLineTitle)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forCustomType("totalAmount", "totalAmount", null, true, CustomType.MONEY, null),
          ResponseField.forString("orderLineTitle", "orderLineTitle", null, true, null)
          )

      /**
       * Only __typename is required. totalAmount and orderLineTitle become null when they are
       * absent.
       */
      operator fun invoke(reader: ResponseReader): OrderLine = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val totalAmount = readCustomType<Double>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)
        val orderLineTitle = readString(RESPONSE_FIELDS[2])
        OrderLine(
          __typename = __typename,
          totalAmount = totalAmount,
          orderLineTitle = orderLineTitle
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<OrderLine> = ResponseFieldMapper { invoke(it) }
    }
  }
}
