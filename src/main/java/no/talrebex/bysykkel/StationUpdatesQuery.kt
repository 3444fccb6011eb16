/*
 * Sends a system id and the includeHidden flag as GraphQL variables and parses the answer into
 * Data, a list of DockGroup entries. Each DockGroup has an AvailabilityInfo that holds counts and
 * a list of VehicleAvailability entries, each tagged with a VehicleCategory2. The variables object
 * reads the two constructor properties, so equal instances send equal requests. On the way back,
 * parse hands the JSON to SimpleOperationResponseParser, which goes through responseFieldMapper
 * into Data.invoke, DockGroup.invoke, AvailabilityInfo.invoke and VehicleAvailability.invoke in
 * turn; each reads by index from its own RESPONSE_FIELDS. Each marshaller writes the same indexes
 * in the same order, so query text, reader and writer must change together.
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
import kotlin.jvm.Throws
import kotlin.jvm.Transient

import no.talrebex.bysykkel.type.CustomType
import no.talrebex.bysykkel.type.VehicleCategory2

import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * Fetches only what changes at the stations of a system: state and availability. The map
 * polls it to update the stations it got from StationsQuery.
 */
@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter", "PropertyName",
    "RemoveRedundantQualifierName")
data class StationUpdatesQuery(
  val systemId: String,
  val includeHidden: Boolean
) : Query<StationUpdatesQuery.Data, StationUpdatesQuery.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // The keys match $systemId and $includeHidden in QUERY_DOCUMENT. Both are always set because
    // the query declares both as required (ID! and Boolean!).
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      this["systemId"] = this@StationUpdatesQuery.systemId
      this["includeHidden"] = this@StationUpdatesQuery.includeHidden
    }

    // systemId is written through the ID custom type, so the adapter for ID in the
    // ScalarTypeAdapters given to composeRequestBody encodes it; includeHidden goes out as a plain
    // JSON boolean.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeCustom("systemId", CustomType.ID, this@StationUpdatesQuery.systemId)
      writer.writeBoolean("includeHidden", this@StationUpdatesQuery.includeHidden)
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  /**
   * Called by the parser with a reader on the response's data object; all field checks happen in
   * Data.invoke and below.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Copies the bytes into an okio Buffer and reuses the BufferedSource overload. The overloads
   * without adapters fall back to ScalarTypeAdapters.DEFAULT, which then also decodes each
   * DockGroup id through the ID custom type.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      parse(Buffer().write(byteString), scalarTypeAdapters)

  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * Both short forms send the full query text with automatic persisted queries off; only the
   * three-argument form at the end lets the caller change either.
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
   * Carries only what this query selects for a dock group, with no title, position or areas, so id
   * is its only link to a DockGroup from StationsQuery.
   */
  data class DockGroup(
    val __typename: String,
    val id: String,
    val state: String,
    val enabled: Boolean,
    val availabilityInfo: AvailabilityInfo
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@DockGroup.__typename)
      // The cast holds because index 1 is built with forCustomType, and writeCustom needs the
      // CustomTypeField to look up the ID adapter.
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, this@DockGroup.id)
      // state is a free string, not an enum, so any value the server sends is kept and written
      // back as is.
      writer.writeString(RESPONSE_FIELDS[2], this@DockGroup.state)
      writer.writeBoolean(RESPONSE_FIELDS[3], this@DockGroup.enabled)
      writer.writeObject(RESPONSE_FIELDS[4], this@DockGroup.availabilityInfo.marshaller())
    }

    companion object {
      /**
       * Every field is declared non-null, and invoke enforces this with !!. A dock group missing
       * any field fails the parse rather than being skipped.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forString("state", "state", null, false, null),
        ResponseField.forBoolean("enabled", "enabled", null, false, null),
        ResponseField.forObject("availabilityInfo", "availabilityInfo", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): DockGroup = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val id = readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        val state = readString(RESPONSE_FIELDS[2])!!
        val enabled = readBoolean(RESPONSE_FIELDS[3])!!
        // readObject passes the lambda a reader scoped to the nested availabilityInfo object; the
        // trailing !! rejects a null object.
        val availabilityInfo = readObject<AvailabilityInfo>(RESPONSE_FIELDS[4]) { reader ->
          AvailabilityInfo(reader)
        }!!
        DockGroup(
          __typename = __typename,
          id = id,
          state = state,
          enabled = enabled,
          availabilityInfo = availabilityInfo
        )
      }
    }
  }

  /**
   * The counts are taken as sent. Nothing here checks that they are non-negative or that the
   * per-category counts add up to availableVehicles.
   */
  data class AvailabilityInfo(
    val __typename: String,
    val availableVehicles: Int,
    val availableLocks: Int,
    val availablePhysicalDocks: Int,
    val availableVirtualDocks: Int,
    val brokenLocks: Int,
    val infiniteParkingSpace: Boolean,
    val vehicleAvailability: List<VehicleAvailability>
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@AvailabilityInfo.__typename)
      writer.writeInt(RESPONSE_FIELDS[1], this@AvailabilityInfo.availableVehicles)
      writer.writeInt(RESPONSE_FIELDS[2], this@AvailabilityInfo.availableLocks)
      writer.writeInt(RESPONSE_FIELDS[3], this@AvailabilityInfo.availablePhysicalDocks)
      writer.writeInt(RESPONSE_FIELDS[4], this@AvailabilityInfo.availableVirtualDocks)
      writer.writeInt(RESPONSE_FIELDS[5], this@AvailabilityInfo.brokenLocks)
      writer.writeBoolean(RESPONSE_FIELDS[6], this@AvailabilityInfo.infiniteParkingSpace)
      // Each entry goes out as a nested object in list order. The ?. only meets the callback's
      // nullable parameter, since vehicleAvailability is never null.
      writer.writeList(RESPONSE_FIELDS[7], this@AvailabilityInfo.vehicleAvailability) { items, listItemWriter ->
        items?.forEach { item ->
          listItemWriter.writeObject(item.marshaller())
        }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forInt("availableVehicles", "availableVehicles", null, false, null),
        ResponseField.forInt("availableLocks", "availableLocks", null, false, null),
        ResponseField.forInt("availablePhysicalDocks", "availablePhysicalDocks", null, false, null),
        ResponseField.forInt("availableVirtualDocks", "availableVirtualDocks", null, false, null),
        ResponseField.forInt("brokenLocks", "brokenLocks", null, false, null),
        ResponseField.forBoolean("infiniteParkingSpace", "infiniteParkingSpace", null, false, null),
        ResponseField.forList("vehicleAvailability", "vehicleAvailability", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): AvailabilityInfo = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val availableVehicles = readInt(RESPONSE_FIELDS[1])!!
        val availableLocks = readInt(RESPONSE_FIELDS[2])!!
        val availablePhysicalDocks = readInt(RESPONSE_FIELDS[3])!!
        val availableVirtualDocks = readInt(RESPONSE_FIELDS[4])!!
        val brokenLocks = readInt(RESPONSE_FIELDS[5])!!
        val infiniteParkingSpace = readBoolean(RESPONSE_FIELDS[6])!!
        // readList calls the lambda once per element with an item reader, and readObject builds
        // each VehicleAvailability. The !! after readList rejects a null list and map { it!! }
        // rejects a null element, so the result holds no nulls. An empty JSON array gives an empty
        // list.
        val vehicleAvailability = readList<VehicleAvailability>(RESPONSE_FIELDS[7]) { reader ->
          reader.readObject<VehicleAvailability> { reader ->
            VehicleAvailability(reader)
          }
        }!!.map { it!! }
        AvailabilityInfo(
          __typename = __typename,
          availableVehicles = availableVehicles,
          availableLocks = availableLocks,
          availablePhysicalDocks = availablePhysicalDocks,
          availableVirtualDocks = availableVirtualDocks,
          brokenLocks = brokenLocks,
          infiniteParkingSpace = infiniteParkingSpace,
          vehicleAvailability = vehicleAvailability
        )
      }
    }
  }

  data class VehicleAvailability(
    val __typename: String,
    val category: VehicleCategory2,
    val availableCount: Int,
    val unavailableCount: Int
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@VehicleAvailability.__typename)
      writer.writeString(RESPONSE_FIELDS[1], this@VehicleAvailability.category.rawValue)
      writer.writeInt(RESPONSE_FIELDS[2], this@VehicleAvailability.availableCount)
      writer.writeInt(RESPONSE_FIELDS[3], this@VehicleAvailability.unavailableCount)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forEnum("category", "category", null, false, null),
        ResponseField.forInt("availableCount", "availableCount", null, false, null),
        ResponseField.forInt("unavailableCount", "unavailableCount", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): VehicleAvailability = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // The enum arrives as its raw string, so it is read with readString and mapped by
        // VehicleCategory2.safeValueOf. The marshaller writes rawValue back, which is the reverse
        // step.
        val category = readString(RESPONSE_FIELDS[1])!!.let { VehicleCategory2.safeValueOf(it) }
        val availableCount = readInt(RESPONSE_FIELDS[2])!!
        val unavailableCount = readInt(RESPONSE_FIELDS[3])!!
        VehicleAvailability(
          __typename = __typename,
          category = category,
          availableCount = availableCount,
          unavailableCount = unavailableCount
        )
      }
    }
  }

  data class Data(
    val dockGroups: List<DockGroup>
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeList(RESPONSE_FIELDS[0], this@Data.dockGroups) { items, listItemWriter ->
        items?.forEach { item ->
          listItemWriter.writeObject(item.marshaller())
        }
      }
    }

    companion object {
      /**
       * The arguments hold references to $systemId and $includeHidden, not literal values, so they
       * resolve against this instance's variables. The final false marks the list itself as
       * non-null.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forList("dockGroups", "dockGroups", mapOf<String, Any>(
            "systemId" to mapOf<String, Any>(
              "kind" to "Variable",
              "variableName" to "systemId"),
            "includeHidden" to mapOf<String, Any>(
              "kind" to "Variable",
              "variableName" to "includeHidden")), false, null)
      )

      operator fun invoke(reader: ResponseReader): Data = reader.run {
        // Same pattern as vehicleAvailability: a null list or null entry throws, an empty array
        // gives an empty list, and response order is kept.
        val dockGroups = readList<DockGroup>(RESPONSE_FIELDS[0]) { reader ->
          reader.readObject<DockGroup> { reader ->
            DockGroup(reader)
          }
        }!!.map { it!! }
        Data(
          dockGroups = dockGroups
        )
      }
    }
  }

  companion object {
    const val OPERATION_ID: String = "0909813e0d75869a1f512e29e881ae722ede9c1854307f4d00f19d5708a3835d"

    /**
     * The $ signs are escaped so Kotlin keeps them as GraphQL variable markers instead of string
     * templates. Every field that a RESPONSE_FIELDS array reads must be selected here, or its !!
     * read fails.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
        "query StationUpdates(\$systemId: ID!, \$includeHidden: Boolean!) {\n" +
        "  dockGroups(systemId: \$systemId, includeHidden: \$includeHidden) {\n" +
        "    __typename\n" +
        "    id\n" +
        "    state\n" +
        "    enabled\n" +
        "    availabilityInfo {\n" +
        "      __typename\n" +
        "      availableVehicles\n" +
        "      availableLocks\n" +
        "      availablePhysicalDocks\n" +
        "      availableVirtualDocks\n" +
        "      brokenLocks\n" +
        "      infiniteParkingSpace\n" +
        "      vehicleAvailability {\n" +
        "        __typename\n" +
        "        category\n" +
        "        availableCount\n" +
        "        unavailableCount\n" +
        "      }\n" +
        "    }\n" +
        "  }\n" +
        "}"
    )

    /**
     * Must match the operation name after "query" in QUERY_DOCUMENT, since GraphQL picks the
     * operation by this name.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "StationUpdates"
    }
  }
}
