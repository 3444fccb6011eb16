/*
 * Sends a GraphQL query for a user's trip list in one bike system and maps the JSON reply into
 * nested Kotlin data classes. The query carries a required systemId and an optional
 * tripHistoryFilter, and the filter is sent only when its Input is defined. Parsing goes through
 * SimpleOperationResponseParser and responseFieldMapper into Data, which reads a non-null list of
 * TripHistory. Each TripHistory reads optional StartDock and EndDock objects, which wrap DockGroup
 * and DockGroup1. Every nested class keeps a private RESPONSE_FIELDS array whose indexes its
 * invoke reader and its marshaller share, so the array order, reads and writes must stay in step.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.Input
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
import no.talrebex.bysykkel.type.TripHistoryFilterInput

import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * Lists the user's past trips in a system, newest first, with their start and end stations.
 */
@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter", "PropertyName",
    "RemoveRedundantQualifierName")
data class TripHistoryQuery(
  val systemId: String,
  val tripHistoryFilter: Input<TripHistoryFilterInput>
) : Query<TripHistoryQuery.Data, TripHistoryQuery.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // Keys must equal the variable names $systemId and $tripHistoryFilter in QUERY_DOCUMENT.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      this["systemId"] = this@TripHistoryQuery.systemId
      // An undefined Input leaves the key out entirely, while a defined Input holding null puts
      // the key in with a null value, so the server can tell an omitted filter from an explicit
      // null.
      if (this@TripHistoryQuery.tripHistoryFilter.defined) {
        this["tripHistoryFilter"] = this@TripHistoryQuery.tripHistoryFilter.value
      }
    }

    // Mirrors valueMap: systemId is always written as CustomType.ID, and the filter is written
    // only when defined.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeCustom("systemId", CustomType.ID, this@TripHistoryQuery.systemId)
      if (this@TripHistoryQuery.tripHistoryFilter.defined) {
        // For a defined but null filter, ?.marshaller() yields null, so an explicit null object is
        // written.
        writer.writeObject("tripHistoryFilter", this@TripHistoryQuery.tripHistoryFilter.value?.marshaller())
      }
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * The query's raw data and wrapped data are the same Data class, so the value is returned
   * unchanged.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  /**
   * The parser calls this with a reader on the reply's data object; Data(it) is the companion
   * invoke.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  /**
   * All four parse overloads end here, reading the reply and any errors through
   * responseFieldMapper with the given scalar adapters.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Copies the bytes into a new okio Buffer so the BufferedSource overload can read them.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      parse(Buffer().write(byteString), scalarTypeAdapters)

  /**
   * Uses ScalarTypeAdapters.DEFAULT, so ID and ISODATETIME values go through the default adapters
   * only.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * Fixes autoPersistQueries to false and withQueryDocument to true; only the adapters vary.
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
   * Passes both flags through unchanged; the shorter overloads are this call with false and true
   * fixed.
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
   * One trip: id and startedAt are required, while endedAt, duration and both docks may be null,
   * matching the optional flags in RESPONSE_FIELDS.
   */
  data class TripHistory(
    val __typename: String,
    val id: String,
    val startedAt: Date,
    val endedAt: Date?,
    val duration: Int?,
    val startDock: StartDock?,
    val endDock: EndDock?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@TripHistory.__typename)
      // id is held as a String but written through the ID custom-type adapter; the cast holds only
      // while index 1 is built with forCustomType.
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, this@TripHistory.id)
      writer.writeCustom(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField, this@TripHistory.startedAt)
      writer.writeCustom(RESPONSE_FIELDS[3] as ResponseField.CustomTypeField, this@TripHistory.endedAt)
      // writeInt accepts the nullable duration, so a missing duration is written back as null.
      writer.writeInt(RESPONSE_FIELDS[4], this@TripHistory.duration)
      // A null dock writes a null object, because ?.marshaller() yields null.
      writer.writeObject(RESPONSE_FIELDS[5], this@TripHistory.startDock?.marshaller())
      writer.writeObject(RESPONSE_FIELDS[6], this@TripHistory.endDock?.marshaller())
    }

    companion object {
      /**
       * The optional flag (fourth argument) is false for __typename, id and startedAt and true for
       * the remaining four.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forCustomType("startedAt", "startedAt", null, false, CustomType.ISODATETIME, null),
        ResponseField.forCustomType("endedAt", "endedAt", null, true, CustomType.ISODATETIME, null),
        ResponseField.forInt("duration", "duration", null, true, null),
        ResponseField.forObject("startDock", "startDock", null, true, null),
        ResponseField.forObject("endDock", "endDock", null, true, null)
      )

      /**
       * Reads in array order; each !! throws NullPointerException if a required field (__typename,
       * id, startedAt) is absent or null.
       */
      operator fun invoke(reader: ResponseReader): TripHistory = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // The ID scalar is read as String, and ISODATETIME as Date, through the adapters passed to
        // parse.
        val id = readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        val startedAt = readCustomType<Date>(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField)!!
        val endedAt = readCustomType<Date>(RESPONSE_FIELDS[3] as ResponseField.CustomTypeField)
        val duration = readInt(RESPONSE_FIELDS[4])
        // Each dock is parsed by its own class's invoke; a null dock in the reply gives null.
        val startDock = readObject<StartDock>(RESPONSE_FIELDS[5]) { reader ->
          StartDock(reader)
        }
        val endDock = readObject<EndDock>(RESPONSE_FIELDS[6]) { reader ->
          EndDock(reader)
        }
        TripHistory(
          __typename = __typename,
          id = id,
          startedAt = startedAt,
          endedAt = endedAt,
          duration = duration,
          startDock = startDock,
          endDock = endDock
        )
      }
    }
  }

  /**
   * Start of a trip; only the nested dockGroup holds station data, and it may be null.
   */
  data class StartDock(
    val __typename: String,
    val dockGroup: DockGroup?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@StartDock.__typename)
      writer.writeObject(RESPONSE_FIELDS[1], this@StartDock.dockGroup?.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forObject("dockGroup", "dockGroup", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): StartDock = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // Parsing of the station is handed to DockGroup's invoke, and a null dockGroup stays null.
        val dockGroup = readObject<DockGroup>(RESPONSE_FIELDS[1]) { reader ->
          DockGroup(reader)
        }
        StartDock(
          __typename = __typename,
          dockGroup = dockGroup
        )
      }
    }
  }

  /**
   * Station on the start side; id is required and title may be null.
   */
  data class DockGroup(
    val __typename: String,
    val id: String,
    val title: String?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@DockGroup.__typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, this@DockGroup.id)
      writer.writeString(RESPONSE_FIELDS[2], this@DockGroup.title)
    }

    companion object {
      /**
       * The optional flag is false for __typename and id, and true for title.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forString("title", "title", null, true, null)
      )

      /**
       * The !! on __typename and id throws if the reply omits them; a missing title yields null.
       */
      operator fun invoke(reader: ResponseReader): DockGroup = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val id = readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        val title = readString(RESPONSE_FIELDS[2])
        DockGroup(
          __typename = __typename,
          id = id,
          title = title
        )
      }
    }
  }

  /**
   * End of a trip; same shape as StartDock, but its station type is DockGroup1.
   */
  data class EndDock(
    val __typename: String,
    val dockGroup: DockGroup1?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@EndDock.__typename)
      writer.writeObject(RESPONSE_FIELDS[1], this@EndDock.dockGroup?.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forObject("dockGroup", "dockGroup", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): EndDock = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // Parsing of the station is handed to DockGroup1's invoke, and a null dockGroup stays
        // null.
        val dockGroup = readObject<DockGroup1>(RESPONSE_FIELDS[1]) { reader ->
          DockGroup1(reader)
        }
        EndDock(
          __typename = __typename,
          dockGroup = dockGroup
        )
      }
    }
  }

  /**
   * Same fields as DockGroup but a separate class, so a start and an end station with equal values
   * are never equal under the data class equals, which checks the class.
   */
  data class DockGroup1(
    val __typename: String,
    val id: String,
    val title: String?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@DockGroup1.__typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, this@DockGroup1.id)
      writer.writeString(RESPONSE_FIELDS[2], this@DockGroup1.title)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forString("title", "title", null, true, null)
      )

      /**
       * The !! on __typename and id throws if the reply omits them; a missing title yields null.
       */
      operator fun invoke(reader: ResponseReader): DockGroup1 = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val id = readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        val title = readString(RESPONSE_FIELDS[2])
        DockGroup1(
          __typename = __typename,
          id = id,
          title = title
        )
      }
    }
  }

  /**
   * Root of the reply; tripHistory is never null, and an empty reply list gives an empty list.
   */
  data class Data(
    val tripHistory: List<TripHistory>
  ) : Operation.Data {
    /**
     * Each item is written through its own TripHistory marshaller; items?. covers the callback
     * being given a null list.
     */
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeList(RESPONSE_FIELDS[0], this@Data.tripHistory) { items, listItemWriter ->
        items?.forEach { item ->
          listItemWriter.writeObject(item.marshaller())
        }
      }
    }

    companion object {
      /**
       * The list is marked non-optional (false), and its server argument filter takes the value of
       * the variable tripHistoryFilter, whose name differs from the argument's.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forList("tripHistory", "tripHistory", mapOf<String, Any>(
            "systemId" to mapOf<String, Any>(
              "kind" to "Variable",
              "variableName" to "systemId"),
            "filter" to mapOf<String, Any>(
              "kind" to "Variable",
              "variableName" to "tripHistoryFilter")), false, null)
      )

      /**
       * Reads the list and hands each element to TripHistory's invoke.
       */
      operator fun invoke(reader: ResponseReader): Data = reader.run {
        // The !! after readList throws if the list is absent or null, and map { it!! } throws if
        // any element is null; for example, a reply of [trip, null] fails here rather than
        // yielding a shorter list.
        val tripHistory = readList<TripHistory>(RESPONSE_FIELDS[0]) { reader ->
          reader.readObject<TripHistory> { reader ->
            TripHistory(reader)
          }
        }!!.map { it!! }
        Data(
          tripHistory = tripHistory
        )
      }
    }
  }

  companion object {
    /**
     * Returned by operationId() and used as this operation's identifier when request bodies are
     * composed.
     */
    const val OPERATION_ID: String = "c5186270c6b029fb859dd9565b4b75c8896f99a7159d9f042d0a737267907c6f"

    /**
     * The \$ escapes keep $systemId and $tripHistoryFilter literal rather than Kotlin templates;
     * the minifier collapses whitespace, and the selected fields must match each class's
     * RESPONSE_FIELDS.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
        "query TripHistory(\$systemId: ID!, \$tripHistoryFilter: TripHistoryFilterInput) {\n" +
        "  tripHistory(systemId: \$systemId, filter: \$tripHistoryFilter) {\n" +
        "    __typename\n" +
        "    id\n" +
        "    startedAt\n" +
        "    endedAt\n" +
        "    duration\n" +
        "    startDock {\n" +
        "      __typename\n" +
        "      dockGroup {\n" +
        "        __typename\n" +
        "        id\n" +
        "        title\n" +
        "      }\n" +
        "    }\n" +
        "    endDock {\n" +
        "      __typename\n" +
        "      dockGroup {\n" +
        "        __typename\n" +
        "        id\n" +
        "        title\n" +
        "      }\n" +
        "    }\n" +
        "  }\n" +
        "}"
    )

    /**
     * The name returned here matches the operation name TripHistory written in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "TripHistory"
    }
  }
}
