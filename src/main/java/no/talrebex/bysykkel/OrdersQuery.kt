/*
 * Builds the GraphQL request for one page of the current user's orders and turns the server's JSON
 * reply into typed Kotlin objects. OrdersQuery holds two optional inputs, and its variables object
 * feeds them into the body that composeRequestBody assembles next to QUERY_DOCUMENT. On the way
 * back, every parse overload hands the bytes to SimpleOperationResponseParser, which calls
 * responseFieldMapper. Parsing then descends Data → Me → Orders → Item, and each companion invoke
 * reads its fields in RESPONSE_FIELDS order. Each marshaller writes the same fields back in that
 * order, while the fragment holders delegate to OrderInfoFragment and PaginationFragment.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.ScalarTypeAdapters.Companion.DEFAULT
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser

import java.io.IOException

import okio.Buffer
import okio.BufferedSource
import okio.ByteString

import no.talrebex.bysykkel.fragment.OrderInfoFragment
import no.talrebex.bysykkel.fragment.PaginationFragment
import no.talrebex.bysykkel.type.OrderSortInput
import no.talrebex.bysykkel.type.PaginationInput

/**
 * One page of the user's orders, newest first.
 */
@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter", "PropertyName",
    "RemoveRedundantQualifierName")
/**
 * Both arguments are Input wrappers, so each can be absent, present with a value, or present with
 * an explicit null; this data class bases equals and hashCode only on these two properties, not on
 * the variables object.
 */
