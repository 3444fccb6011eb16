package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller

/**
 * One page of a list: at most [limit] items, skipping the first [offset]. GraphQlApiClient builds it
 * by position, (pageSize, page), and its callers pass page × pageSize as that page, so the second
 * value is an item offset.
 *
 * GraphQL: input PaginationInput { limit: Int, offset: Int }
 */
data class PaginationInput(
  val limit: Input<Int> = Input.absent(),
  val offset: Input<Int> = Input.absent()
) : InputType {
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
    if (this@PaginationInput.limit.defined) {
      writer.writeInt("limit", this@PaginationInput.limit.value)
    }
    if (this@PaginationInput.offset.defined) {
      writer.writeInt("offset", this@PaginationInput.offset.value)
    }
  }
}
