/*
 * Serialises a damage report for the server. The vehicle id is always written; the trip, damage
 * types and remark are written only when their Input is defined. Ids are written as the ID custom
 * type.
 */
package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

/**
 * A damage report on a vehicle.
 *
 * GraphQL: input ReportDamageInput { vehicleId: ID!, tripId: ID, damageTypeIds: [ID!], remark: String }
 */
data class ReportDamageInput(
  val vehicleId: String,
  val tripId: Input<String> = Input.absent(),
  val damageTypeIds: Input<List<String>> = Input.absent(),
  val remark: Input<String> = Input.absent()
) : InputType {
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
    writer.writeCustom("vehicleId", CustomType.ID, this@ReportDamageInput.vehicleId)
    if (this@ReportDamageInput.tripId.defined) {
      writer.writeCustom("tripId", CustomType.ID, this@ReportDamageInput.tripId.value)
    }
    if (this@ReportDamageInput.damageTypeIds.defined) {
      // A defined but null list reaches writeList as null. Otherwise a ListWriter is made that
      // emits the items when the writer calls it.
      writer.writeList("damageTypeIds", this@ReportDamageInput.damageTypeIds.value?.let { value ->
        object : InputFieldWriter.ListWriter {
          override fun write(listItemWriter: InputFieldWriter.ListItemWriter) {
            // Items keep their list order; an empty list writes no items.
            value.forEach { listItemWriter.writeCustom(CustomType.ID, it) }
          }
        }
      })
    }
    if (this@ReportDamageInput.remark.defined) {
      writer.writeString("remark", this@ReportDamageInput.remark.value)
    }
  }
}
