/*
 * Fetches the products of a system, optionally narrowed by language and sales channel, and parses
 * the reply into a list of Product objects. The two optional arguments are Apollo Input values,
 * and the variables include a key only when its Input is defined. So an absent Input leaves the
 * variable out of the request, while a defined null sends an explicit null. Data reads the
 * products list item by item, and each Product keeps __typename plus a ProductFragment read from
 * the same JSON object. Every nested type reads and writes through its private RESPONSE_FIELDS
 * array by index.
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

import no.talrebex.bysykkel.fragment.ProductFragment
import no.talrebex.bysykkel.type.CustomType
import no.talrebex.bysykkel.type.SalesChannel

/**
 * The products on sale in the system, with texts in the given language.
 */
@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter", "PropertyName",
    "RemoveRedundantQualifierName")
/**
 * Because language and salesChannel are Input wrappers, a caller can tell Input.absent() apart
 * from Input.optional(null); systemId alone is required.
 */
data class ProductsQuery(
  val systemId: String,
  val language: Input<String>,
  val salesChannel: Input<SalesChannel>
) : Query<ProductsQuery.Data, ProductsQuery.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // Example: with language absent and salesChannel defined, the map holds systemId and
    // salesChannel but no language key.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      this["systemId"] = this@ProductsQuery.systemId
      if (this@ProductsQuery.language.defined) {
        this["language"] = this@ProductsQuery.language.value
      }
      if (this@ProductsQuery.salesChannel.defined) {
        this["salesChannel"] = this@ProductsQuery.salesChannel.value
      }
    }

    // systemId is written as the ID custom scalar and salesChannel as its enum rawValue string; a
    // defined Input holding null writes null through the ?. call, while an undefined one writes
    // nothing at all.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeCustom("systemId", CustomType.ID, this@ProductsQuery.systemId)
      if (this@ProductsQuery.language.defined) {
        writer.writeString("language", this@ProductsQuery.language.value)
      }
      if (this@ProductsQuery.salesChannel.defined) {
        writer.writeString("salesChannel", this@ProductsQuery.salesChannel.value?.rawValue)
      }
    }
  }

  /**
   * The same constant for every combination of arguments.
   */
  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  /**
   * Final step of the parse chain; the ByteString overloads copy into a Buffer first, and the
   * overloads without adapters pass DEFAULT.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = parse(Buffer().write(byteString), scalarTypeAdapters)

  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, DEFAULT)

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

  /**
   * The other two overloads fix autoPersistQueries to false and withQueryDocument to true; this
   * one passes the caller's flags through.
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
   * One product in the list: __typename is read directly and everything else comes from
   * ProductFragment.
   */
  data class Product(
    val __typename: String,
    val fragments: Fragments
  ) {
    // Fragment fields follow __typename in the same writer, so each product stays one flat JSON
    // object.
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Product.__typename)
      this@Product.fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
          )

      /**
       * Fragments reads from the same reader, so the fragment sees this product's fields; a
       * missing __typename throws through the !!.
       */
      operator fun invoke(reader: ResponseReader): Product = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments(reader)
        Product(
          __typename = __typename,
          fragments = fragments
        )
      }
    }

    data class Fragments(
      val productFragment: ProductFragment
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(this@Fragments.productFragment.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
            )

        /**
         * No type condition is set, so ProductFragment is built for any typename; if the reader
         * yields null, the !! throws.
         */
        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
          val productFragment = readFragment<ProductFragment>(RESPONSE_FIELDS[0]) { reader ->
            ProductFragment(reader)
          }!!
          Fragments(
            productFragment = productFragment
          )
        }
      }
    }
  }

  /**
   * products is null only when the field itself is null; the items inside are non-null.
   */
  data class Data(
    val products: List<Product>?
  ) : Operation.Data {
    /**
     * value?.forEach skips the loop when the list is null; otherwise each product is written as a
     * nested object through its own marshaller, in list order.
     */
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeList(RESPONSE_FIELDS[0], this@Data.products) { value, listItemWriter ->
        value?.forEach { value ->
          listItemWriter.writeObject(value.marshaller())
        }
      }
    }

    companion object {
      /**
       * All three arguments, the optional ones included, are references to variables and are
       * resolved against variables() rather than stored here.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forList("products", "products", mapOf<String, Any?>(
            "systemId" to mapOf<String, Any?>(
              "kind" to "Variable",
              "variableName" to "systemId"),
            "language" to mapOf<String, Any?>(
              "kind" to "Variable",
              "variableName" to "language"),
            "salesChannel" to mapOf<String, Any?>(
              "kind" to "Variable",
              "variableName" to "salesChannel")), true, null)
          )

      /**
       * readList yields null for a missing list. Otherwise each element is read as an object, and
       * the map with !! throws if any element came back null, so [p1, p2] gives two products while
       * [p1, null] fails the whole parse.
       */
      operator fun invoke(reader: ResponseReader): Data = reader.run {
        val products = readList<Product>(RESPONSE_FIELDS[0]) { reader ->
          reader.readObject<Product> { reader ->
            Product(reader)
          }
        }?.map { it!! }
        Data(
          products = products
        )
      }

      /**
       * Standalone mapper that behaves like responseFieldMapper() but needs no operation instance.
       */
      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
        Data(it)
      }
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "3735e835ff9805eb8a4ffd55493a0f80020d893178edb9204090c6ef0d220380"

    /**
     * Minified once, when the companion initialises; it spreads the same productFields and
     * partnerFields text as the product-by-code query, so both parse into ProductFragment.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          |query Products(${'$'}systemId: ID!, ${'$'}language: String, ${'$'}salesChannel: SalesChannel) {
          |  products(systemId: ${'$'}systemId, language: ${'$'}language, salesChannel: ${'$'}salesChannel) {
          |    __typename
          |    ...productFields
          |  }
          |}
          |fragment productFields on Product {
          |  __typename
          |  id
          |  name
          |  descriptionText
          |  price
          |  validFrom
          |  validTo
          |  durationMethod
          |  durationMins
          |  purchasable
          |  renewOptMethod
          |  partners {
          |    __typename
          |    ...partnerFields
          |  }
          |}
          |fragment partnerFields on Partner {
          |  __typename
          |  id
          |  name
          |}
          """.trimMargin()
        )

    /**
     * Matches the name after query in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "Products"
    }
  }
}
