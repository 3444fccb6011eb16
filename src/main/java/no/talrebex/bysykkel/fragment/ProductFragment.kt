/*
 * Maps one Product object of a GraphQL response to and from Kotlin values through the Apollo API.
 * The companion's invoke reads the RESPONSE_FIELDS entries through a ResponseReader in index order
 * and builds the data class, and marshaller writes the same indices back in the same order, so
 * both depend on one table. Each partner is a nested Partner whose fields, beyond __typename, come
 * from the partnerFields spread reached through Partner.Fragments.
 */
package no.talrebex.bysykkel.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import java.util.Date
import no.talrebex.bysykkel.type.CustomType
import no.talrebex.bysykkel.type.DurationMethod
import no.talrebex.bysykkel.type.RenewOptMethod

/**
 * A subscription product as the product lists show it (GraphQL fragment productFields; GraphQlApiClient
 * reads it as `fragments.productFragment`). It spreads partnerFields.
 *
 * GraphQL: type Product { id: ID!, name: String!, descriptionText: String, price: Money!,
 * validFrom: ISODateTime, validTo: ISODateTime, durationMethod: DurationMethod, durationMins: Int,
 * purchasable: Boolean!, renewOptMethod: RenewOptMethod, partners: [Partner!],
 * connectionPriceMatrixes: [ConnectionPriceMatrix!] }
 */
