/*
 * Builds and reads the GraphQL mutation that requests phone verification, using one
 * PhoneVerificationInput value. The data class holds the input, hands it to the library through
 * the transient variables object, and OperationRequestBodyComposer writes it into the request
 * body. The result field can be one of three types: RequestPhoneVerification always reads
 * __typename and then tries three fragments, each guarded by a type condition naming one distinct
 * type. As a result, at most one of the three branch properties is non-null for any response. The
 * marshallers write the same fields back in the order they were read, and every RESPONSE_FIELDS
 * array has to stay in step with QUERY_DOCUMENT.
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

import no.talrebex.bysykkel.type.PhoneVerificationErrorCode
import no.talrebex.bysykkel.type.PhoneVerificationInput

import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * Sends an SMS code to a phone number. The result is the token to verify the code with, a rate
 * limit with the seconds to wait, or a PhoneVerificationError.
 */
@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter", "PropertyName",
    "RemoveRedundantQualifierName")
data class RequestPhoneVerificationMutation(
  val input: PhoneVerificationInput
) : Mutation<RequestPhoneVerificationMutation.Data, RequestPhoneVerificationMutation.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // The key "input" has to match $input in the document and the variableName in the argument map
    // of Data's field.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      this["input"] = this@RequestPhoneVerificationMutation.input
    }

    // Writes input as a nested object through its own marshaller, so PhoneVerificationInput
    // decides which fields the request carries inside it.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeObject("input", this@RequestPhoneVerificationMutation.input.marshaller())
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun wrapData(data: Data?): Data? = data

  /**
   * Every call returns the same variables object, built when the instance is created.
   */
  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  /**
   * The response parser passes in a reader on the top-level data object, and Data(it) reads
   * requestPhoneVerification from it.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  /**
   * The ByteString overloads and the overloads without adapters all end here, the last ones using
   * ScalarTypeAdapters.DEFAULT.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Copies the bytes into a new okio Buffer so that the stream overload does the parsing.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      parse(Buffer().write(byteString), scalarTypeAdapters)

  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * Always includes the document text and turns persisted queries off; only the scalar adapters
   * change.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(
        operation = this,
        autoPersistQueries = false,
        withQueryDocument = true,
        scalarTypeAdapters = scalarTypeAdapters
      )

  /**
   * Gives the same body as the one-argument overload, using the default scalar adapters.
   */
  override fun composeRequestBody(): ByteString = OperationRequestBodyComposer.compose(
    operation = this,
    autoPersistQueries = false,
    withQueryDocument = true,
    scalarTypeAdapters = ScalarTypeAdapters.DEFAULT
  )

  /**
   * In this overload alone the caller picks the persisted-query flag and whether to include the
   * document.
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
   * __typename tells which branch the server returned; only the matching branch property is
   * filled, and the other two are null.
   */
  data class RequestPhoneVerification(
    val __typename: String,
    val asPhoneVerification: AsPhoneVerification?,
    val asPhoneVerificationRateLimit: AsPhoneVerificationRateLimit?,
    val asPhoneVerificationError: AsPhoneVerificationError?
  ) {
    // Writes __typename, then lets whichever branch is present write its fields into the same
    // writer, for example __typename followed by retryAfterSeconds for the rate-limit case.
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@RequestPhoneVerification.__typename)
      // Each line writes nothing when its branch is null, so leaving the three lines in any order
      // gives the same output for a single filled branch.
      this@RequestPhoneVerification.asPhoneVerification?.marshaller()?.marshal(writer)
      this@RequestPhoneVerification.asPhoneVerificationRateLimit?.marshaller()?.marshal(writer)
      this@RequestPhoneVerification.asPhoneVerificationError?.marshaller()?.marshal(writer)
    }

    companion object {
      /**
       * The three fragment entries share the response name __typename and differ only in their
       * type condition; each one is checked against the same __typename value.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forFragment("__typename", "__typename", listOf(
          ResponseField.Condition.typeCondition(arrayOf("PhoneVerification"))
        )),
        ResponseField.forFragment("__typename", "__typename", listOf(
          ResponseField.Condition.typeCondition(arrayOf("PhoneVerificationRateLimit"))
        )),
        ResponseField.forFragment("__typename", "__typename", listOf(
          ResponseField.Condition.typeCondition(arrayOf("PhoneVerificationError"))
        ))
      )

      /**
       * Example: {"__typename":"PhoneVerificationRateLimit","retryAfterSeconds":30} gives
       * asPhoneVerification = null, asPhoneVerificationRateLimit with retryAfterSeconds 30, and
       * asPhoneVerificationError = null.
       */
      operator fun invoke(reader: ResponseReader): RequestPhoneVerification = reader.run {
        // __typename is read first and with !!, because the three type conditions below are
        // matched against it.
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // Reads the token fields only when __typename is PhoneVerification; otherwise the result
        // is null.
        val asPhoneVerification = readFragment<AsPhoneVerification>(RESPONSE_FIELDS[1]) { reader ->
          AsPhoneVerification(reader)
        }
        // Reads retryAfterSeconds only when __typename is PhoneVerificationRateLimit.
        val asPhoneVerificationRateLimit = readFragment<AsPhoneVerificationRateLimit>(RESPONSE_FIELDS[2]) { reader ->
          AsPhoneVerificationRateLimit(reader)
        }
        // Reads errorCode only when __typename is PhoneVerificationError.
        val asPhoneVerificationError = readFragment<AsPhoneVerificationError>(RESPONSE_FIELDS[3]) { reader ->
          AsPhoneVerificationError(reader)
        }
        RequestPhoneVerification(
          __typename = __typename,
          asPhoneVerification = asPhoneVerification,
          asPhoneVerificationRateLimit = asPhoneVerificationRateLimit,
          asPhoneVerificationError = asPhoneVerificationError
        )
      }
    }
  }

  /**
   * The success branch; the verificationToken read here is declared non-null and read with !!.
   */
  data class AsPhoneVerification(
    val __typename: String,
    val verificationToken: String
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@AsPhoneVerification.__typename)
      writer.writeString(RESPONSE_FIELDS[1], this@AsPhoneVerification.verificationToken)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("verificationToken", "verificationToken", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): AsPhoneVerification = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // A PhoneVerification object without verificationToken fails here rather than yielding an
        // empty token.
        val verificationToken = readString(RESPONSE_FIELDS[1])!!
        AsPhoneVerification(
          __typename = __typename,
          verificationToken = verificationToken
        )
      }
    }
  }

  /**
   * The rate-limit branch; retryAfterSeconds is a plain Int with no conversion, so 30 in the JSON
   * becomes 30 here.
   */
  data class AsPhoneVerificationRateLimit(
    val __typename: String,
    val retryAfterSeconds: Int
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@AsPhoneVerificationRateLimit.__typename)
      // Written back as an Int under the same response name it was read from.
      writer.writeInt(RESPONSE_FIELDS[1], this@AsPhoneVerificationRateLimit.retryAfterSeconds)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forInt("retryAfterSeconds", "retryAfterSeconds", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): AsPhoneVerificationRateLimit = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // readInt gives Int?, and !! makes a missing count fail instead of defaulting to zero.
        val retryAfterSeconds = readInt(RESPONSE_FIELDS[1])!!
        AsPhoneVerificationRateLimit(
          __typename = __typename,
          retryAfterSeconds = retryAfterSeconds
        )
      }
    }
  }

  /**
   * The error branch, with only a typed error code and no message text.
   */
  data class AsPhoneVerificationError(
    val __typename: String,
    val errorCode: PhoneVerificationErrorCode
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@AsPhoneVerificationError.__typename)
      // The enum is written as its raw string, the same form that invoke reads it back from.
      writer.writeString(RESPONSE_FIELDS[1], this@AsPhoneVerificationError.errorCode.rawValue)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forEnum("errorCode", "errorCode", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): AsPhoneVerificationError = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // errorCode arrives as a string and is turned into the enum by
        // PhoneVerificationErrorCode.safeValueOf; how values outside the list are handled depends
        // on that type.
        val errorCode = readString(RESPONSE_FIELDS[1])!!.let { PhoneVerificationErrorCode.safeValueOf(it) }
        AsPhoneVerificationError(
          __typename = __typename,
          errorCode = errorCode
        )
      }
    }
  }

  /**
   * The top-level field is nullable, so a null requestPhoneVerification gives Data(null) rather
   * than a parse error.
   */
  data class Data(
    val requestPhoneVerification: RequestPhoneVerification?
  ) : Operation.Data {
    /**
     * When requestPhoneVerification is null, writeObject gets a null marshaller and writes the
     * field as null.
     */
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], this@Data.requestPhoneVerification?.marshaller())
    }

    companion object {
      /**
       * The argument map ties the field's input argument to the operation variable "input"; it has
       * to be renamed together with valueMap, the InputFieldMarshaller key and the document.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("requestPhoneVerification", "requestPhoneVerification", mapOf<String, Any>(
            "input" to mapOf<String, Any>(
              "kind" to "Variable",
              "variableName" to "input")), true, null)
      )

      /**
       * When the field is null, readObject skips the lambda, so RequestPhoneVerification(reader)
       * runs only for a non-null object.
       */
      operator fun invoke(reader: ResponseReader): Data = reader.run {
        val requestPhoneVerification = readObject<RequestPhoneVerification>(RESPONSE_FIELDS[0]) { reader ->
          RequestPhoneVerification(reader)
        }
        Data(
          requestPhoneVerification = requestPhoneVerification
        )
      }
    }
  }

  companion object {
    const val OPERATION_ID: String = "166130ee0f613584034e702d1715d6257052fc1e0f722fccb264132b598a5966"

    /**
     * The three inline fragments here match, in order, the three fragment entries of
     * RequestPhoneVerification's RESPONSE_FIELDS; the dollar signs are escaped so Kotlin does not
     * treat $input as a template.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
        "mutation RequestPhoneVerification(\$input: PhoneVerificationInput!) {\n" +
        "  requestPhoneVerification(input: \$input) {\n" +
        "    __typename\n" +
        "    ... on PhoneVerification {\n" +
        "      verificationToken\n" +
        "    }\n" +
        "    ... on PhoneVerificationRateLimit {\n" +
        "      retryAfterSeconds\n" +
        "    }\n" +
        "    ... on PhoneVerificationError {\n" +
        "      errorCode\n" +
        "    }\n" +
        "  }\n" +
        "}"
    )

    /**
     * name() returns this value; it matches the operation name in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "RequestPhoneVerification"
    }
  }
}
