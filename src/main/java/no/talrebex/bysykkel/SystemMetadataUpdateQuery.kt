/*
 * Sends a GraphQL query for one bike system's metadata and turns the JSON reply into nested Kotlin
 * data classes. The query object supplies the document text, operation id, name and its single
 * variable systemId to Apollo's OperationRequestBodyComposer. Every parse overload ends in
 * SimpleOperationResponseParser, which calls responseFieldMapper so that Data reads
 * SystemMetadataUpdate, which in turn reads WorkingHours. Each nested class keeps a private
 * RESPONSE_FIELDS array, and its invoke reader and its marshaller both index into it, so the array
 * order, the reads and the writes must stay matched. The server field systemMetadata is read and
 * written under the response name systemMetadataUpdate.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Query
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
import java.util.Date
import kotlin.jvm.Throws
import kotlin.jvm.Transient

import no.talrebex.bysykkel.type.CustomType

import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * Fetches the parts of a system's metadata that change during the day (opening hours), under
 * the alias systemMetadataUpdate.
 */
@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter", "PropertyName",
    "RemoveRedundantQualifierName")
data class SystemMetadataUpdateQuery(
  val systemId: String
) : Query<SystemMetadataUpdateQuery.Data, SystemMetadataUpdateQuery.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // The key must equal the variable name $systemId used in QUERY_DOCUMENT, or the server sees
    // the variable as missing.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      this["systemId"] = this@SystemMetadataUpdateQuery.systemId
    }

    // Written as CustomType.ID because the document declares the variable as ID!, so the adapter
    // registered for ID in ScalarTypeAdapters is the one applied.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeCustom("systemId", CustomType.ID, this@SystemMetadataUpdateQuery.systemId)
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * The query's raw data and wrapped data are the same Data class, so the value passes through
   * unchanged, null included.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  /**
   * The parser calls this with a reader on the reply's data object; Data(it) calls the companion
   * invoke, not the constructor.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  /**
   * All four parse overloads end here; the reply, any GraphQL errors included, is read through
   * this query's responseFieldMapper using the given scalar adapters.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Copies the bytes into a fresh okio Buffer so they can be read as a BufferedSource by the
   * overload above.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      parse(Buffer().write(byteString), scalarTypeAdapters)

  /**
   * Same as the two-argument form with ScalarTypeAdapters.DEFAULT, so custom scalars use only the
   * default adapters.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * Fixes autoPersistQueries to false and withQueryDocument to true, so the body always carries
   * the full query text; only the adapters are chosen by the caller.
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

  /**
   * Passes both flags through unchanged; the two shorter overloads are this call with false and
   * true fixed.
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
   * One reply object: insideOpeningHours is non-null, while closedReason and workingHours may be
   * null, matching the optional flags in RESPONSE_FIELDS.
   */
  data class SystemMetadataUpdate(
    val __typename: String,
    val insideOpeningHours: Boolean,
    val closedReason: String?,
    val workingHours: WorkingHours?
  ) {
    // Writes the fields in RESPONSE_FIELDS order; a null workingHours writes a null object because
    // ?.marshaller() yields null.
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@SystemMetadataUpdate.__typename)
      writer.writeBoolean(RESPONSE_FIELDS[1], this@SystemMetadataUpdate.insideOpeningHours)
      writer.writeString(RESPONSE_FIELDS[2], this@SystemMetadataUpdate.closedReason)
      writer.writeObject(RESPONSE_FIELDS[3], this@SystemMetadataUpdate.workingHours?.marshaller())
    }

    companion object {
      /**
       * The third argument (null) means no field arguments; the fourth is the optional flag, false
       * for __typename and insideOpeningHours and true for the other two.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forBoolean("insideOpeningHours", "insideOpeningHours", null, false, null),
        ResponseField.forString("closedReason", "closedReason", null, true, null),
        ResponseField.forObject("workingHours", "workingHours", null, true, null)
      )

      /**
       * Reads in array order; the !! on the two required fields throws NullPointerException if the
       * reply omits or nulls them.
       */
      operator fun invoke(reader: ResponseReader): SystemMetadataUpdate = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val insideOpeningHours = readBoolean(RESPONSE_FIELDS[1])!!
        val closedReason = readString(RESPONSE_FIELDS[2])
        // Nested reading is handed to WorkingHours' own invoke; a null workingHours in the reply
        // gives null here.
        val workingHours = readObject<WorkingHours>(RESPONSE_FIELDS[3]) { reader ->
          WorkingHours(reader)
        }
        SystemMetadataUpdate(
          __typename = __typename,
          insideOpeningHours = insideOpeningHours,
          closedReason = closedReason,
          workingHours = workingHours
        )
      }
    }
  }

  /**
   * Both dates are nullable, so a reply may carry hours with an open start or end.
   */
  data class WorkingHours(
    val __typename: String,
    val startDate: Date?,
    val endDate: Date?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@WorkingHours.__typename)
      // The cast is needed because writeCustom takes a CustomTypeField; it holds only while
      // indexes 1 and 2 are built with forCustomType, and reordering the array would throw
      // ClassCastException.
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, this@WorkingHours.startDate)
      writer.writeCustom(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField, this@WorkingHours.endDate)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("startDate", "startDate", null, true, CustomType.ISODATETIME, null),
        ResponseField.forCustomType("endDate", "endDate", null, true, CustomType.ISODATETIME, null)
      )

      /**
       * Only __typename is forced non-null; either date may come back null.
       */
      operator fun invoke(reader: ResponseReader): WorkingHours = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val startDate = readCustomType<Date>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)
        val endDate = readCustomType<Date>(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField)
        WorkingHours(
          __typename = __typename,
          startDate = startDate,
          endDate = endDate
        )
      }
    }
  }

  /**
   * Root of the reply; systemMetadataUpdate is null when the server returns null for the requested
   * system.
   */
  data class Data(
    val systemMetadataUpdate: SystemMetadataUpdate?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], this@Data.systemMetadataUpdate?.marshaller())
    }

    companion object {
      /**
       * The response name systemMetadataUpdate differs from the server field systemMetadata, and
       * the argument map ties the systemId argument to the query variable of the same name.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("systemMetadataUpdate", "systemMetadata", mapOf<String, Any>(
            "systemId" to mapOf<String, Any>(
              "kind" to "Variable",
              "variableName" to "systemId")), true, null)
      )

      /**
       * Reads the single root field and hands the nested object to SystemMetadataUpdate's invoke.
       */
      operator fun invoke(reader: ResponseReader): Data = reader.run {
        val systemMetadataUpdate = readObject<SystemMetadataUpdate>(RESPONSE_FIELDS[0]) { reader ->
          SystemMetadataUpdate(reader)
        }
        Data(
          systemMetadataUpdate = systemMetadataUpdate
        )
      }
    }
  }

  companion object {
    /**
     * Returned by operationId() and used as this operation's identifier when request bodies are
     * composed.
     */
    const val OPERATION_ID: String = "65818c453fbebdc31f1d55515cdc6072b25661b2cfc735b6a76f2c0f5db4d9a9"

    /**
     * The \$ escapes keep $systemId literal rather than a Kotlin string template; the minifier
     * collapses the whitespace, and the selected fields must match each class's RESPONSE_FIELDS.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
        "query SystemMetadataUpdate(\$systemId: ID!) {\n" +
        "  systemMetadataUpdate: systemMetadata(systemId: \$systemId) {\n" +
        "    __typename\n" +
        "    insideOpeningHours\n" +
        "    closedReason\n" +
        "    workingHours {\n" +
        "      __typename\n" +
        "      startDate\n" +
        "      endDate\n" +
        "    }\n" +
        "  }\n" +
        "}"
    )

    /**
     * The name returned here matches the operation name SystemMetadataUpdate written in
     * QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "SystemMetadataUpdate"
    }
  }
}
