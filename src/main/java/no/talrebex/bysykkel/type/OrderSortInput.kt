/*
 * Builds the GraphQL sort object for the order list. The marshaller writes field and order as
 * their rawValue strings and skips either one when its Input is absent.
 */
package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller

/**
 * Sorting of the order list.
 *
 * GraphQL: input OrderSortInput { field: OrderSortField, order: SortOrder }
 */
data class OrderSortInput(
  val field: Input<OrderSortField> = Input.absent(),
  val order: Input<SortOrder> = Input.absent()
) : InputType {
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
    if (this@OrderSortInput.field.defined) {
      writer.writeString("field", this@OrderSortInput.field.value?.rawValue)
    }
    // A defined Input that holds null is still passed on, as a null order.
    if (this@OrderSortInput.order.defined) {
      writer.writeString("order", this@OrderSortInput.order.value?.rawValue)
    }
  }
}
