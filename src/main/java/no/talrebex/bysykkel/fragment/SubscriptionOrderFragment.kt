/*
 * Converts an Order response object between Apollo response form and a Kotlin data class, holding
 * its own id, token, amount and currency plus two spread fragments. The spreads sit directly on
 * the order, so invoke reads the scalar fields and then hands the same reader to Fragments, and
 * marshaller writes the scalars and then lets Fragments write into the same writer. Both spread
 * fragments are required: a null from either read throws.
 */
package no.talrebex.bysykkel.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import no.talrebex.bysykkel.type.CustomType

/**
 * An order for a subscription, before it is paid (GraphQL fragment subscriptionOrderFragment). It
 * spreads orderLinesFields and orderDiscountFragment.
 *
 * GraphQL: type Order { id: ID!, token: String, amount: Money, currency: String, ... }
 */
data class SubscriptionOrderFragment(
  val __typename: String = "Order",
  val id: String,
  val token: String?,
  val amount: Double?,
  val currency: String?,
  val fragments: Fragments
) : GraphqlFragment {
  /**
   * amount passes through the MONEY adapter and id through the ID adapter; token and currency are
   * nullable plain strings.
   */
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
    writer.writeString(RESPONSE_FIELDS[0], this@SubscriptionOrderFragment.__typename)
    writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, this@SubscriptionOrderFragment.id)
    writer.writeString(RESPONSE_FIELDS[2], this@SubscriptionOrderFragment.token)
    writer.writeCustom(RESPONSE_FIELDS[3] as ResponseField.CustomTypeField, this@SubscriptionOrderFragment.amount)
    writer.writeString(RESPONSE_FIELDS[4], this@SubscriptionOrderFragment.currency)
    // Runs after the order's own fields so the fragment values are merged into this same object
    // rather than nested under a field.
    this@SubscriptionOrderFragment.fragments.marshaller().marshal(writer)
  }

  companion object {
    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forString("token", "token", null, true, null),
        ResponseField.forCustomType("amount", "amount", null, true, CustomType.MONEY, null),
        ResponseField.forString("currency", "currency", null, true, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
        )

    /**
     * An operation using this text must also include the orderLinesFields and
     * orderDiscountFragment definitions, since GraphQL requires each spread fragment to be defined
     * in the same document.
     */
    val FRAGMENT_DEFINITION: String = """
        |fragment subscriptionOrderFragment on Order {
        |  __typename
        |  id
        |  token
        |  amount
        |  currency
        |  ...orderLinesFields
        |  ...orderDiscountFragment
        |}
        """.trimMargin()

    /**
     * Only __typename and id are required; an order without an amount gives null here, not zero.
     */
    operator fun invoke(reader: ResponseReader): SubscriptionOrderFragment = reader.run {
      val __typename = readString(RESPONSE_FIELDS[0])!!
      val id = readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
      val token = readString(RESPONSE_FIELDS[2])
      val amount = readCustomType<Double>(RESPONSE_FIELDS[3] as ResponseField.CustomTypeField)
      val currency = readString(RESPONSE_FIELDS[4])
      // The same reader is passed on because the spreads read fields of this order object, not of
      // a child object.
      val fragments = Fragments(reader)
      SubscriptionOrderFragment(
        __typename = __typename,
        id = id,
        token = token,
        amount = amount,
        currency = currency,
        fragments = fragments
      )
    }

    @Suppress("FunctionName")
    fun Mapper(): ResponseFieldMapper<SubscriptionOrderFragment> = ResponseFieldMapper { invoke(it) }
  }

  data class Fragments(
    val orderLinesFields: OrderLinesFields,
    val orderDiscountFragment: OrderDiscountFragment
  ) {
    /**
     * Writes orderLinesFields before orderDiscountFragment, the same order in which invoke reads
     * them.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeFragment(this@Fragments.orderLinesFields.marshaller())
      writer.writeFragment(this@Fragments.orderDiscountFragment.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null),
          ResponseField.forFragment("__typename", "__typename", null)
          )

      /**
       * Each forFragment entry has null type conditions, and the trailing !! turns a null result
       * from either read into a NullPointerException.
       */
      operator fun invoke(reader: ResponseReader): Fragments = reader.run {
        val orderLinesFields = readFragment<OrderLinesFields>(RESPONSE_FIELDS[0]) { reader ->
          OrderLinesFields(reader)
        }!!
        val orderDiscountFragment = readFragment<OrderDiscountFragment>(RESPONSE_FIELDS[1]) { reader ->
          OrderDiscountFragment(reader)
        }!!
        Fragments(
          orderLinesFields = orderLinesFields,
          orderDiscountFragment = orderDiscountFragment
        )
      }
    }
  }
}
