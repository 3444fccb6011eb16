/*
 * Looks up the product a redeem code gives in one system, through a GraphQL query with systemId
 * and code as variables. The client reads the variables and the document from this object and
 * sends the body built by composeRequestBody. parse then turns the reply into Data, whose
 * productByCode is null when the server returns null for it. A product that is present is kept as
 * __typename plus a ProductFragment, read from the same JSON object through the Fragments wrapper.
 * Each nested type reads and writes through one private RESPONSE_FIELDS array, so the indices in
 * invoke and marshaller must match its entries.
 */
package no.talrebex.bysykkel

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

/**
 * The product a redeem code gives, if the code is valid.
 */
@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter", "PropertyName",
    "RemoveRedundantQualifierName")
/**
 * systemId and code are the only constructor properties, so equality, hashCode and copy depend on
 * them alone.
 */
data class ProductByCodeQuery(
  val systemId: String,
  val code: String
) : Query<ProductByCodeQuery.Data, ProductByCodeQuery.Data, Operation.Variables> {
  /**
   * Kept out of Java serialization; it reads both properties from the outer instance on each call.
   */
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // Both keys must match $systemId and $code in QUERY_DOCUMENT; for systemId "s" and code "ABC"
    // the map is {systemId=s, code=ABC}.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      this["systemId"] = this@ProductByCodeQuery.systemId
      this["code"] = this@ProductByCodeQuery.code
    }

    // systemId goes through the ID custom scalar adapter while code is written as a plain string,
    // matching ID! and String! in the document.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeCustom("systemId", CustomType.ID, this@ProductByCodeQuery.systemId)
      writer.writeString("code", this@ProductByCodeQuery.code)
    }
  }

  /**
   * Returns the same constant for every pair of systemId and code.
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
   * All parse overloads end here: ByteString input is first copied into a Buffer, and a missing
   * adapter set becomes DEFAULT.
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
   * The two overloads above fix autoPersistQueries to false and withQueryDocument to true; this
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
   * A found product: only __typename is read directly, and the product fields come from the
   * fragment.
   */
  data class ProductByCode(
    val __typename: String,
    val fragments: Fragments
  ) {
    // Fragment fields are written into the same writer after __typename, keeping them flat in one
    // object.
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@ProductByCode.__typename)
      this@ProductByCode.fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
          )

      /**
       * Reads __typename and then builds Fragments from the same reader; a missing __typename
       * throws through the !!.
       */
      operator fun invoke(reader: ResponseReader): ProductByCode = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments(reader)
        ProductByCode(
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
         * The entry has no type condition, so ProductFragment is built for any typename; if the
         * reader yields null, the !! throws.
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
   * productByCode is nullable, so a null in the reply gives Data(null) instead of a parse failure.
   */
  data class Data(
    val productByCode: ProductByCode?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], this@Data.productByCode?.marshaller())
    }

    companion object {
      /**
       * Both arguments are stored as references to the systemId and code variables, resolved
       * against variables() rather than copied here.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forObject("productByCode", "productByCode", mapOf<String, Any?>(
            "systemId" to mapOf<String, Any?>(
              "kind" to "Variable",
              "variableName" to "systemId"),
            "code" to mapOf<String, Any?>(
              "kind" to "Variable",
              "variableName" to "code")), true, null)
          )

      operator fun invoke(reader: ResponseReader): Data = reader.run {
        // readObject returns null for a null field without calling the block, which keeps
        // Data(null) possible.
        val productByCode = readObject<ProductByCode>(RESPONSE_FIELDS[0]) { reader ->
          ProductByCode(reader)
        }
        Data(
          productByCode = productByCode
        )
      }

      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
        Data(it)
      }
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "197438ad58934e4ea71ee4f207d52773e9c060b222bec88e17b92e812f56f7f6"

    /**
     * Minified once, when the companion initialises. productFields and partnerFields are included
     * because the query spreads the first and the first spreads the second, so the document is
     * complete on its own.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          |query ProductByCode(${'$'}systemId: ID!, ${'$'}code: String!) {
          |  productByCode(systemId: ${'$'}systemId, code: ${'$'}code) {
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
      override fun name(): String = "ProductByCode"
    }
  }
}
