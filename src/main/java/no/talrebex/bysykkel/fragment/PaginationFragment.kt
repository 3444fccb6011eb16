/*
 * Reads and writes the paging state of a paged list: the list's __typename and a required pageInfo
 * object that holds hasNextPage. invoke reads the outer __typename, then passes the nested
 * pageInfo object to PageInfo's invoke. marshaller writes both back the same way. Unlike the other
 * classes, __typename here has no default, because the fragment is declared on an interface rather
 * than on one concrete type.
 */
package no.talrebex.bysykkel.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader

/**
 * Where a page of a list stands (GraphQL fragment paginationFragment on the interface PaginatedList,
 * which the invoice and order pages implement).
 *
 * GraphQL: interface PaginatedList { pageInfo: PageInfo! }, type PageInfo { hasNextPage: Boolean! }
 */
data class PaginationFragment(
  val __typename: String,
  val pageInfo: PageInfo
) : GraphqlFragment {
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
    writer.writeString(RESPONSE_FIELDS[0], this@PaginationFragment.__typename)
    // pageInfo is non-null, so its marshaller is always called.
    writer.writeObject(RESPONSE_FIELDS[1], this@PaginationFragment.pageInfo.marshaller())
  }

  companion object {
    /**
     * pageInfo is marked required (false), which matches the !! in invoke.
     */
    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forObject("pageInfo", "pageInfo", null, false, null)
        )

    val FRAGMENT_DEFINITION: String = """
        |fragment paginationFragment on PaginatedList {
        |  __typename
        |  pageInfo {
        |    __typename
        |    hasNextPage
        |  }
        |}
        """.trimMargin()

    /**
     * Both fields are required, so a response without __typename or pageInfo throws at !!.
     */
    operator fun invoke(reader: ResponseReader): PaginationFragment = reader.run {
      val __typename = readString(RESPONSE_FIELDS[0])!!
      val pageInfo = readObject<PageInfo>(RESPONSE_FIELDS[1]) { reader ->
        PageInfo(reader)
      }!!
      PaginationFragment(
        __typename = __typename,
        pageInfo = pageInfo
      )
    }

    @Suppress("FunctionName")
    fun Mapper(): ResponseFieldMapper<PaginationFragment> = ResponseFieldMapper { invoke(it) }
  }

  data class PageInfo(
    val __typename: String = "PageInfo",
    val hasNextPage: Boolean
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@PageInfo.__typename)
      writer.writeBoolean(RESPONSE_FIELDS[1], this@PageInfo.hasNextPage)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forBoolean("hasNextPage", "hasNextPage", null, false, null)
          )

      /**
       * hasNextPage is a required Boolean, and a null value throws at its !!.
       */
      operator fun invoke(reader: ResponseReader): PageInfo = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val hasNextPage = readBoolean(RESPONSE_FIELDS[1])!!
        PageInfo(
          __typename = __typename,
          hasNextPage = hasNextPage
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<PageInfo> = ResponseFieldMapper { invoke(it) }
    }
  }
}