data class OrdersQuery(
  val paginationOptions: Input<PaginationInput>,
  val filter: Input<OrderSortInput>
) : Query<OrdersQuery.Data, OrdersQuery.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      // An absent Input is skipped, so its key is missing from the map; an Input that is present
      // but null still adds the key, e.g. "paginationOptions" to null.
      if (this@OrdersQuery.paginationOptions.defined) {
        this["paginationOptions"] = this@OrdersQuery.paginationOptions.value
      }
      if (this@OrdersQuery.filter.defined) {
        this["filter"] = this@OrdersQuery.filter.value
      }
    }

    // Applies the same defined checks as valueMap, so the map and the request body agree on which
    // variables appear; a present-but-null input passes null in place of a marshaller.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      if (this@OrdersQuery.paginationOptions.defined) {
        writer.writeObject("paginationOptions", this@OrdersQuery.paginationOptions.value?.marshaller())
      }
      if (this@OrdersQuery.filter.defined) {
        writer.writeObject("filter", this@OrdersQuery.filter.value?.marshaller())
      }
    }
  }

  /**
   * Returns the fixed OPERATION_ID constant rather than deriving a value from the document text.
   */
  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * Data is both the parsed type and the returned type, so wrapping returns its argument
   * unchanged.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  /**
   * Entry point for response parsing: SimpleOperationResponseParser calls this with a reader on
   * the response's data object, and Data(it) starts the descent into me.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  /**
   * All four parse overloads end here; the ByteString forms first copy the bytes into an okio
   * Buffer, and the one-argument forms fill in ScalarTypeAdapters.DEFAULT.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Buffer().write returns the same Buffer, which is a BufferedSource, so the copy goes straight
   * to the overload above.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = parse(Buffer().write(byteString), scalarTypeAdapters)

  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, DEFAULT)

  /**
   * Takes two hops before parsing: DEFAULT adapters are added first, then the bytes are copied
   * into a Buffer.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, DEFAULT)

  /**
   * This overload and the no-argument one always send the full query text and never request a
   * persisted query.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(
    operation = this,
    autoPersistQueries = false,
    withQueryDocument = true,
    scalarTypeAdapters = scalarTypeAdapters
  )

  /**
   * Same as the overload above, with DEFAULT scalar adapters.
   */
  override fun composeRequestBody(): ByteString = OperationRequestBodyComposer.compose(
    operation = this,
    autoPersistQueries = false,
    withQueryDocument = true,
    scalarTypeAdapters = DEFAULT
  )

  /**
   * The only overload that passes the caller's flags through unchanged, e.g. autoPersistQueries =
   * true together with withQueryDocument = false.
   */
  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString = OperationRequestBodyComposer.compose(
    operation = this,
    autoPersistQueries = autoPersistQueries,
    withQueryDocument = withQueryDocument,
    scalarTypeAdapters = scalarTypeAdapters
  )

  /**
   * One order in the list: its own field is only __typename, and every order detail lives in
   * fragments.orderInfoFragment.
   */
  data class Item(
    val __typename: String,
    val fragments: Fragments
  ) {
    // Writes __typename first, then lets OrderInfoFragment write its fields into this same object
    // rather than into a nested one.
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Item.__typename)
      this@Item.fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): Item = reader.run {
        // The !! turns a missing __typename into a failed parse instead of a null value.
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // Fragments reads from the same reader, so the fragment fields come from this item's own
        // object and not from a child object.
        val fragments = Fragments(reader)
        Item(
          __typename = __typename,
          fragments = fragments
        )
      }
    }

    data class Fragments(
      val orderInfoFragment: OrderInfoFragment
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(this@Fragments.orderInfoFragment.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
            )

        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
          // The fragment entry has no type condition, and its result is forced non-null, so a null
          // OrderInfoFragment fails the parse of the whole list.
          val orderInfoFragment = readFragment<OrderInfoFragment>(RESPONSE_FIELDS[0]) { reader ->
            OrderInfoFragment(reader)
          }!!
          Fragments(
            orderInfoFragment = orderInfoFragment
          )
        }
      }
    }
  }

  /**
   * One page of results: the items plus, through fragments, the paging data; the pagination
   * fragment is nullable, unlike the per-item one.
   */
  data class Orders(
    val __typename: String,
    val items: List<Item>,
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Orders.__typename)
      // Each item goes through its own marshaller in list order, so the written list matches the
      // parsed one.
      writer.writeList(RESPONSE_FIELDS[1], this@Orders.items) { value, listItemWriter ->
        value?.forEach { value ->
          listItemWriter.writeObject(value.marshaller())
        }
      }
      this@Orders.fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forList("items", "items", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): Orders = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // Both the list and each element are forced non-null, so a null items field, or a single
        // null entry such as [{…}, null], fails the whole parse instead of being dropped.
        val items = readList<Item>(RESPONSE_FIELDS[1]) { reader ->
          reader.readObject<Item> { reader ->
            Item(reader)
          }
        }!!.map { it!! }
        // Read after items and from the same reader, because the pagination fields sit beside
        // items in the same orders object.
        val fragments = Fragments(reader)
        Orders(
          __typename = __typename,
          items = items,
          fragments = fragments
        )
      }
    }

    /**
     * Unlike Item.Fragments, the result here stays nullable, so a missing pagination fragment
     * gives paginationFragment = null and parsing continues.
     */
    data class Fragments(
      val paginationFragment: PaginationFragment?
    ) {
      /**
       * A null paginationFragment passes a null marshaller, which matches the nullable read in
       * invoke.
       */
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(this@Fragments.paginationFragment?.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
            )

        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
          val paginationFragment = readFragment<PaginationFragment>(RESPONSE_FIELDS[0]) { reader ->
            PaginationFragment(reader)
          }
          Fragments(
            paginationFragment = paginationFragment
          )
        }
      }
    }
  }

  /**
   * The current user; orders is nullable, so a user object with orders: null parses to Me(orders =
   * null).
   */
  data class Me(
    val __typename: String,
    val orders: Orders?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Me.__typename)
      writer.writeObject(RESPONSE_FIELDS[1], this@Me.orders?.marshaller())
    }

    companion object {
      /**
       * The orders field takes its arguments from the operation variables of the same names,
       * described as kind Variable maps rather than as literal values.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forObject("orders", "orders", mapOf<String, Any?>(
            "paginationOptions" to mapOf<String, Any?>(
              "kind" to "Variable",
              "variableName" to "paginationOptions"),
            "filter" to mapOf<String, Any?>(
              "kind" to "Variable",
              "variableName" to "filter")), true, null)
          )

      operator fun invoke(reader: ResponseReader): Me = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // readObject runs the block only when orders holds an object; a null orders stays null.
        val orders = readObject<Orders>(RESPONSE_FIELDS[1]) { reader ->
          Orders(reader)
        }
        Me(
          __typename = __typename,
          orders = orders
        )
      }
    }
  }

  /**
   * Root of the reply; me is nullable, so data.me = null yields Data(me = null) rather than an
   * error.
   */
  data class Data(
    val me: Me?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], this@Data.me?.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forObject("me", "me", null, true, null)
          )

      operator fun invoke(reader: ResponseReader): Data = reader.run {
        val me = readObject<Me>(RESPONSE_FIELDS[0]) { reader ->
          Me(reader)
        }
        Data(
          me = me
        )
      }

      /**
       * Same mapping as responseFieldMapper on the query, reachable from the Data type itself.
       */
      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
        Data(it)
      }
    }
  }

  companion object {
    /**
     * Constant identifier returned by operationId(); it stays as written when QUERY_DOCUMENT is
     * edited.
     */
    const val OPERATION_ID: String =
        "f441aff09dc697918c4fd205fc998b97b87d84ee05573bbc2c95949800500d5c"

    /**
     * ${'$'} yields a literal dollar sign inside the raw string, where a bare $ would start a
     * template; trimMargin cuts each line up to its leading |, and the minifier collapses the
     * whitespace. Both fragment definitions must be in the same document because the operation
     * spreads them.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          |query Orders(${'$'}paginationOptions: PaginationInput, ${'$'}filter: OrderSortInput) {
          |  me {
          |    __typename
          |    orders(paginationOptions: ${'$'}paginationOptions, filter: ${'$'}filter) {
          |      __typename
          |      items {
          |        __typename
          |        ...orderInfoFragment
          |      }
          |      ...paginationFragment
          |    }
          |  }
          |}
          |fragment paginationFragment on PaginatedList {
          |  __typename
          |  pageInfo {
          |    __typename
          |    hasNextPage
          |  }
          |}
          |fragment orderInfoFragment on Order {
          |  __typename
          |  id
          |  token
          |  type
          |  status
          |  amount
          |  currency
          |  createdAt
          |  completedAt
          |}
          """.trimMargin()
        )

    /**
     * Matches the name after query in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "Orders"
    }
  }
}
