/*
 * Describes for the Apollo client a GraphQL mutation that sends one string variable, fcmToken, and
 * reads back a single nullable Boolean, updateFcmToken. Because the result is a scalar, Data reads
 * it directly, with no nested result type. Requests come from composeRequestBody. Responses go
 * through the parse overloads into responseFieldMapper and Data(reader).
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser

import java.io.IOException
import kotlin.jvm.Throws
import kotlin.jvm.Transient

import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * Stores the device's Firebase messaging token for the user. An empty token clears it. The
 * result tells whether the backend stored it.
 */
@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter", "PropertyName",
    "RemoveRedundantQualifierName")
data class UpdateFcmTokenMutation(
  val fcmToken: String
) : Mutation<UpdateFcmTokenMutation.Data, UpdateFcmTokenMutation.Data, Operation.Variables> {
  /**
   * fcmToken is non-null here and declared String! in the query text, so it is always written, an
   * empty string included.
   */
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      this["fcmToken"] = this@UpdateFcmTokenMutation.fcmToken
    }

    // Written as a plain string, not a custom scalar, matching String! in QUERY_DOCUMENT.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeString("fcmToken", this@UpdateFcmTokenMutation.fcmToken)
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  /**
   * The parser calls this on the top-level data object.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  /**
   * Every parse overload ends here, with data mapped through responseFieldMapper and any GraphQL
   * errors gathered into the Response.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Wraps the bytes in an Okio Buffer and parses them as a source.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      parse(Buffer().write(byteString), scalarTypeAdapters)

  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * The body carries the full mutation text, with automatic persisted queries off.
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
    scalarTypeAdapters = ScalarTypeAdapters.DEFAULT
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
   * updateFcmToken is null when the server returns null for the field, since it is read without !!
   * and so does not throw.
   */
  data class Data(
    val updateFcmToken: Boolean?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeBoolean(RESPONSE_FIELDS[0], this@Data.updateFcmToken)
    }

    companion object {
      /**
       * The fcmToken argument points at the variable of that name, and the field is marked
       * optional, matching the nullable Boolean in Data.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forBoolean("updateFcmToken", "updateFcmToken", mapOf<String, Any>(
            "fcmToken" to mapOf<String, Any>(
              "kind" to "Variable",
              "variableName" to "fcmToken")), true, null)
      )

      operator fun invoke(reader: ResponseReader): Data = reader.run {
        val updateFcmToken = readBoolean(RESPONSE_FIELDS[0])
        Data(
          updateFcmToken = updateFcmToken
        )
      }
    }
  }

  companion object {
    /**
     * Sent in place of the mutation text only when composed with autoPersistQueries, so it stays
     * paired with QUERY_DOCUMENT.
     */
    const val OPERATION_ID: String = "37cac60098669bd7427dafdeb14131d5e45b30e51472ded09a90e97adf8824a0"

    /**
     * The field has no selection set, because updateFcmToken returns a scalar.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
        "mutation UpdateFcmToken(\$fcmToken: String!) {\n" +
        "  updateFcmToken(fcmToken: \$fcmToken)\n" +
        "}"
    )

    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "UpdateFcmToken"
    }
  }
}
