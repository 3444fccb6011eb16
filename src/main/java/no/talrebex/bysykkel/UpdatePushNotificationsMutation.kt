/*
 * Builds the UpdatePushNotifications mutation for the Apollo client. The constructor's UserInput
 * becomes the input variable, composeRequestBody puts that variable and the query document into
 * the request body, and parse or responseFieldMapper turns the reply into Data. Reading runs
 * top-down: Data reads the aliased updateUser object and passes its reader to
 * UpdatePushNotifications, which reads __typename and enabledPushNotifications by index from its
 * RESPONSE_FIELDS. Each marshaller writes the same fields in the same order, so the reads and the
 * writes must be changed together.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.Input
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

import no.talrebex.bysykkel.type.UserInput

import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * Tells the backend whether this device shows the app's notifications: updateUser with
 * enabledPushNotifications, reading back only that flag, under the alias updatePushNotifications.
 */
@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter", "PropertyName",
    "RemoveRedundantQualifierName")
data class UpdatePushNotificationsMutation(
  val input: Input<UserInput>
) : Mutation<UpdatePushNotificationsMutation.Data, UpdatePushNotificationsMutation.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      // Input.absent() leaves the key out, so the server gets no input variable. A defined Input
      // that holds null still adds the key, with a null value.
      if (this@UpdatePushNotificationsMutation.input.defined) {
        this["input"] = this@UpdatePushNotificationsMutation.input.value
      }
    }

    // This must mirror valueMap. The same defined check decides whether input is written, and a
    // null value passes a null marshaller, so the field is written as null.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      if (this@UpdatePushNotificationsMutation.input.defined) {
        writer.writeObject("input", this@UpdatePushNotificationsMutation.input.value?.marshaller())
      }
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * Data is both the parsed type and the wrapped type, so the parsed object is passed on
   * unchanged.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  /**
   * Every parse overload ends here. The ByteString overloads first wrap the bytes in a Buffer, and
   * the overloads without adapters use ScalarTypeAdapters.DEFAULT, so custom scalar adapters apply
   * only when a caller passes them in.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      parse(Buffer().write(byteString), scalarTypeAdapters)

  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * Both short overloads always send the full query document and never ask for automatic persisted
   * queries. Only the three-argument form lets a caller change either setting.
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

  data class UpdatePushNotifications(
    val __typename: String,
    val enabledPushNotifications: Boolean
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@UpdatePushNotifications.__typename)
      writer.writeBoolean(RESPONSE_FIELDS[1], this@UpdatePushNotifications.enabledPushNotifications)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forBoolean("enabledPushNotifications", "enabledPushNotifications", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): UpdatePushNotifications = reader.run {
        // Both fields are declared non-optional, so a null in the reply makes the !! throw a
        // NullPointerException instead of building a half-filled object.
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val enabledPushNotifications = readBoolean(RESPONSE_FIELDS[1])!!
        UpdatePushNotifications(
          __typename = __typename,
          enabledPushNotifications = enabledPushNotifications
        )
      }
    }
  }

  data class Data(
    val updatePushNotifications: UpdatePushNotifications?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], this@Data.updatePushNotifications?.marshaller())
    }

    companion object {
      /**
       * The JSON reply uses the response name updatePushNotifications, which is the alias, while
       * updateUser is the server field. The argument map refers to the input variable by name, so
       * it resolves against this operation's variables. The true flag marks the object as
       * optional.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("updatePushNotifications", "updateUser", mapOf<String, Any>(
            "input" to mapOf<String, Any>(
              "kind" to "Variable",
              "variableName" to "input")), true, null)
      )

      operator fun invoke(reader: ResponseReader): Data = reader.run {
        // There is no !! here, so a null updateUser in the reply becomes a Data whose
        // updatePushNotifications is null.
        val updatePushNotifications = readObject<UpdatePushNotifications>(RESPONSE_FIELDS[0]) { reader ->
          UpdatePushNotifications(reader)
        }
        Data(
          updatePushNotifications = updatePushNotifications
        )
      }
    }
  }

  companion object {
    const val OPERATION_ID: String = "c4a95fe984e08c74b766bba0a23806f665993b0de13b18b15bf39e9bf2aca3bd"

    /**
     * The \$ escapes stop Kotlin from treating \$input as a string template. The minified text is
     * what queryDocument returns and what composeRequestBody sends.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
        "mutation UpdatePushNotifications(\$input: UserInput) {\n" +
        "  updatePushNotifications: updateUser(input: \$input) {\n" +
        "    __typename\n" +
        "    enabledPushNotifications\n" +
        "  }\n" +
        "}"
    )

    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "UpdatePushNotifications"
    }
  }
}
