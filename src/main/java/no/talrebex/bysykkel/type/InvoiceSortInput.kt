/*
 * Turns a sort choice into the GraphQL input object for the invoice list. Each field is written
 * only when its Input is defined, so an instance left at its defaults sends an empty object.
 */
package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller

/**
 * Sorting of the invoice list.
 *
 * GraphQL: input InvoiceSortInput { field: InvoiceSortField, order: SortOrder }
 */
data class InvoiceSortInput(
  val field: Input<InvoiceSortField> = Input.absent(),
  val order: Input<SortOrder> = Input.absent()
) : InputType {
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
    if (this@InvoiceSortInput.field.defined) {
      // Enums go out as their rawValue string, so DESC is sent as "DESC".
      writer.writeString("field", this@InvoiceSortInput.field.value?.rawValue)
    }
    if (this@InvoiceSortInput.order.defined) {
      writer.writeString("order", this@InvoiceSortInput.order.value?.rawValue)
    }
  }
}
