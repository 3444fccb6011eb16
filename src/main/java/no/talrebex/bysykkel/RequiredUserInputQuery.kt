/*
 * Builds the request for a GraphQL query that takes no variables and turns its JSON answer into a
 * Data holding an optional RequiredUserInput with one boolean field. composeRequestBody packs
 * QUERY_DOCUMENT, the operation name and the empty variables into a body. parse hands the response
 * to SimpleOperationResponseParser, which calls responseFieldMapper, so Data.invoke reads the top
 * field and RequiredUserInput.invoke reads the nested one. Each marshaller walks the same
 * RESPONSE_FIELDS in the same order to write an object back, so a type's reader and writer must
 * keep their indexes in step.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser

import java.io.IOException
import kotlin.jvm.Throws

import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * Tells which profile fields the system requires from its users.
 */
@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter", "PropertyName",
    "RemoveRedundantQualifierName")
/**
 * Data is both the raw and the wrapped result type, which is why wrapData can return its argument
 * unchanged.
 */
class RequiredUserInputQuery : Query<RequiredUserInputQuery.Data, RequiredUserInputQuery.Data, Operation.Variables> {
  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun wrapData(data: Data?): Data? = data

  /**
   * QUERY_DOCUMENT declares no variables, so the shared empty set is sent and the class holds no
   * state.
   */
  override fun variables(): Operation.Variables = Operation.EMPTY_VARIABLES

  override fun name(): OperationName = OPERATION_NAME

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Copies the bytes into an okio Buffer and reuses the BufferedSource path. The overloads without
   * adapters use ScalarTypeAdapters.DEFAULT, which is enough here because no custom scalar appears
   * in this query.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      parse(Buffer().write(byteString), scalarTypeAdapters)

  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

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

  /**
   * Only this form lets the caller turn on automatic persisted queries or leave the query text
   * out; the two shorter forms always send the full text with persisted queries off.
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

  data class RequiredUserInput(
    val __typename: String,
    val email: Boolean
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@RequiredUserInput.__typename)
      writer.writeBoolean(RESPONSE_FIELDS[1], this@RequiredUserInput.email)
    }

    companion object {
      /**
       * Both fields are declared non-null (fourth argument false), matching the !! reads below.
       * Index 0 is __typename and index 1 is email in both invoke and marshaller.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forBoolean("email", "email", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): RequiredUserInput = reader.run {
        // A missing or null value makes !! throw a NullPointerException, so the parse fails
        // instead of giving a default such as false for email.
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val email = readBoolean(RESPONSE_FIELDS[1])!!
        RequiredUserInput(
          __typename = __typename,
          email = email
        )
      }
    }
  }

  data class Data(
    val requiredUserInput: RequiredUserInput?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], this@Data.requiredUserInput?.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("requiredUserInput", "requiredUserInput", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): Data = reader.run {
        // No !! here: a null requiredUserInput in the response leaves the property null, which the
        // nullable field descriptor (fourth argument true) allows.
        val requiredUserInput = readObject<RequiredUserInput>(RESPONSE_FIELDS[0]) { reader ->
          RequiredUserInput(reader)
        }
        Data(
          requiredUserInput = requiredUserInput
        )
      }
    }
  }

  companion object {
    const val OPERATION_ID: String = "a5919ec7294717053997423f7d03a1b8ec173cd5155c8be298e4e92f68877671"

    /**
     * Minified once when the companion loads. The selection must list every field the
     * RESPONSE_FIELDS arrays read, since a field left out comes back absent and its !! read then
     * fails.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
        "query RequiredUserInput {\n" +
        "  requiredUserInput {\n" +
        "    __typename\n" +
        "    email\n" +
        "  }\n" +
        "}"
    )

    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "RequiredUserInput"
    }
  }
}
