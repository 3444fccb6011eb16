/*
 * Describes one GraphQL query to the Apollo client and turns its reply into Data. The caller
 * builds it with a system id and an optional user id. The client takes the variables, both as a
 * map and as a marshaller that writes them into the request body, along with the query text or its
 * id. It later hands the response bytes to parse, which goes through SimpleOperationResponseParser
 * and responseFieldMapper to Data's invoke. Data holds one field, a JSON value decoded into
 * ApolloJsonScalar by the CustomType.JSON adapter.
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

import no.talrebex.bysykkel.model.ApolloJsonScalar
import no.talrebex.bysykkel.type.CustomType

/**
 * Intercom settings of the user as a JSON object (it holds user_hash).
 */
@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter", "PropertyName",
    "RemoveRedundantQualifierName")
data class IntercomSettingsQuery(
  val systemId: String,
  val userId: Input<String>
) : Query<IntercomSettingsQuery.Data, IntercomSettingsQuery.Data, Operation.Variables> {
  /**
   * Not serialized and not a constructor property, so the data class's equals and hashCode depend
   * only on systemId and userId; it reads both from the enclosing query each time it is asked.
   */
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      this["systemId"] = this@IntercomSettingsQuery.systemId
      // userId is an Input: when it is not defined the key is left out of the map, while a defined
      // Input whose value is null puts userId in with null.
      if (this@IntercomSettingsQuery.userId.defined) {
        this["userId"] = this@IntercomSettingsQuery.userId.value
      }
    }

    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeCustom("systemId", CustomType.ID, this@IntercomSettingsQuery.systemId)
      // Same check as in valueMap, so the request body and the variable map carry the same keys;
      // both ids are written as the ID custom scalar.
      if (this@IntercomSettingsQuery.userId.defined) {
        writer.writeCustom("userId", CustomType.ID, this@IntercomSettingsQuery.userId.value)
      }
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * Data is passed through unchanged, which is why Data fills both data type parameters of Query.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  /**
   * Called by the parser with a reader on the reply's data object; builds Data by reading the
   * fields listed in Data.RESPONSE_FIELDS.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Copies the bytes into an okio Buffer and goes through the BufferedSource overload.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = parse(Buffer().write(byteString), scalarTypeAdapters)

  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, DEFAULT)

  /**
   * Sends the full query text and no persisted-query hash; only the three-argument overload lets
   * the caller choose.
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

  data class Data(
    val intercomSettings: ApolloJsonScalar?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeCustom(RESPONSE_FIELDS[0] as ResponseField.CustomTypeField, this@Data.intercomSettings)
    }

    companion object {
      /**
       * One nullable field whose systemId and userId arguments are bound to the operation
       * variables of the same names; CustomType.JSON picks the adapter that decodes the value.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forCustomType("intercomSettings", "intercomSettings", mapOf<String, Any?>(
            "systemId" to mapOf<String, Any?>(
              "kind" to "Variable",
              "variableName" to "systemId"),
            "userId" to mapOf<String, Any?>(
              "kind" to "Variable",
              "variableName" to "userId")), true, CustomType.JSON, null)
          )

      operator fun invoke(reader: ResponseReader): Data = reader.run {
        // No non-null assertion here, so a null value from the server yields Data with
        // intercomSettings set to null.
        val intercomSettings = readCustomType<ApolloJsonScalar>(RESPONSE_FIELDS[0] as ResponseField.CustomTypeField)
        Data(
          intercomSettings = intercomSettings
        )
      }

      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
        Data(it)
      }
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "634a38baf2dc07f163388e7f5145176ee6cae099463d2c720a8f112058670651"

    /**
     * trimMargin drops the leading | of each line, the ${'$'} form writes a literal dollar sign
     * inside the raw string, and the minifier collapses whitespace before the text is sent.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          |query IntercomSettings(${'$'}systemId: ID!, ${'$'}userId: ID) {
          |  intercomSettings(systemId: ${'$'}systemId, userId: ${'$'}userId)
          |}
          """.trimMargin()
        )

    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "IntercomSettings"
    }
  }
}
