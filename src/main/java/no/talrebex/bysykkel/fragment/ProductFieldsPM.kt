/*
 * Maps a product with its price matrices and partners between a ResponseReader and Kotlin objects.
 * invoke reads the product's scalar fields, then two lists. In connectionPriceMatrixes each
 * element carries a PriceMatrix holding a required list of Matrix steps; in partners each element
 * reads the spread partnerFields fragment into PartnerFields. marshaller and each nested
 * marshaller write the same structure back with the same RESPONSE_FIELDS indexes. Required fields
 * throw at !! when absent, and optional fields and the two top-level lists may be null, but no
 * list may contain a null element.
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
import no.talrebex.bysykkel.type.PriceMatrixItemType
import no.talrebex.bysykkel.type.RenewOptMethod
import no.talrebex.bysykkel.type.VehicleCategory2

/**
 * A product with its price matrices, one per vehicle category (GraphQL fragment productFieldsPM). It
 * spreads partnerFields.
 *
 * GraphQL: see ProductFragment; type ConnectionPriceMatrix { priceMatrix: PriceMatrix!,
 * vehicleCategory: VehicleCategory2! }, type PriceMatrix { matrix: [PriceMatrixItem!]!,
 * lastStepInfinite: Boolean! }, type PriceMatrixItem { type: PriceMatrixItemType!, price: Money!,
 * quantity: Int!, minutes: Int! }
 */
