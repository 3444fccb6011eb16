/*
 * Defines an Apollo GraphQL mutation that asks the server for extra minutes on a trip at a given
 * dock group. An instance holds the two ID variables, which Apollo serializes through variables()
 * when composeRequestBody builds the request. Every parse overload ends in
 * SimpleOperationResponseParser, which uses responseFieldMapper to reach Data.invoke and then
 * RequestTripAdditionalMinutes.invoke. The result is a union: after __typename is read, either
 * asTripAdditionalMinutes carries the granted value or asTripAdditionalMinutesError carries a
 * coded error. Each e() marshaller writes fields back in the same order as its FIELDS array.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseWriter
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser

import java.io.IOException
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

import java.util.Date

import no.talrebex.bysykkel.type.CustomType
import no.talrebex.bysykkel.type.ExtraTimeErrorCode

data class RequestTripAdditionalMinutesMutation(
  val tripId: String,
  val dockGroupId: String
) : Mutation<RequestTripAdditionalMinutesMutation.Data, RequestTripAdditionalMinutesMutation.Data, Operation.Variables> {
  override fun name(): OperationName = OPERATION_NAME

  override fun operationId(): String = OPERATION_ID

  /**
   * The single-argument and no-argument overloads below fix these flags to no data fields and a
   * full query document.
   */
  override fun composeRequestBody(withDataFields: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(this, withDataFields, withQueryDocument, scalarTypeAdapters)

  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
    SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * The bytes are written into a fresh okio Buffer, so all parsing goes through the BufferedSource
   * path.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
    parse(Buffer().write(byteString), scalarTypeAdapters)

  /**
   * This uses ScalarTypeAdapters.DEFAULT, so adapters registered by a caller do not apply to
   * custom scalars such as createdAt.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
    OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

  override fun composeRequestBody(): ByteString =
    OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT)

  override fun queryDocument(): String = OPERATION_DOCUMENT

  /**
   * Data serves as both the raw and the wrapped result type, so no conversion is needed.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun responseFieldMapper(): com.apollographql.apollo.api.internal.ResponseFieldMapper<Data> {
    return object : com.apollographql.apollo.api.internal.ResponseFieldMapper<Data> {
      override fun map(responseReader: com.apollographql.apollo.api.internal.ResponseReader): Data {
        return Data.invoke(responseReader)
      }
    }
  }

  override fun variables(): Operation.Variables {
    return variables
  }

  /**
   * It is marked transient so that serializing the mutation skips this anonymous object, and it
   * reads tripId and dockGroupId from the enclosing instance on each call.
   */
  @Transient
  private val variables = object : Operation.Variables() {
    override fun marshaller(): InputFieldMarshaller {
      return object : InputFieldMarshaller {
        override fun marshal(writer: InputFieldWriter) {
          // Both IDs go through the ID custom-type path here, while valueMap below stores the raw
          // strings.
          writer.writeCustom("tripId", CustomType.ID, tripId)
          writer.writeCustom("dockGroupId", CustomType.ID, dockGroupId)
        }
      }
    }

    override fun valueMap(): kotlin.collections.Map<String, kotlin.Any> {
      // LinkedHashMap keeps insertion order, so tripId always precedes dockGroupId.
      val __map = LinkedHashMap<String, kotlin.Any>()
      __map["tripId"] = tripId
      __map["dockGroupId"] = dockGroupId
      return __map
    }
  }

  data class Data(
    val requestTripAdditionalMinutes: RequestTripAdditionalMinutes
  ) : Operation.Data {
    override fun marshaller(): com.apollographql.apollo.api.internal.ResponseFieldMarshaller = object : com.apollographql.apollo.api.internal.ResponseFieldMarshaller {
      override fun marshal(writer: ResponseWriter) {
        // Data has a single root field, so FIELDS[0] is its only entry.
        writer.writeObject(FIELDS[0], requestTripAdditionalMinutes.e())
      }
    }

    companion object {
      /**
       * The arguments refer to the operation variables by name instead of embedding values, so one
       * static FIELDS array serves every instance.
       */
      val FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forObject(
              "requestTripAdditionalMinutes",
              "requestTripAdditionalMinutes",
              mapOf(
                  "tripId" to mapOf(
                      "kind" to "Variable",
                  "variableName" to "tripId"
                  ),
          "dockGroupId" to mapOf(
          "kind" to "Variable",
          "variableName" to "dockGroupId"
          )
          ),
          false,
          null)
      )

      operator fun invoke(reader: com.apollographql.apollo.api.internal.ResponseReader): Data {
        // The field is declared non-optional, and !! throws a NullPointerException if the server
        // still returns null for it.
        return Data(
          requestTripAdditionalMinutes = reader.readObject<RequestTripAdditionalMinutes>(FIELDS[0]) { reader ->
            RequestTripAdditionalMinutes.invoke(
                reader)
          }!!
        )
      }
    }
  }

  data class RequestTripAdditionalMinutes(
    val __typename: String,
    val asTripAdditionalMinutes: AsTripAdditionalMinutes?,
    val asTripAdditionalMinutesError: AsTripAdditionalMinutesError?
  ) {
    /**
     * Only the branch that was filled writes anything, because the other fragment's marshaller is
     * null.
     */
    fun e(): com.apollographql.apollo.api.internal.ResponseFieldMarshaller = object : com.apollographql.apollo.api.internal.ResponseFieldMarshaller {
      override fun marshal(writer: ResponseWriter) {
        writer.writeString(FIELDS[0], __typename)
        writer.writeFragment(asTripAdditionalMinutes?.e())
        writer.writeFragment(asTripAdditionalMinutesError?.e())
      }
    }

    companion object {
      /**
       * Both fragment entries share the __typename key and differ only in their type condition,
       * which Apollo checks against the received __typename. For example, __typename
       * "TripAdditionalMinutesError" fills only asTripAdditionalMinutesError and leaves
       * asTripAdditionalMinutes null.
       */
      val FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forFragment(
              "__typename",
              "__typename",
              listOf(ResponseField.Condition.typeCondition(arrayOf("TripAdditionalMinutes")))
          ),
          ResponseField.forFragment(
              "__typename",
              "__typename",
              listOf(ResponseField.Condition.typeCondition(arrayOf("TripAdditionalMinutesError")))
          )
      )

      /**
       * __typename is read first and must be present, and a typename matching neither condition
       * leaves both branches null.
       */
      operator fun invoke(reader: com.apollographql.apollo.api.internal.ResponseReader): RequestTripAdditionalMinutes {
        return RequestTripAdditionalMinutes(
          __typename = reader.readString(FIELDS[0])!!,
          asTripAdditionalMinutes = reader.readFragment<AsTripAdditionalMinutes>(FIELDS[1]) { reader ->
            AsTripAdditionalMinutes.invoke(
                reader)
          },
          asTripAdditionalMinutesError = reader.readFragment<AsTripAdditionalMinutesError>(FIELDS[2]) { reader ->
            AsTripAdditionalMinutesError.invoke(
                reader)
          }
        )
      }
    }
  }

  data class AsTripAdditionalMinutes(
    val __typename: String,
    val value: Int,
    val createdAt: Date
  ) {
    fun e(): com.apollographql.apollo.api.internal.ResponseFieldMarshaller = object : com.apollographql.apollo.api.internal.ResponseFieldMarshaller {
      override fun marshal(writer: ResponseWriter) {
        writer.writeString(FIELDS[0], __typename)
        writer.writeInt(FIELDS[1], value)
        // The cast holds because FIELDS[2] is built with forCustomType, whose ISODATETIME type
        // maps to Date through the scalar adapters.
        writer.writeCustom(FIELDS[2] as ResponseField.CustomTypeField, createdAt)
      }
    }

    companion object {
      val FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forInt("value", "value", null, false, null),
          ResponseField.forCustomType("createdAt", "createdAt", null, false, CustomType.ISODATETIME, null)
      )

      /**
       * All three fields are required, so a payload missing any of them, such as createdAt, throws
       * a NullPointerException here.
       */
      operator fun invoke(reader: com.apollographql.apollo.api.internal.ResponseReader): AsTripAdditionalMinutes {
        return AsTripAdditionalMinutes(
          __typename = reader.readString(FIELDS[0])!!,
          value = reader.readInt(FIELDS[1])!!,
          createdAt = reader.readCustomType<Date>(FIELDS[2] as ResponseField.CustomTypeField)!!
        )
      }
    }
  }

  data class AsTripAdditionalMinutesError(
    val __typename: String,
    val code: ExtraTimeErrorCode,
    val message: String
  ) {
    fun e(): com.apollographql.apollo.api.internal.ResponseFieldMarshaller = object : com.apollographql.apollo.api.internal.ResponseFieldMarshaller {
      override fun marshal(writer: ResponseWriter) {
        writer.writeString(FIELDS[0], __typename)
        // The enum is written back as its rawValue string, which mirrors the read path's
        // fromRawValue.
        writer.writeString(FIELDS[1], code.rawValue)
        writer.writeString(FIELDS[2], message)
      }
    }

    companion object {
      val FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forEnum("code", "code", null, false, null),
          ResponseField.forString("message", "message", null, false, null)
      )

      operator fun invoke(reader: com.apollographql.apollo.api.internal.ResponseReader): AsTripAdditionalMinutesError {
        return AsTripAdditionalMinutesError(
          __typename = reader.readString(FIELDS[0])!!,
          code = reader.readString(FIELDS[1])!!.let { ExtraTimeErrorCode.fromRawValue(it) },
          message = reader.readString(FIELDS[2])!!
        )
      }
    }
  }

  companion object {
    /**
     * operationId() returns this value, and it is tied to the exact query text below, so editing
     * that text without regenerating it makes the two disagree.
     */
    const val OPERATION_ID: String =
        "f654157315c614ddc58b6fe5e34585da35769ed59c832cb522b5495029593b71"

    /**
     * The document is minified once when the companion loads, and its selection set asks for
     * __typename plus each union member's fields, matching the FIELDS arrays of the nested
     * classes.
     */
    val OPERATION_DOCUMENT: String =
        QueryDocumentMinifier.minify(
            "mutation RequestTripAdditionalMinutes(${'$'}tripId: ID!, ${'$'}dockGroupId: ID!) {\n" +
                "  requestTripAdditionalMinutes(tripId: ${'$'}tripId, dockGroupId: ${'$'}dockGroupId) {\n"
                +
                "    __typename\n" +
                "    ... on TripAdditionalMinutes {\n" +
                "      value\n" +
                "      createdAt\n" +
                "    }\n" +
                "    ... on TripAdditionalMinutesError {\n" +
                "      code\n" +
                "      message\n" +
                "    }\n" +
                "  }\n" +
                "}"
        )

    /**
     * The returned name matches the mutation name declared in OPERATION_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String {
        return "RequestTripAdditionalMinutes"
      }
    }
  }
}
