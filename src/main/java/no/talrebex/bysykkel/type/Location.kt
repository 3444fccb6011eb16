package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller

/**
 * The user's position, sent with trip and vehicle requests.
 *
 * GraphQL: input Location { lat: Float!, lng: Float!, accuracy: Float }, accuracy in metres.
 */
data class Location(
  val lat: Double,
  val lng: Double,
  val accuracy: Input<Double> = Input.absent()
) : InputType {
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
    writer.writeDouble("lat", this@Location.lat)
    writer.writeDouble("lng", this@Location.lng)
    if (this@Location.accuracy.defined) {
      writer.writeDouble("accuracy", this@Location.accuracy.value)
    }
  }
}
