/*
 * Describes the AddPaymentMethod GraphQL mutation for the Apollo client. Its addPaymentMethod
 * result is read as one of two type-conditioned shapes. The operation holds no state and sends no
 * variables. The parse overloads all end in SimpleOperationResponseParser, which uses
 * responseFieldMapper to build Data, then AddPaymentMethod. AddPaymentMethod reads __typename and
 * then tries each inline fragment against it, so at most one of asSetupSessionStripe and
 * asSetupSessionPayex is filled, as the two conditions name different types. Marshalling writes
 * the same fields back in the same order.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.ScalarTypeAdapters.Companion.DEFAULT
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

/**
 * Starts adding a payment card. The result is a setup session of the payment provider; both
 * members expose the session address under the alias `url` (schema field redirectUrl).
 */
@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter", "PropertyName",
    "RemoveRedundantQualifierName")
class AddPaymentMethodMutation : Mutation<AddPaymentMethodMutation.Data, AddPaymentMethodMutation.Data, Operation.Variables> {
  /**
   * Returns the fixed id from the companion; the composer puts it in the body when persisted
   * queries are requested.
   */
  override fun operationId(): String = OPERATION_ID

  /**
   * Returns the document minified once in the companion.
   */
  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * The data type is also the caller's type, so the value, or null, passes straight through.
   */
  override fun wrapData(data: Data?): Data? = data

  /**
   * No arguments are sent, so the shared empty variables are used.
   */
  override fun variables(): Operation.Variables = Operation.EMPTY_VARIABLES

  override fun name(): OperationName = OPERATION_NAME

  /**
   * Same mapper as Data.Mapper(): both build Data from the reader at the response root.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  /**
   * Target of the other parse overloads; read errors surface as IOException.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Copies the bytes into an okio Buffer to use the source-based parser.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = parse(Buffer().write(byteString), scalarTypeAdapters)

  /**
   * DEFAULT is the imported ScalarTypeAdapters.DEFAULT.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, DEFAULT)

  /**
   * Raw-bytes form with default adapters, routed through the byte-string overload.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, DEFAULT)

  /**
   * Always includes the document and never requests persisted queries.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(
    operation = this,
    autoPersistQueries = false,
    withQueryDocument = true,
    scalarTypeAdapters = scalarTypeAdapters
  )

  /**
   * Same body with the default adapters.
   */
  override fun composeRequestBody(): ByteString = OperationRequestBodyComposer.compose(
    operation = this,
    autoPersistQueries = false,
    withQueryDocument = true,
    scalarTypeAdapters = DEFAULT
  )

