/*
 * Reads and writes the order that paid for a trip: its own token, amount and currency, plus the
 * orderLinesFields spread kept in Fragments. The companion's invoke reads the table in index order
 * and then reads the spread from the same reader. marshaller writes the values back in that same
 * order.
 */
package no.talrebex.bysykkel.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import no.talrebex.bysykkel.type.CustomType

/**
 * The order a trip was charged through (GraphQL fragment tripOrderFields). It spreads orderLinesFields.
 *
 * GraphQL: type Order { token: String, amount: Money, currency: String, ... }
 */
data class TripOrderFields(
  val __typename: String = "Order",
  val token: String?,
  val amount: Double?,
  val currency: String?,
  val fragments: Fragments
) : GraphqlFragment {
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
    writer.writeString(RESPONSE_FIELDS[0], this@TripOrderFields.__typename)
    writer.writeString(RESPONSE_FIELDS[1], this@TripOrderFields.token)
    // amount is a Double converted through the MONEY custom type, so 12.5 stays 12.5. This class
    // does no scaling to minor units.
    writer.writeCustom(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField, this@TripOrderFields.amount)
    writer.writeString(RESPONSE_FIELDS[3], this@TripOrderFields.currency)
    this@TripOrderFields.fragments.marshaller().marshal(writer)
  }

  companion object {
    /**
     * Only __typename is required. token, amount and currency may each be null.
     */
    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("token", "token", null, true, null),
        ResponseField.forCustomType("amount", "amount", null, true, CustomType.MONEY, null),
        ResponseField.forString("currency", "currency", null, true, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
        )

    val FRAGMENT_DEFINITION: String = """
        |fragment tripOrderFields on Order {
        |  __typename
        |  token
        |  amount
        |  currency
        |  ...orderLinesFields
        |}
        """.trimMargin()

    operator fun invoke(reader: ResponseReader): TripOrderFields = reader.run {
      val __typename = readString(RESPONSE_FIELDS[0])!!
      val token = readString(RESPONSE_FIELDS[1])
      val amount = readCustomType<Double>(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField)
      val currency = readString(RESPONSE_FIELDS[3])
      // orderLinesFields is read from the same reader because the spread adds its fields to the
      // Order object itself.
      val fragments = Fragments(reader)
      TripOrderFields(
        __typename = __typename,
        token = token,
        amount = amount,
        currency = currency,
        fragments = fragments
      )
    }

    @Suppress("FunctionName")
    fun Mapper(): ResponseFieldMapper<TripOrderFields> = ResponseFieldMapper { invoke(it) }
  }

  data class Fragments(
    val orderLinesFields: OrderLinesFields
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeFragment(this@Fragments.orderLinesFields.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
          )

      operator fun invoke(reader: ResponseReader): Fragments = reader.run {
        // The !! makes the spread mandatory, so a null result throws and no TripOrderFields is
        // built.
        val orderLinesFields = readFragment<OrderLinesFields>(RESPONSE_FIELDS[0]) { reader ->
          OrderLinesFields(reader)
        }!!
        Fragments(
          orderLinesFields = orderLinesFields
        )
      }
    }
  }
}
