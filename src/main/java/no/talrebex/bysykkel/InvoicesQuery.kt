/*
 * Asks the server for one page of the current user's invoices (me) and turns the reply into a tree
 * of data classes. Data holds Me, Me holds Invoices, and Invoices holds the list of Item plus a
 * Fragments with the pagination info; each Item in turn holds its list of Item1. Each class keeps
 * a RESPONSE_FIELDS array whose order is shared by its marshaller, which writes the object back,
 * and its invoke, which reads it from a ResponseReader. Both variables are optional Inputs. parse
 * runs the reader from responseFieldMapper down through the tree, and the non-null assertions
 * along the way throw when a required field comes back null.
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
import java.util.Date

import okio.Buffer
import okio.BufferedSource
import okio.ByteString

import no.talrebex.bysykkel.fragment.PaginationFragment
import no.talrebex.bysykkel.type.CustomType
import no.talrebex.bysykkel.type.InvoiceSortInput
import no.talrebex.bysykkel.type.PaginationInput
import no.talrebex.bysykkel.type.RemoteInvoiceStatus

/**
 * One page of the user's invoices, newest first. Each invoice lists its items by type
 * (InvoiceItemTrip, ...) so trip invoices can count their trips.
 */
@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter", "PropertyName",
    "RemoveRedundantQualifierName")
/**
 * Only the two Inputs take part in equals and hashCode; the variables property below is not a
 * constructor property.
 */
