/*
 * Converts a Vehicle object in a GraphQL response to and from VehicleFields. The marshaller and
 * invoke both reach the seven fields through RESPONSE_FIELDS by index, so that array's order links
 * writing and reading. Mapper gives invoke to Apollo, and FRAGMENT_DEFINITION holds the matching
 * fragment text.
 */
package no.talrebex.bysykkel.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import no.talrebex.bysykkel.type.CustomType
import no.talrebex.bysykkel.type.VehicleCategory2

/**
 * A vehicle (GraphQL fragment vehicleFields).
 *
 * GraphQL: type Vehicle { id: ID!, name: String, number: String, batteryCharge: Int (percent),
 * category: VehicleCategory2, virtuallyCapable: Boolean }
 */
data class VehicleFields(
  val __typename: String = "Vehicle",
  val id: String,
  val name: String?,
  val number: String?,
  val batteryCharge: Int?,
  val category: VehicleCategory2?,
  val virtuallyCapable: Boolean?
) : GraphqlFragment {
  /**
   * Writes each property to the field at the same index that invoke reads it from.
   */
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
    writer.writeString(RESPONSE_FIELDS[0], this@VehicleFields.__typename)
    // The cast is needed because the array is typed as plain ResponseField, and id is written as
    // the CustomType.ID custom scalar.
    writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, this@VehicleFields.id)
    writer.writeString(RESPONSE_FIELDS[2], this@VehicleFields.name)
    writer.writeString(RESPONSE_FIELDS[3], this@VehicleFields.number)
    writer.writeInt(RESPONSE_FIELDS[4], this@VehicleFields.batteryCharge)
    // The enum is written as its rawValue string, and a null category writes null.
    writer.writeString(RESPONSE_FIELDS[5], this@VehicleFields.category?.rawValue)
    writer.writeBoolean(RESPONSE_FIELDS[6], this@VehicleFields.virtuallyCapable)
  }

  companion object {
    /**
     * Entries 0 and 1 are declared non-optional and the rest optional, matching the nullable
     * properties; reordering entries breaks both the marshaller and invoke.
     */
    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forString("name", "name", null, true, null),
        ResponseField.forString("number", "number", null, true, null),
        ResponseField.forInt("batteryCharge", "batteryCharge", null, true, null),
        ResponseField.forEnum("category", "category", null, true, null),
        ResponseField.forBoolean("virtuallyCapable", "virtuallyCapable", null, true, null)
        )

    val FRAGMENT_DEFINITION: String = """
        |fragment vehicleFields on Vehicle {
        |  __typename
        |  id
        |  name
        |  number
        |  batteryCharge
        |  category
        |  virtuallyCapable
        |}
        """.trimMargin()

    operator fun invoke(reader: ResponseReader): VehicleFields = reader.run {
      // The !! here and on the next line throws if __typename or id comes back null.
      val __typename = readString(RESPONSE_FIELDS[0])!!
      val id = readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
      val name = readString(RESPONSE_FIELDS[2])
      val number = readString(RESPONSE_FIELDS[3])
      val batteryCharge = readInt(RESPONSE_FIELDS[4])
      // Turns the raw string back into an enum through VehicleCategory2.safeValueOf, and a null
      // string leaves category null.
      val category = readString(RESPONSE_FIELDS[5])?.let { VehicleCategory2.safeValueOf(it) }
      val virtuallyCapable = readBoolean(RESPONSE_FIELDS[6])
      VehicleFields(
        __typename = __typename,
        id = id,
        name = name,
        number = number,
        batteryCharge = batteryCharge,
        category = category,
        virtuallyCapable = virtuallyCapable
      )
    }

    /**
     * Lets Apollo build a VehicleFields from a reader by delegating to invoke.
     */
    @Suppress("FunctionName")
    fun Mapper(): ResponseFieldMapper<VehicleFields> = ResponseFieldMapper { invoke(it) }
  }
}
