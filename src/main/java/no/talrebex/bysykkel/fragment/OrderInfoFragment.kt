/*
 * Reads and writes the order-list view of an order: id, token, type, status, amount, currency and
 * two timestamps. invoke takes each field from a ResponseReader by its RESPONSE_FIELDS index and
 * builds the data class. marshaller writes the same fields back with the same indexes. Only
 * __typename and id are required; every other field may be null and passes through as null in both
 * directions.
 */
package no.talrebex.bysykkel.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import java.util.Date
import no.talrebex.bysykkel.type.CustomType
import no.talrebex.bysykkel.type.RemoteOrderStatus
import no.talrebex.bysykkel.type.RemoteOrderType

/**
 * An order as the order list shows it (GraphQL fragment orderInfoFragment). `token` opens its
 * receipt; `completedAt` is when it was paid.
 *
 * GraphQL: type Order { id: ID!, token: String, type: RemoteOrderType, status: RemoteOrderStatus,
 * amount: Money, currency: String, createdAt: ISODateTime, completedAt: ISODateTime, ... }
 */
data class OrderInfoFragment(
  val __typename: String = "Order",
  val id: String,
  val token: String?,
  val type: RemoteOrderType?,
  val status: RemoteOrderStatus?,
  val amount: Double?,
  val currency: String?,
  val createdAt: Date?,
  val completedAt: Date?
) : GraphqlFragment {
  /**
   * Custom scalars (ID, MONEY, ISODATETIME) go through writeCustom, and enums are written as their
   * rawValue or as null.
   */
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
    writer.writeString(RESPONSE_FIELDS[0], this@OrderInfoFragment.__typename)
    // id is typed as a String here, so the ID custom scalar is expected to decode to a String.
    writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, this@OrderInfoFragment.id)
    writer.writeString(RESPONSE_FIELDS[2], this@OrderInfoFragment.token)
    writer.writeString(RESPONSE_FIELDS[3], this@OrderInfoFragment.type?.rawValue)
    writer.writeString(RESPONSE_FIELDS[4], this@OrderInfoFragment.status?.rawValue)
    writer.writeCustom(RESPONSE_FIELDS[5] as ResponseField.CustomTypeField, this@OrderInfoFragment.amount)
    writer.writeString(RESPONSE_FIELDS[6], this@OrderInfoFragment.currency)
    writer.writeCustom(RESPONSE_FIELDS[7] as ResponseField.CustomTypeField, this@OrderInfoFragment.createdAt)
    writer.writeCustom(RESPONSE_FIELDS[8] as ResponseField.CustomTypeField, this@OrderInfoFragment.completedAt)
  }

  companion object {
    /**
     * Nine entries, indexes 0 to 8, are used by both invoke and marshaller. Only __typename and id
     * are marked non-optional (false).
     */
    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forString("token", "token", null, true, null),
        ResponseField.forEnum("type", "type", null, true, null),
        ResponseField.forEnum("status", "status", null, true, null),
        ResponseField.forCustomType("amount", "amount", null, true, CustomType.MONEY, null),
        ResponseField.forString("currency", "currency", null, true, null),
        ResponseField.forCustomType("createdAt", "createdAt", null, true, CustomType.ISODATETIME, null),
        ResponseField.forCustomType("completedAt", "completedAt", null, true, CustomType.ISODATETIME, null)
        )

    /**
     * Must select exactly the fields in RESPONSE_FIELDS. Adding a field means adding an array
     * entry, a read, a write and a constructor parameter together.
     */
    val FRAGMENT_DEFINITION: String = """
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

    /**
     * A missing __typename or id throws at its !!, while every other field becomes null when it is
     * absent.
     */
    operator fun invoke(reader: ResponseReader): OrderInfoFragment = reader.run {
      val __typename = readString(RESPONSE_FIELDS[0])!!
      val id = readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
      val token = readString(RESPONSE_FIELDS[2])
      // Enum strings are converted only when present, so a null type or status stays null and
      // never reaches safeValueOf.
      val type = readString(RESPONSE_FIELDS[3])?.let { RemoteOrderType.safeValueOf(it) }
      val status = readString(RESPONSE_FIELDS[4])?.let { RemoteOrderStatus.safeValueOf(it) }
      // amount comes back as a Double from MONEY, and createdAt and completedAt come back as
      // java.util.Date from ISODATETIME. The adapters for those custom types must produce exactly
      // these classes or the reads fail.
      val amount = readCustomType<Double>(RESPONSE_FIELDS[5] as ResponseField.CustomTypeField)
      val currency = readString(RESPONSE_FIELDS[6])
      val createdAt = readCustomType<Date>(RESPONSE_FIELDS[7] as ResponseField.CustomTypeField)
      val completedAt = readCustomType<Date>(RESPONSE_FIELDS[8] as ResponseField.CustomTypeField)
      OrderInfoFragment(
        __typename = __typename,
        id = id,
        token = token,
        type = type,
        status = status,
        amount = amount,
        currency = currency,
        createdAt = createdAt,
        completedAt = completedAt
      )
    }

    /**
     * The naming warning is suppressed for the capitalised name; the mapper delegates to invoke.
     */
    @Suppress("FunctionName")
    fun Mapper(): ResponseFieldMapper<OrderInfoFragment> = ResponseFieldMapper { invoke(it) }
  }
}