data class ProductFragment(
  val __typename: String = "Product",
  val id: String,
  val name: String,
  val descriptionText: String?,
  val price: Double,
  val validFrom: Date?,
  val validTo: Date?,
  val durationMethod: DurationMethod?,
  val durationMins: Int?,
  val purchasable: Boolean,
  val renewOptMethod: RenewOptMethod?,
  val partners: List<Partner>?
) : GraphqlFragment {
  /**
   * Custom-type fields go through the adapter registered for their CustomType, and enums are
   * written as their rawValue, so a null enum writes null.
   */
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
    writer.writeString(RESPONSE_FIELDS[0], this@ProductFragment.__typename)
    writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, this@ProductFragment.id)
    writer.writeString(RESPONSE_FIELDS[2], this@ProductFragment.name)
    writer.writeString(RESPONSE_FIELDS[3], this@ProductFragment.descriptionText)
    writer.writeCustom(RESPONSE_FIELDS[4] as ResponseField.CustomTypeField, this@ProductFragment.price)
    writer.writeCustom(RESPONSE_FIELDS[5] as ResponseField.CustomTypeField, this@ProductFragment.validFrom)
    writer.writeCustom(RESPONSE_FIELDS[6] as ResponseField.CustomTypeField, this@ProductFragment.validTo)
    writer.writeString(RESPONSE_FIELDS[7], this@ProductFragment.durationMethod?.rawValue)
    writer.writeInt(RESPONSE_FIELDS[8], this@ProductFragment.durationMins)
    writer.writeBoolean(RESPONSE_FIELDS[9], this@ProductFragment.purchasable)
    writer.writeString(RESPONSE_FIELDS[10], this@ProductFragment.renewOptMethod?.rawValue)
    // A null list is written as null; otherwise each Partner writes its own __typename and its
    // partnerFields values as one item object.
    writer.writeList(RESPONSE_FIELDS[11], this@ProductFragment.partners) { value, listItemWriter ->
      value?.forEach { value ->
        listItemWriter.writeObject(value.marshaller())}
    }
  }

  companion object {
    /**
     * marshaller and invoke refer to these entries by position, so inserting or moving one shifts
     * every later index in both methods. The fourth argument is the nullable flag and matches the
     * ? on each property.
     */
    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forString("name", "name", null, false, null),
        ResponseField.forString("descriptionText", "descriptionText", null, true, null),
        ResponseField.forCustomType("price", "price", null, false, CustomType.MONEY, null),
        ResponseField.forCustomType("validFrom", "validFrom", null, true, CustomType.ISODATETIME, null),
        ResponseField.forCustomType("validTo", "validTo", null, true, CustomType.ISODATETIME, null),
        ResponseField.forEnum("durationMethod", "durationMethod", null, true, null),
        ResponseField.forInt("durationMins", "durationMins", null, true, null),
        ResponseField.forBoolean("purchasable", "purchasable", null, false, null),
        ResponseField.forEnum("renewOptMethod", "renewOptMethod", null, true, null),
        ResponseField.forList("partners", "partners", null, true, null)
        )

    /**
     * trimMargin drops everything up to and including each leading bar. Because the text spreads
     * partnerFields, an operation document using it must also carry that fragment's definition, as
     * GraphQL requires for each spread.
     */
    val FRAGMENT_DEFINITION: String = """
        |fragment productFields on Product {
        |  __typename
        |  id
        |  name
        |  descriptionText
        |  price
        |  validFrom
        |  validTo
        |  durationMethod
        |  durationMins
        |  purchasable
        |  renewOptMethod
        |  partners {
        |    __typename
        |    ...partnerFields
        |  }
        |}
        """.trimMargin()

    /**
     * Non-null schema fields are read with !!, so a response lacking __typename, id, name, price
     * or purchasable throws a NullPointerException here instead of giving a partial object.
     */
    operator fun invoke(reader: ResponseReader): ProductFragment = reader.run {
      val __typename = readString(RESPONSE_FIELDS[0])!!
      val id = readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
      val name = readString(RESPONSE_FIELDS[2])!!
      val descriptionText = readString(RESPONSE_FIELDS[3])
      val price = readCustomType<Double>(RESPONSE_FIELDS[4] as ResponseField.CustomTypeField)!!
      val validFrom = readCustomType<Date>(RESPONSE_FIELDS[5] as ResponseField.CustomTypeField)
      val validTo = readCustomType<Date>(RESPONSE_FIELDS[6] as ResponseField.CustomTypeField)
      // safeValueOf is called only for a present string; a null field stays null without reaching
      // it.
      val durationMethod = readString(RESPONSE_FIELDS[7])?.let { DurationMethod.safeValueOf(it) }
      val durationMins = readInt(RESPONSE_FIELDS[8])
      val purchasable = readBoolean(RESPONSE_FIELDS[9])!!
      val renewOptMethod = readString(RESPONSE_FIELDS[10])?.let { RenewOptMethod.safeValueOf(it) }
      // A null list keeps partners null; otherwise each element is read as a Partner object, and
      // map { it!! } throws on a null element, so a present list holds only non-null partners.
      val partners = readList<Partner>(RESPONSE_FIELDS[11]) { reader ->
        reader.readObject<Partner> { reader ->
          Partner(reader)
        }
      }?.map { it!! }
      ProductFragment(
        __typename = __typename,
        id = id,
        name = name,
        descriptionText = descriptionText,
        price = price,
        validFrom = validFrom,
        validTo = validTo,
        durationMethod = durationMethod,
        durationMins = durationMins,
        purchasable = purchasable,
        renewOptMethod = renewOptMethod,
        partners = partners
      )
    }

    /**
     * The factory is named like a type, hence the suppression; the mapper just forwards each
     * reader to invoke.
     */
    @Suppress("FunctionName")
    fun Mapper(): ResponseFieldMapper<ProductFragment> = ResponseFieldMapper { invoke(it) }
  }

  data class Partner(
    val __typename: String = "Partner",
    val fragments: Fragments
  ) {
    /**
     * The fragment marshaller writes into this same writer after __typename, so the partnerFields
     * values land in the same flat object.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Partner.__typename)
      this@Partner.fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
          )

      /**
       * The same reader goes to Fragments because the spread fields sit on this partner object,
       * not under a child field.
       */
      operator fun invoke(reader: ResponseReader): Partner = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments(reader)
        Partner(
          __typename = __typename,
          fragments = fragments
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<Partner> = ResponseFieldMapper { invoke(it) }
    }

    data class Fragments(
      val partnerFields: PartnerFields
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(this@Fragments.partnerFields.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
            )

        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
          // The forFragment entry has null type conditions, and the !! makes a null result throw,
          // so each Partner must yield partnerFields.
          val partnerFields = readFragment<PartnerFields>(RESPONSE_FIELDS[0]) { reader ->
            PartnerFields(reader)
          }!!
          Fragments(
            partnerFields = partnerFields
          )
        }
      }
    }
  }
}