data class InvoicesQuery(
  val paginationOptions: Input<PaginationInput>,
  val filter: Input<InvoiceSortInput>
) : Query<InvoicesQuery.Data, InvoicesQuery.Data, Operation.Variables> {
  /**
   * Transient and built once per query; it reads the Inputs of the enclosing query each time it is
   * asked.
   */
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // With neither Input defined the map is empty and the request carries no variables.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      if (this@InvoicesQuery.paginationOptions.defined) {
        this["paginationOptions"] = this@InvoicesQuery.paginationOptions.value
      }
      if (this@InvoicesQuery.filter.defined) {
        this["filter"] = this@InvoicesQuery.filter.value
      }
    }

    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      if (this@InvoicesQuery.paginationOptions.defined) {
        // A defined Input with a null value writes null through the safe call; otherwise the input
        // type's own marshaller writes its fields.
        writer.writeObject("paginationOptions", this@InvoicesQuery.paginationOptions.value?.marshaller())
      }
      if (this@InvoicesQuery.filter.defined) {
        writer.writeObject("filter", this@InvoicesQuery.filter.value?.marshaller())
      }
    }
  }

  /**
   * Fixed identifier for this exact document, used instead of the text when the persisted-query
   * form of composeRequestBody is asked for.
   */
  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * Returns Data unchanged, so the query's data and wrapped types are both Data.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  /**
   * Entry point used by the parser: the reader sits on the reply's data object, and Data(it) reads
   * me and everything below it.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  /**
   * Hands the source to SimpleOperationResponseParser, which reads the reply and calls
   * responseFieldMapper for its data part.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Copies the bytes into an okio Buffer and uses the BufferedSource overload.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = parse(Buffer().write(byteString), scalarTypeAdapters)

  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, DEFAULT)

  /**
   * Sends the query text and no persisted-query hash on every call; only the three-argument
   * overload lets the caller choose.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(
    operation = this,
    autoPersistQueries = false,
    withQueryDocument = true,
    scalarTypeAdapters = scalarTypeAdapters
  )

  override fun composeRequestBody(): ByteString = OperationRequestBodyComposer.compose(
    operation = this,
    autoPersistQueries = false,
    withQueryDocument = true,
    scalarTypeAdapters = DEFAULT
  )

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
   * One line of an invoice, known only by its id and __typename; the type name is what tells the
   * kinds of item apart.
   */
  data class Item1(
    val __typename: String,
    val id: String
  ) {
    // Item1's fields in RESPONSE_FIELDS order: __typename as a string, id through the ID scalar.
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Item1.__typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, this@Item1.id)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null)
          )

      /**
       * Both fields are non-null in the query, so a null from the server throws
       * NullPointerException here.
       */
      operator fun invoke(reader: ResponseReader): Item1 = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val id = readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        Item1(
          __typename = __typename,
          id = id
        )
      }
    }
  }

  /**
   * One invoice. MONEY fields arrive as Double and ISODATETIME fields as Date through the scalar
   * adapters; the nullable properties are the ones RESPONSE_FIELDS marks optional.
   */
  data class Item(
    val __typename: String,
    val id: String,
    val type: String,
    val token: String?,
    val status: RemoteInvoiceStatus,
    val totalCost: Double,
    val totalLimit: Double?,
    val periodStart: Date,
    val periodEnd: Date?,
    val paidAt: Date?,
    val completedAt: Date?,
    val description: String?,
    val items: List<Item1>?
  ) {
    /**
     * Writes fields in the order of RESPONSE_FIELDS; each index must name the same field here and
     * in invoke.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Item.__typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, this@Item.id)
      writer.writeString(RESPONSE_FIELDS[2], this@Item.type)
      writer.writeString(RESPONSE_FIELDS[3], this@Item.token)
      // The enum goes back out as its raw string, the same form invoke reads it from.
      writer.writeString(RESPONSE_FIELDS[4], this@Item.status.rawValue)
      writer.writeCustom(RESPONSE_FIELDS[5] as ResponseField.CustomTypeField, this@Item.totalCost)
      writer.writeCustom(RESPONSE_FIELDS[6] as ResponseField.CustomTypeField, this@Item.totalLimit)
      writer.writeCustom(RESPONSE_FIELDS[7] as ResponseField.CustomTypeField, this@Item.periodStart)
      writer.writeCustom(RESPONSE_FIELDS[8] as ResponseField.CustomTypeField, this@Item.periodEnd)
      writer.writeCustom(RESPONSE_FIELDS[9] as ResponseField.CustomTypeField, this@Item.paidAt)
      writer.writeCustom(RESPONSE_FIELDS[10] as ResponseField.CustomTypeField, this@Item.completedAt)
      writer.writeString(RESPONSE_FIELDS[11], this@Item.description)
      // The safe call writes no elements for a null items list; otherwise each Item1 writes itself
      // through its own marshaller.
      writer.writeList(RESPONSE_FIELDS[12], this@Item.items) { value, listItemWriter ->
        value?.forEach { value ->
          listItemWriter.writeObject(value.marshaller())
        }
      }
    }

    companion object {
      /**
       * The fourth argument of each entry marks whether the field may be null and matches the
       * assertions in invoke: id (false) is asserted with !!, token (true) is not.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
          ResponseField.forString("type", "type", null, false, null),
          ResponseField.forString("token", "token", null, true, null),
          ResponseField.forEnum("status", "status", null, false, null),
          ResponseField.forCustomType("totalCost", "totalCost", null, false, CustomType.MONEY, null),
          ResponseField.forCustomType("totalLimit", "totalLimit", null, true, CustomType.MONEY, null),
          ResponseField.forCustomType("periodStart", "periodStart", null, false, CustomType.ISODATETIME, null),
          ResponseField.forCustomType("periodEnd", "periodEnd", null, true, CustomType.ISODATETIME, null),
          ResponseField.forCustomType("paidAt", "paidAt", null, true, CustomType.ISODATETIME, null),
          ResponseField.forCustomType("completedAt", "completedAt", null, true, CustomType.ISODATETIME, null),
          ResponseField.forString("description", "description", null, true, null),
          ResponseField.forList("items", "items", null, true, null)
          )

      operator fun invoke(reader: ResponseReader): Item = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val id = readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        val type = readString(RESPONSE_FIELDS[2])!!
        val token = readString(RESPONSE_FIELDS[3])
        // status is a non-null enum sent as a raw string, so a null raw value throws before any
        // conversion.
        val status = RemoteInvoiceStatus.safeValueOf(readString(RESPONSE_FIELDS[4])!!)
        // totalCost is asserted non-null, while totalLimit, the same MONEY scalar, may stay null.
        val totalCost = readCustomType<Double>(RESPONSE_FIELDS[5] as ResponseField.CustomTypeField)!!
        val totalLimit = readCustomType<Double>(RESPONSE_FIELDS[6] as ResponseField.CustomTypeField)
        val periodStart = readCustomType<Date>(RESPONSE_FIELDS[7] as ResponseField.CustomTypeField)!!
        val periodEnd = readCustomType<Date>(RESPONSE_FIELDS[8] as ResponseField.CustomTypeField)
        val paidAt = readCustomType<Date>(RESPONSE_FIELDS[9] as ResponseField.CustomTypeField)
        val completedAt = readCustomType<Date>(RESPONSE_FIELDS[10] as ResponseField.CustomTypeField)
        val description = readString(RESPONSE_FIELDS[11])
        // The list itself may be null, giving items = null, but a null element inside it throws at
        // it!!.
        val items = readList<Item1>(RESPONSE_FIELDS[12]) { reader ->
          reader.readObject<Item1> { reader ->
            Item1(reader)
          }
        }?.map { it!! }
        Item(
          __typename = __typename,
          id = id,
          type = type,
          token = token,
          status = status,
          totalCost = totalCost,
          totalLimit = totalLimit,
          periodStart = periodStart,
          periodEnd = periodEnd,
          paidAt = paidAt,
          completedAt = completedAt,
          description = description,
          items = items
        )
      }
    }
  }

  /**
   * One page of invoices: the items on it plus, in fragments, the page info read from the same
   * object.
   */
  data class Invoices(
    val __typename: String,
    val items: List<Item>,
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Invoices.__typename)
      writer.writeList(RESPONSE_FIELDS[1], this@Invoices.items) { value, listItemWriter ->
        value?.forEach { value ->
          listItemWriter.writeObject(value.marshaller())
        }
      }
      // The fragment writes its fields into the same writer, beside items, since
      // paginationFragment is spread into the invoices object and not nested under a key of its
      // own.
      this@Invoices.fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forList("items", "items", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): Invoices = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // Unlike Item.items this list is required: a null list or a null element throws.
        val items = readList<Item>(RESPONSE_FIELDS[1]) { reader ->
          reader.readObject<Item> { reader ->
            Item(reader)
          }
        }!!.map { it!! }
        // Reads the fragment from the same reader and object, after __typename and items.
        val fragments = Fragments(reader)
        Invoices(
          __typename = __typename,
          items = items,
          fragments = fragments
        )
      }
    }

    /**
     * Holds the pagination fields (pageInfo.hasNextPage in the document below) that tell whether
     * another page can be requested.
     */
    data class Fragments(
      val paginationFragment: PaginationFragment?
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(this@Fragments.paginationFragment?.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
            )

        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
          // No assertion follows readFragment, so paginationFragment can be null.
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
   * The current user; invoices is nullable, so a reply without them still parses.
   */
  data class Me(
    val __typename: String,
    val invoices: Invoices?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Me.__typename)
      writer.writeObject(RESPONSE_FIELDS[1], this@Me.invoices?.marshaller())
    }

    companion object {
      /**
       * The invoices field takes its paginationOptions and filter arguments from the variables of
       * the same names, so what valueMap sends decides both arguments.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forObject("invoices", "invoices", mapOf<String, Any?>(
            "paginationOptions" to mapOf<String, Any?>(
              "kind" to "Variable",
              "variableName" to "paginationOptions"),
            "filter" to mapOf<String, Any?>(
              "kind" to "Variable",
              "variableName" to "filter")), true, null)
          )

      operator fun invoke(reader: ResponseReader): Me = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // readObject gives null when invoices is null, and Invoices(reader) runs only for a
        // present object.
        val invoices = readObject<Invoices>(RESPONSE_FIELDS[1]) { reader ->
          Invoices(reader)
        }
        Me(
          __typename = __typename,
          invoices = invoices
        )
      }
    }
  }

  /**
   * Root of the reply; me is nullable, and a null me ends parsing at this level.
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

      /**
       * Reads me, which in turn reads the whole tree below it.
       */
      operator fun invoke(reader: ResponseReader): Data = reader.run {
        val me = readObject<Me>(RESPONSE_FIELDS[0]) { reader ->
          Me(reader)
        }
        Data(
          me = me
        )
      }

      /**
       * Same mapping as responseFieldMapper, for callers that only hold the Data class.
       */
      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
        Data(it)
      }
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "50c727dcb244eead5a1ccde2b4e1fbc6321f56ca8c4bcffac160bbc5d7118475"

    /**
     * The text must select exactly the fields in the RESPONSE_FIELDS arrays above; the
     * paginationFragment definition is sent along with the query because the invoices selection
     * spreads it.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          |query Invoices(${'$'}paginationOptions: PaginationInput, ${'$'}filter: InvoiceSortInput) {
          |  me {
          |    __typename
          |    invoices(paginationOptions: ${'$'}paginationOptions, filter: ${'$'}filter) {
          |      __typename
          |      items {
          |        __typename
          |        id
          |        type
          |        token
          |        status
          |        totalCost
          |        totalLimit
          |        periodStart
          |        periodEnd
          |        paidAt
          |        completedAt
          |        description
          |        items {
          |          __typename
          |          id
          |        }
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
          """.trimMargin()
        )

    /**
     * Name reported for this operation, matching the query name in the document.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "Invoices"
    }
  }
}
