/*
 * Maps the discount part of an order between an Apollo response and Kotlin objects. invoke reads
 * the order's __typename and passes the nested discount object to Discount's invoke, which reads
 * each discount field in turn. marshaller does the reverse, writing the same fields back through
 * Discount.marshaller. Each class keeps a private RESPONSE_FIELDS array whose indexes its reader
 * and writer share, so the order of entries and the indexes used must change together, and
 * FRAGMENT_DEFINITION must select the same fields.
 */
package no.talrebex.bysykkel.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import no.talrebex.bysykkel.type.CustomType
import no.talrebex.bysykkel.type.PartnerType
import no.talrebex.bysykkel.type.RemoteDiscountType

/**
 * The discount on an order, if any (GraphQL fragment orderDiscountFragment).
 *
 * GraphQL: type Order { discount: Discount, ... }, type Discount { code: String,
 * type: RemoteDiscountType!, amount: Float!, discountedCost: Money!, partnerId: PartnerType }
 */
data class OrderDiscountFragment(
  val __typename: String = "Order",
  val discount: Discount?
) : GraphqlFragment {
  /**
   * Writes __typename first, then the discount object; the writer is supplied by the caller.
   */
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
    writer.writeString(RESPONSE_FIELDS[0], this@OrderDiscountFragment.__typename)
    // A missing discount is written as a null object rather than being skipped, which matches the
    // optional "discount" entry.
    writer.writeObject(RESPONSE_FIELDS[1], this@OrderDiscountFragment.discount?.marshaller())
  }

  companion object {
    /**
     * Index 0 is __typename and index 1 is discount. discount is marked optional (true) because an
     * order may carry no discount.
     */
    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forObject("discount", "discount", null, true, null)
        )

    /**
     * trimMargin strips everything up to each leading '|' and drops the blank first and last
     * lines, leaving the fragment text. Its nested selections must stay in line with Discount's
     * RESPONSE_FIELDS.
     */
    val FRAGMENT_DEFINITION: String = """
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

    /**
     * __typename is required, and a missing one throws at its !!. discount stays null when the
     * response has none. The lambda's reader is the reader of the nested discount object, not the
     * outer one.
     */
    operator fun invoke(reader: ResponseReader): OrderDiscountFragment = reader.run {
      val __typename = readString(RESPONSE_FIELDS[0])!!
      val discount = readObject<Discount>(RESPONSE_FIELDS[1]) { reader ->
        Discount(reader)
      }
      OrderDiscountFragment(
        __typename = __typename,
        discount = discount
      )
    }

    /**
     * Capitalised so that it reads like a constructor, hence the suppressed naming warning. The
     * returned mapper just calls invoke on the reader it is given.
     */
    @Suppress("FunctionName")
    fun Mapper(): ResponseFieldMapper<OrderDiscountFragment> = ResponseFieldMapper { invoke(it) }
  }

  /**
   * A discount: `amount` off (an amount when ABSOLUTE, a percentage when RELATIVE), leaving
   * `discountedCost`; `code` for a discount code, `partnerId` for a partner discount.
   */
  data class Discount(
    val __typename: String = "Discount",
    val code: String?,
    val type: RemoteDiscountType,
    val amount: Double,
    val discountedCost: Double,
    val partnerId: PartnerType?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Discount.__typename)
      // code may be null and is then written as a null string.
      writer.writeString(RESPONSE_FIELDS[1], this@Discount.code)
      // The enum goes out as its rawValue string, the same form that invoke turns back into
      // RemoteDiscountType.
      writer.writeString(RESPONSE_FIELDS[2], this@Discount.type.rawValue)
      writer.writeDouble(RESPONSE_FIELDS[3], this@Discount.amount)
      // discountedCost is a MONEY custom scalar, so it goes through writeCustom. The cast holds
      // because entry 4 is built with forCustomType.
      writer.writeCustom(RESPONSE_FIELDS[4] as ResponseField.CustomTypeField, this@Discount.discountedCost)
      writer.writeString(RESPONSE_FIELDS[5], this@Discount.partnerId?.rawValue)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("code", "code", null, true, null),
          ResponseField.forEnum("type", "type", null, false, null),
          ResponseField.forDouble("amount", "amount", null, false, null),
          ResponseField.forCustomType("discountedCost", "discountedCost", null, false, CustomType.MONEY, null),
          ResponseField.forEnum("partnerId", "partnerId", null, true, null)
          )

      /**
       * Fields are read by their array index. __typename, type, amount and discountedCost are
       * required, and a null for any of them throws at its !!. code and partnerId may be null.
       */
      operator fun invoke(reader: ResponseReader): Discount = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val code = readString(RESPONSE_FIELDS[1])
        val type = RemoteDiscountType.safeValueOf(readString(RESPONSE_FIELDS[2])!!)
        val amount = readDouble(RESPONSE_FIELDS[3])!!
        // readCustomType<Double> expects the value decoded for CustomType.MONEY to be a Double.
        val discountedCost = readCustomType<Double>(RESPONSE_FIELDS[4] as ResponseField.CustomTypeField)!!
        // The partnerId string is converted with safeValueOf only when it is present, so a null
        // partner stays null.
        val partnerId = readString(RESPONSE_FIELDS[5])?.let { PartnerType.safeValueOf(it) }
        Discount(
          __typename = __typename,
          code = code,
          type = type,
          amount = amount,
          discountedCost = discountedCost,
          partnerId = partnerId
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<Discount> = ResponseFieldMapper { invoke(it) }
    }
  }
}
