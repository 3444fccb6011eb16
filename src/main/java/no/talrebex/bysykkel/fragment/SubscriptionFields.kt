/*
 * Converts a ProductSubscription response object to and from Kotlin values through the Apollo API,
 * keeping its own scalar fields and a required nested product. invoke reads RESPONSE_FIELDS by
 * index and builds the class, and marshaller writes the same indices back. The product is a
 * Product wrapper whose fields, beyond __typename, come from the productFieldsPM spread reached
 * through Product.Fragments.
 */
package no.talrebex.bysykkel.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import java.util.Date
import no.talrebex.bysykkel.type.CustomType

/**
 * The user's subscription: a product bought for a period (GraphQL fragment subscriptionFields). It
 * spreads productFieldsPM.
 *
 * GraphQL: type ProductSubscription { id: ID!, systemId: String, state: String,
 * validFrom: ISODateTime, validTo: ISODateTime, product: Product! }
 */
data class SubscriptionFields(
  val __typename: String = "ProductSubscription",
  val id: String,
  val systemId: String?,
  val state: String?,
  val validFrom: Date?,
  val validTo: Date?,
  val product: Product
) : GraphqlFragment {
  /**
   * id and the two dates go through their CustomType adapters, systemId and state are written as
   * plain strings, and product is written as a nested object.
   */
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
    writer.writeString(RESPONSE_FIELDS[0], this@SubscriptionFields.__typename)
    writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, this@SubscriptionFields.id)
    writer.writeString(RESPONSE_FIELDS[2], this@SubscriptionFields.systemId)
    writer.writeString(RESPONSE_FIELDS[3], this@SubscriptionFields.state)
    writer.writeCustom(RESPONSE_FIELDS[4] as ResponseField.CustomTypeField, this@SubscriptionFields.validFrom)
    writer.writeCustom(RESPONSE_FIELDS[5] as ResponseField.CustomTypeField, this@SubscriptionFields.validTo)
    // product is non-null, so its marshaller is called without a null check; the !! in invoke
    // keeps every read instance holding one.
    writer.writeObject(RESPONSE_FIELDS[6], this@SubscriptionFields.product.marshaller())
  }

  companion object {
    /**
     * state and systemId are nullable plain strings, so whatever state text the server sends is
     * kept as it is.
     */
    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forString("systemId", "systemId", null, true, null),
        ResponseField.forString("state", "state", null, true, null),
        ResponseField.forCustomType("validFrom", "validFrom", null, true, CustomType.ISODATETIME, null),
        ResponseField.forCustomType("validTo", "validTo", null, true, CustomType.ISODATETIME, null),
        ResponseField.forObject("product", "product", null, false, null)
        )

    /**
     * Because the text spreads productFieldsPM, an operation using it must also include that
     * fragment's definition, as GraphQL requires for each spread.
     */
    val FRAGMENT_DEFINITION: String = """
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
        """.trimMargin()

    /**
     * __typename, id and product are required, so a null for any of them throws a
     * NullPointerException here; the other four fields may be null.
     */
    operator fun invoke(reader: ResponseReader): SubscriptionFields = reader.run {
      val __typename = readString(RESPONSE_FIELDS[0])!!
      val id = readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
      val systemId = readString(RESPONSE_FIELDS[2])
      val state = readString(RESPONSE_FIELDS[3])
      val validFrom = readCustomType<Date>(RESPONSE_FIELDS[4] as ResponseField.CustomTypeField)
      val validTo = readCustomType<Date>(RESPONSE_FIELDS[5] as ResponseField.CustomTypeField)
      // The block gets a reader on the product object; Product reads __typename there and then
      // passes that same reader to its Fragments.
      val product = readObject<Product>(RESPONSE_FIELDS[6]) { reader ->
        Product(reader)
      }!!
      SubscriptionFields(
        __typename = __typename,
        id = id,
        systemId = systemId,
        state = state,
        validFrom = validFrom,
        validTo = validTo,
        product = product
      )
    }

    @Suppress("FunctionName")
    fun Mapper(): ResponseFieldMapper<SubscriptionFields> = ResponseFieldMapper { invoke(it) }
  }

  /**
   * The product nested in a subscription carries only __typename itself; all its other values come
   * through productFieldsPM.
   */
  data class Product(
    val __typename: String = "Product",
    val fragments: Fragments
  ) {
    /**
     * The fragment marshaller writes into the same writer after __typename, so the fragment values
     * and the type name form one object.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Product.__typename)
      this@Product.fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): Product = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments(reader)
        Product(
          __typename = __typename,
          fragments = fragments
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<Product> = ResponseFieldMapper { invoke(it) }
    }

    data class Fragments(
      val productFieldsPM: ProductFieldsPM
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(this@Fragments.productFieldsPM.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
            )

        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
          // The !! means a product whose productFieldsPM read returns null fails the whole
          // subscription read.
          val productFieldsPM = readFragment<ProductFieldsPM>(RESPONSE_FIELDS[0]) { reader ->
            ProductFieldsPM(reader)
          }!!
          Fragments(
            productFieldsPM = productFieldsPM
          )
        }
      }
    }
  }
}
