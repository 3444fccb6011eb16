package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller

/**
 * Filter of the trip history. [sorting] is the number of most recent trips wanted.
 *
 * GraphQL: input TripHistoryFilterInput { sorting: Int }
 */
data class TripHistoryFilterInput(
  val sorting: Input<Int> = Input.absent()
) : InputType {
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
    if (this@TripHistoryFilterInput.sorting.defined) {
      writer.writeInt("sorting", this@TripHistoryFilterInput.sorting.value)
    }
  }
}