data class ProductFieldsPM(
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
  val connectionPriceMatrixes: List<ConnectionPriceMatrix>?,
  val partners: List<Partner>?
) : GraphqlFragment {
  /**
   * Written in RESPONSE_FIELDS order, indexes 0 to 12. Custom scalars (ID, MONEY, ISODATETIME) go
   * through writeCustom, and enums are written as rawValue.
   */
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
    writer.writeString(RESPONSE_FIELDS[0], this@ProductFieldsPM.__typename)
    writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, this@ProductFieldsPM.id)
    writer.writeString(RESPONSE_FIELDS[2], this@ProductFieldsPM.name)
    writer.writeString(RESPONSE_FIELDS[3], this@ProductFieldsPM.descriptionText)
    writer.writeCustom(RESPONSE_FIELDS[4] as ResponseField.CustomTypeField, this@ProductFieldsPM.price)
    writer.writeCustom(RESPONSE_FIELDS[5] as ResponseField.CustomTypeField, this@ProductFieldsPM.validFrom)
    writer.writeCustom(RESPONSE_FIELDS[6] as ResponseField.CustomTypeField, this@ProductFieldsPM.validTo)
    writer.writeString(RESPONSE_FIELDS[7], this@ProductFieldsPM.durationMethod?.rawValue)
    writer.writeInt(RESPONSE_FIELDS[8], this@ProductFieldsPM.durationMins)
    writer.writeBoolean(RESPONSE_FIELDS[9], this@ProductFieldsPM.purchasable)
    writer.writeString(RESPONSE_FIELDS[10], this@ProductFieldsPM.renewOptMethod?.rawValue)
    // A null list is written as null. Otherwise each element writes itself as a nested object
    // through its own marshaller.
    writer.writeList(RESPONSE_FIELDS[11], this@ProductFieldsPM.connectionPriceMatrixes) { value, listItemWriter ->
      value?.forEach { value ->
        listItemWriter.writeObject(value.marshaller())}
    }
    // Each Partner writes its __typename and then the PartnerFields fields into the element
    // object.
    writer.writeList(RESPONSE_FIELDS[12], this@ProductFieldsPM.partners) { value, listItemWriter ->
      value?.forEach { value ->
        listItemWriter.writeObject(value.marshaller())}
    }
  }

  companion object {
    /**
     * Thirteen entries. The required ones (false) are __typename, id, name, price and purchasable.
     * The two lists are optional, which matches the nullable Lists in the class.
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
        ResponseField.forList("connectionPriceMatrixes", "connectionPriceMatrixes", null, true, null),
        ResponseField.forList("partners", "partners", null, true, null)
        )

    /**
     * The partners block spreads partnerFields, so a GraphQL document using this fragment also
     * needs the text of PartnerFields.FRAGMENT_DEFINITION.
     */
    val FRAGMENT_DEFINITION: String = """
        |fragment productFieldsPM on Product {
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
        |  connectionPriceMatrixes {
        |    __typename
        |    priceMatrix {
        |      __typename
        |      matrix {
        |        __typename
        |        type
        |        price
        |        quantity
        |        minutes
        |      }
        |      lastStepInfinite
        |    }
        |    vehicleCategory
        |  }
        |  partners {
        |    __typename
        |    ...partnerFields
        |  }
        |}
        """.trimMargin()

    /**
     * id, name, price and purchasable are required and throw at !! if absent. validFrom and
     * validTo come back as Date from ISODATETIME, and price comes back as Double from MONEY.
     */
    operator fun invoke(reader: ResponseReader): ProductFieldsPM = reader.run {
      val __typename = readString(RESPONSE_FIELDS[0])!!
      val id = readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
      val name = readString(RESPONSE_FIELDS[2])!!
      val descriptionText = readString(RESPONSE_FIELDS[3])
      val price = readCustomType<Double>(RESPONSE_FIELDS[4] as ResponseField.CustomTypeField)!!
      val validFrom = readCustomType<Date>(RESPONSE_FIELDS[5] as ResponseField.CustomTypeField)
      val validTo = readCustomType<Date>(RESPONSE_FIELDS[6] as ResponseField.CustomTypeField)
      // Enum strings are converted only when present, so a null durationMethod or renewOptMethod
      // never reaches safeValueOf.
      val durationMethod = readString(RESPONSE_FIELDS[7])?.let { DurationMethod.safeValueOf(it) }
      val durationMins = readInt(RESPONSE_FIELDS[8])
      val purchasable = readBoolean(RESPONSE_FIELDS[9])!!
      val renewOptMethod = readString(RESPONSE_FIELDS[10])?.let { RenewOptMethod.safeValueOf(it) }
      // A null list stays null through ?.map, while a null element throws at it!!. Each element is
      // read by ConnectionPriceMatrix's invoke with the element's own reader.
      val connectionPriceMatrixes = readList<ConnectionPriceMatrix>(RESPONSE_FIELDS[11]) { reader ->
        reader.readObject<ConnectionPriceMatrix> { reader ->
          ConnectionPriceMatrix(reader)
        }
      }?.map { it!! }
      // Uses the same list handling as above, with each element read by Partner's invoke.
      val partners = readList<Partner>(RESPONSE_FIELDS[12]) { reader ->
        reader.readObject<Partner> { reader ->
          Partner(reader)
        }
      }?.map { it!! }
      ProductFieldsPM(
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
        connectionPriceMatrixes = connectionPriceMatrixes,
        partners = partners
      )
    }

    @Suppress("FunctionName")
    fun Mapper(): ResponseFieldMapper<ProductFieldsPM> = ResponseFieldMapper { invoke(it) }
  }

  /**
   * The price matrix of one vehicle category.
   */
  data class ConnectionPriceMatrix(
    val __typename: String = "ConnectionPriceMatrix",
    val priceMatrix: PriceMatrix,
    val vehicleCategory: VehicleCategory2
  ) {
    /**
     * Writes the nested priceMatrix object, then the category as its rawValue string.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@ConnectionPriceMatrix.__typename)
      writer.writeObject(RESPONSE_FIELDS[1], this@ConnectionPriceMatrix.priceMatrix.marshaller())
      writer.writeString(RESPONSE_FIELDS[2], this@ConnectionPriceMatrix.vehicleCategory.rawValue)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forObject("priceMatrix", "priceMatrix", null, false, null),
          ResponseField.forEnum("vehicleCategory", "vehicleCategory", null, false, null)
          )

      /**
       * All three fields are required, so a null priceMatrix or vehicleCategory throws at !!.
       */
      operator fun invoke(reader: ResponseReader): ConnectionPriceMatrix = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val priceMatrix = readObject<PriceMatrix>(RESPONSE_FIELDS[1]) { reader ->
          PriceMatrix(reader)
        }!!
        val vehicleCategory = VehicleCategory2.safeValueOf(readString(RESPONSE_FIELDS[2])!!)
        ConnectionPriceMatrix(
          __typename = __typename,
          priceMatrix = priceMatrix,
          vehicleCategory = vehicleCategory
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<ConnectionPriceMatrix> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * matrix is a required, non-nullable list, unlike the product's two top-level lists.
   */
  data class PriceMatrix(
    val __typename: String = "PriceMatrix",
    val matrix: List<Matrix>,
    val lastStepInfinite: Boolean
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@PriceMatrix.__typename)
      // matrix is never null here, so the value?. check only satisfies the writer's nullable
      // parameter.
      writer.writeList(RESPONSE_FIELDS[1], this@PriceMatrix.matrix) { value, listItemWriter ->
        value?.forEach { value ->
          listItemWriter.writeObject(value.marshaller())}
      }
      writer.writeBoolean(RESPONSE_FIELDS[2], this@PriceMatrix.lastStepInfinite)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forList("matrix", "matrix", null, false, null),
          ResponseField.forBoolean("lastStepInfinite", "lastStepInfinite", null, false, null)
          )

      /**
       * The list itself gets !!, so a missing matrix throws, and any null step throws as well. An
       * empty list passes through as an empty matrix.
       */
      operator fun invoke(reader: ResponseReader): PriceMatrix = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val matrix = readList<Matrix>(RESPONSE_FIELDS[1]) { reader ->
          reader.readObject<Matrix> { reader ->
            Matrix(reader)
          }
        }!!.map { it!! }
        // lastStepInfinite is required and is read after the list.
        val lastStepInfinite = readBoolean(RESPONSE_FIELDS[2])!!
        PriceMatrix(
          __typename = __typename,
          matrix = matrix,
          lastStepInfinite = lastStepInfinite
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<PriceMatrix> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * One step: `quantity` periods of `minutes` minutes each, at `price` a period (UNLOCK: once).
   */
  data class Matrix(
    val __typename: String = "PriceMatrixItem",
    val type: PriceMatrixItemType,
    val price: Double,
    val quantity: Int,
    val minutes: Int
  ) {
    /**
     * Writes type as its rawValue and price through the MONEY custom scalar; quantity and minutes
     * are plain Ints.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Matrix.__typename)
      writer.writeString(RESPONSE_FIELDS[1], this@Matrix.type.rawValue)
      writer.writeCustom(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField, this@Matrix.price)
      writer.writeInt(RESPONSE_FIELDS[3], this@Matrix.quantity)
      writer.writeInt(RESPONSE_FIELDS[4], this@Matrix.minutes)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forEnum("type", "type", null, false, null),
          ResponseField.forCustomType("price", "price", null, false, CustomType.MONEY, null),
          ResponseField.forInt("quantity", "quantity", null, false, null),
          ResponseField.forInt("minutes", "minutes", null, false, null)
          )

      /**
       * Every field is required, so a missing type, price, quantity or minutes throws at its !!.
       */
      operator fun invoke(reader: ResponseReader): Matrix = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val type = PriceMatrixItemType.safeValueOf(readString(RESPONSE_FIELDS[1])!!)
        val price = readCustomType<Double>(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField)!!
        val quantity = readInt(RESPONSE_FIELDS[3])!!
        val minutes = readInt(RESPONSE_FIELDS[4])!!
        Matrix(
          __typename = __typename,
          type = type,
          price = price,
          quantity = quantity,
          minutes = minutes
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<Matrix> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * A partner element. Its own fields live only in fragments, which is read from the same object.
   */
  data class Partner(
    val __typename: String = "Partner",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Partner.__typename)
      // Fragments writes the PartnerFields fields into this same element object after __typename.
      this@Partner.fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
          )

      /**
       * Fragments is read with this same reader, so PartnerFields sees the partner object's fields
       * directly.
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

        /**
         * The fragment entry has no condition, so partnerFields is read whatever the __typename,
         * and !! makes a null result throw.
         */
        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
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