  /**
   * Only overload where the caller controls both the persisted-query flag and the document flag.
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
   * The shape read when __typename is SetupSessionStripe.
   */
  data class AsSetupSessionStripe(
    val __typename: String,
    val url: String
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@AsSetupSessionStripe.__typename)
      // Writes under the response name url, the same key the reader reads, so a written object
      // parses back the same way.
      writer.writeString(RESPONSE_FIELDS[1], this@AsSetupSessionStripe.url)
    }

    companion object {
      /**
       * forString takes the response name first (url) and the schema field second (redirectUrl).
       * The reader looks up the JSON key url, because the alias renames the field in the reply.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("url", "redirectUrl", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): AsSetupSessionStripe = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // url is declared non-null, so a reply without it fails here through !!.
        val url = readString(RESPONSE_FIELDS[1])!!
        AsSetupSessionStripe(
          __typename = __typename,
          url = url
        )
      }
    }
  }

  /**
   * The shape read when __typename is SetupSessionPayex; its fields and descriptors are the same
   * as the Stripe shape.
   */
  data class AsSetupSessionPayex(
    val __typename: String,
    val url: String
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@AsSetupSessionPayex.__typename)
      writer.writeString(RESPONSE_FIELDS[1], this@AsSetupSessionPayex.url)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("url", "redirectUrl", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): AsSetupSessionPayex = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // A missing url fails through !!, just as for the Stripe shape.
        val url = readString(RESPONSE_FIELDS[1])!!
        AsSetupSessionPayex(
          __typename = __typename,
          url = url
        )
      }
    }
  }

  /**
   * The addPaymentMethod object. Exactly which member is non-null depends on __typename, and both
   * are null for any other type.
   */
  data class AddPaymentMethod(
    val __typename: String,
    val asSetupSessionStripe: AsSetupSessionStripe?,
    val asSetupSessionPayex: AsSetupSessionPayex?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@AddPaymentMethod.__typename)
      // For the member that is absent, the marshaller is null and is passed on as null.
      writer.writeFragment(this@AddPaymentMethod.asSetupSessionStripe?.marshaller())
      writer.writeFragment(this@AddPaymentMethod.asSetupSessionPayex?.marshaller())
    }

    companion object {
      /**
       * Index 1 matches only SetupSessionStripe and index 2 only SetupSessionPayex. For example, a
       * reply with __typename SetupSessionPayex leaves index 1 unread (null) and fills index 2.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forFragment("__typename", "__typename", listOf(
            ResponseField.Condition.typeCondition(arrayOf("SetupSessionStripe"))
          )),
          ResponseField.forFragment("__typename", "__typename", listOf(
            ResponseField.Condition.typeCondition(arrayOf("SetupSessionPayex"))
          ))
          )

      operator fun invoke(reader: ResponseReader): AddPaymentMethod = reader.run {
        // Read first, because the type conditions on the next two fields are checked against this
        // __typename.
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // readFragment returns null, without calling the lambda, when __typename is not
        // SetupSessionStripe.
        val asSetupSessionStripe = readFragment<AsSetupSessionStripe>(RESPONSE_FIELDS[1]) { reader ->
          AsSetupSessionStripe(reader)
        }
        val asSetupSessionPayex = readFragment<AsSetupSessionPayex>(RESPONSE_FIELDS[2]) { reader ->
          AsSetupSessionPayex(reader)
        }
        AddPaymentMethod(
          __typename = __typename,
          asSetupSessionStripe = asSetupSessionStripe,
          asSetupSessionPayex = asSetupSessionPayex
        )
      }
    }
  }

  /**
   * addPaymentMethod is nullable, so a null from the server gives Data(null) instead of a parse
   * error.
   */
  data class Data(
    val addPaymentMethod: AddPaymentMethod?
  ) : Operation.Data {
    /**
     * A null addPaymentMethod passes a null marshaller, so the field is written as null.
     */
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], this@Data.addPaymentMethod?.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forObject("addPaymentMethod", "addPaymentMethod", null, true, null)
          )

      operator fun invoke(reader: ResponseReader): Data = reader.run {
        // readObject yields null for a null field without calling the lambda.
        val addPaymentMethod = readObject<AddPaymentMethod>(RESPONSE_FIELDS[0]) { reader ->
          AddPaymentMethod(reader)
        }
        Data(
          addPaymentMethod = addPaymentMethod
        )
      }

      /**
       * Builds a mapper the same way responseFieldMapper does, for callers that only hold the Data
       * type.
       */
      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
        Data(it)
      }
    }
  }

  companion object {
    /**
     * Fixed id returned by operationId.
     */
    const val OPERATION_ID: String =
        "6b9ead0e87827e0c885cc2c9fc20fc45f8b8e354ef556085ddfc5dd1e6c364e2"

    /**
     * trimMargin strips each line up to its | before minifying, and the minifier then collapses
     * the whitespace, so indentation in the source does not reach the server.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          |mutation AddPaymentMethod {
          |  addPaymentMethod {
          |    __typename
          |    ... on SetupSessionStripe {
          |      url: redirectUrl
          |    }
          |    ... on SetupSessionPayex {
          |      url: redirectUrl
          |    }
          |  }
          |}
          """.trimMargin()
        )

    /**
     * Must match the name after the mutation keyword in QUERY_DOCUMENT, AddPaymentMethod.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "AddPaymentMethod"
    }
  }
}
