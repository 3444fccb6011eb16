/*
 * Sends the PaymentDocument GraphQL query for one token and document type, and reads back a single
 * flat object. The two constructor values become the request variables, and composeRequestBody
 * pairs them with QUERY_DOCUMENT. The parse overloads pass the reply through
 * SimpleOperationResponseParser into Data.invoke, which reads PaymentDocument. completedAt is the
 * only custom scalar in the reply, so the adapters handed to parse decide how that timestamp
 * becomes a Date.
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
import java.util.Date

import okio.Buffer
import okio.BufferedSource
import okio.ByteString

import no.talrebex.bysykkel.type.CustomType
import no.talrebex.bysykkel.type.PaymentDocumentType

/**
 * Polls an order or invoice (by its token) for the state of its payment: `status` (pending,
 * postponed, completed, or a failure reason) and, once paid, `completedAt`.
 */
@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter", "PropertyName",
    "RemoveRedundantQualifierName")
data class PaymentDocumentQuery(
  val token: String,
  val type: PaymentDocumentType
) : Query<PaymentDocumentQuery.Data, PaymentDocumentQuery.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // Both keys are always present because QUERY_DOCUMENT declares both variables non-null
    // (String! and PaymentDocumentType!). The map holds the enum object itself, while marshaller
    // sends its rawValue.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      this["token"] = this@PaymentDocumentQuery.token
      this["type"] = this@PaymentDocumentQuery.type
    }

    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeString("token", this@PaymentDocumentQuery.token)
      // The enum goes out as its rawValue string, which must be the GraphQL enum name the server
      // accepts.
      writer.writeString("type", this@PaymentDocumentQuery.type.rawValue)
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * Data is both result types, so the value passes through unchanged.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Copies the bytes into a Buffer and reuses the source overload.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = parse(Buffer().write(byteString), scalarTypeAdapters)

  /**
   * With DEFAULT adapters, completedAt is decoded by whatever DEFAULT maps CustomType.ISODATETIME
   * to.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, DEFAULT)

  /**
   * Uses fixed settings: the full document text is included and no automatic persisted queries are
   * requested.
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
   * status is a plain String, not an enum, so any value the server sends is passed through
   * unchanged.
   */
  data class PaymentDocument(
    val __typename: String,
    val status: String,
    val completedAt: Date?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@PaymentDocument.__typename)
      writer.writeString(RESPONSE_FIELDS[1], this@PaymentDocument.status)
      // The cast is needed because writeCustom takes a CustomTypeField while RESPONSE_FIELDS is
      // typed as ResponseField. Index 2 must stay the forCustomType entry, or the cast throws
      // ClassCastException.
      writer.writeCustom(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField, this@PaymentDocument.completedAt)
    }

    companion object {
      /**
       * Indexes are fixed: 0 is __typename, 1 is status and 2 is completedAt. Only completedAt is
       * optional.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("status", "status", null, false, null),
          ResponseField.forCustomType("completedAt", "completedAt", null, true, CustomType.ISODATETIME, null)
          )

      operator fun invoke(reader: ResponseReader): PaymentDocument = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // The !! throws NullPointerException if status is missing or null, matching its
        // non-optional field.
        val status = readString(RESPONSE_FIELDS[1])!!
        // The adapter registered for CustomType.ISODATETIME turns the JSON value into a Date; a
        // null value stays null.
        val completedAt = readCustomType<Date>(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField)
        PaymentDocument(
          __typename = __typename,
          status = status,
          completedAt = completedAt
        )
      }
    }
  }

  /**
   * paymentDocument is null whenever the reply holds null for it.
   */
  data class Data(
    val paymentDocument: PaymentDocument?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], this@Data.paymentDocument?.marshaller())
    }

    companion object {
      /**
       * The token and type arguments refer to the variables of the same names in valueMap.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forObject("paymentDocument", "paymentDocument", mapOf<String, Any?>(
            "token" to mapOf<String, Any?>(
              "kind" to "Variable",
              "variableName" to "token"),
            "type" to mapOf<String, Any?>(
              "kind" to "Variable",
              "variableName" to "type")), true, null)
          )

      operator fun invoke(reader: ResponseReader): Data = reader.run {
        val paymentDocument = readObject<PaymentDocument>(RESPONSE_FIELDS[0]) { reader ->
          PaymentDocument(reader)
        }
        Data(
          paymentDocument = paymentDocument
        )
      }

      /**
       * Builds a mapper without needing a query instance.
       */
      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
        Data(it)
      }
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "381b8d0997076d80cfa4ea0b5fa5b76f28d3fefc7680eee600b7451355dc6c88"

    /**
     * ${'$'} keeps the GraphQL $ markers literal in the Kotlin string; trimMargin and minify then
     * cut the text down before it is sent.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          |query PaymentDocument(${'$'}token: String!, ${'$'}type: PaymentDocumentType!) {
          |  paymentDocument(token: ${'$'}token, type: ${'$'}type) {
          |    __typename
          |    status
          |    completedAt
          |  }
          |}
          """.trimMargin()
        )

    /**
     * Must equal the operation name declared in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "PaymentDocument"
    }
  }
}
