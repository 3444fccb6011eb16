/*
 * Builds the request for every dock group of a system and parses the answer into DockGroup
 * objects. Each has an id, a title, an optional subTitle, a StationType, a Coord, lists of
 * UnlockArea and LockArea points, and an AvailabilityInfo with VehicleAvailability entries. It
 * takes the same two variables and the same dockGroups root field as StationUpdatesQuery but also
 * selects the static fields, and its nested types are separate classes even where the fields
 * match. parse passes the JSON through SimpleOperationResponseParser and responseFieldMapper into
 * Data.invoke, which builds each nested type through its own invoke from a reader scoped to that
 * object. Each marshaller writes the same RESPONSE_FIELDS indexes back in the same order, so query
 * text, reader and writer must change together.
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
import no.talrebex.bysykkel.type.StationType
import no.talrebex.bysykkel.type.VehicleCategory2

import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * Fetches every station (dock group) of a system with its position, unlock and lock areas and
 * availability. includeHidden also returns the stations that are not in service.
 */
@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter", "PropertyName",
    "RemoveRedundantQualifierName")
data class StationsQuery(
  val systemId: String,
  val includeHidden: Boolean
) : Query<StationsQuery.Data, StationsQuery.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // Both keys are always present, matching the required $systemId: ID! and $includeHidden:
    // Boolean! in QUERY_DOCUMENT.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      this["systemId"] = this@StationsQuery.systemId
      this["includeHidden"] = this@StationsQuery.includeHidden
    }

    // systemId goes through the ID custom type adapter taken from the ScalarTypeAdapters given to
    // composeRequestBody; includeHidden is a plain JSON boolean.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeCustom("systemId", CustomType.ID, this@StationsQuery.systemId)
      writer.writeBoolean("includeHidden", this@StationsQuery.includeHidden)
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  /**
   * The parser calls this with a reader on the response's data object; all null checks happen in
   * Data.invoke and the nested invoke functions.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Copies the bytes into an okio Buffer and reuses the BufferedSource overload. Without adapters,
   * ScalarTypeAdapters.DEFAULT is used, and it then decodes each DockGroup id through the ID
   * custom type.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      parse(Buffer().write(byteString), scalarTypeAdapters)

  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * The two short forms always send the full query text with automatic persisted queries off; only
   * the three-argument form below lets the caller change either.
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
   * subTitle is the only nullable property. Every other field must be present in each dock group,
   * or its parse fails.
   */
  data class DockGroup(
    val __typename: String,
    val id: String,
    val title: String,
    val subTitle: String?,
    val type: StationType,
    val state: String,
    val enabled: Boolean,
    val coord: Coord,
    val unlockArea: List<UnlockArea>,
    val lockArea: List<LockArea>,
    val availabilityInfo: AvailabilityInfo
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@DockGroup.__typename)
      // The cast holds because index 1 is built with forCustomType, and writeCustom needs that
      // field type to find the ID adapter.
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, this@DockGroup.id)
      writer.writeString(RESPONSE_FIELDS[2], this@DockGroup.title)
      // subTitle may be null, and writeString then writes a null value for it instead of leaving
      // the field out.
      writer.writeString(RESPONSE_FIELDS[3], this@DockGroup.subTitle)
      // The enum goes out as its rawValue string, which is the reverse of StationType.safeValueOf
      // in invoke.
      writer.writeString(RESPONSE_FIELDS[4], this@DockGroup.type.rawValue)
      writer.writeString(RESPONSE_FIELDS[5], this@DockGroup.state)
      writer.writeBoolean(RESPONSE_FIELDS[6], this@DockGroup.enabled)
      // coord is non-null, so its object is always written.
      writer.writeObject(RESPONSE_FIELDS[7], this@DockGroup.coord.marshaller())
      // Areas are written as lists of nested objects in their stored order. The ?. on items only
      // meets the callback's nullable parameter, since both lists are non-null.
      writer.writeList(RESPONSE_FIELDS[8], this@DockGroup.unlockArea) { items, listItemWriter ->
        items?.forEach { item ->
          listItemWriter.writeObject(item.marshaller())
        }
      }
      writer.writeList(RESPONSE_FIELDS[9], this@DockGroup.lockArea) { items, listItemWriter ->
        items?.forEach { item ->
          listItemWriter.writeObject(item.marshaller())
        }
      }
      writer.writeObject(RESPONSE_FIELDS[10], this@DockGroup.availabilityInfo.marshaller())
    }

    companion object {
      /**
       * Only subTitle, at index 3, is declared nullable (fourth argument true). Indexes must stay
       * aligned across invoke and marshaller: index 8 is unlockArea and index 9 is lockArea in
       * each.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forString("title", "title", null, false, null),
        ResponseField.forString("subTitle", "subTitle", null, true, null),
        ResponseField.forEnum("type", "type", null, false, null),
        ResponseField.forString("state", "state", null, false, null),
        ResponseField.forBoolean("enabled", "enabled", null, false, null),
        ResponseField.forObject("coord", "coord", null, false, null),
        ResponseField.forList("unlockArea", "unlockArea", null, false, null),
        ResponseField.forList("lockArea", "lockArea", null, false, null),
        ResponseField.forObject("availabilityInfo", "availabilityInfo", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): DockGroup = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // Same cast as in the marshaller; the ID value is decoded by the adapter in the
        // ScalarTypeAdapters given to parse.
        val id = readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        val title = readString(RESPONSE_FIELDS[2])!!
        // No !! here: a missing or null subTitle becomes null, matching its nullable descriptor.
        val subTitle = readString(RESPONSE_FIELDS[3])
        // The enum is read as a raw string and mapped by StationType.safeValueOf. The !! still
        // rejects a null type before the mapping runs.
        val type = readString(RESPONSE_FIELDS[4])!!.let { StationType.safeValueOf(it) }
        val state = readString(RESPONSE_FIELDS[5])!!
        val enabled = readBoolean(RESPONSE_FIELDS[6])!!
        // readObject hands the lambda a reader scoped to the coord object; !! rejects a dock group
        // without a position.
        val coord = readObject<Coord>(RESPONSE_FIELDS[7]) { reader ->
          Coord(reader)
        }!!
        // The lambda runs once per array element. The !! rejects a null list and map { it!! }
        // rejects a null point; an empty array gives an empty list, and response order is kept.
        val unlockArea = readList<UnlockArea>(RESPONSE_FIELDS[8]) { reader ->
          reader.readObject<UnlockArea> { reader ->
            UnlockArea(reader)
          }
        }!!.map { it!! }
        // Read exactly like unlockArea, but into its own LockArea type.
        val lockArea = readList<LockArea>(RESPONSE_FIELDS[9]) { reader ->
          reader.readObject<LockArea> { reader ->
            LockArea(reader)
          }
        }!!.map { it!! }
        val availabilityInfo = readObject<AvailabilityInfo>(RESPONSE_FIELDS[10]) { reader ->
          AvailabilityInfo(reader)
        }!!
        // Every value is read and checked before construction, so a read that throws leaves no
        // partly built DockGroup.
        DockGroup(
          __typename = __typename,
          id = id,
          title = title,
          subTitle = subTitle,
          type = type,
          state = state,
          enabled = enabled,
          coord = coord,
          unlockArea = unlockArea,
          lockArea = lockArea,
          availabilityInfo = availabilityInfo
        )
      }
    }
  }

  /**
   * Coord, UnlockArea and LockArea carry the same three fields but are distinct classes, so a
   * value of one has to be copied field by field to be used as another.
   */
  data class Coord(
    val __typename: String,
    val lat: Double,
    val lng: Double
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Coord.__typename)
      writer.writeDouble(RESPONSE_FIELDS[1], this@Coord.lat)
      writer.writeDouble(RESPONSE_FIELDS[2], this@Coord.lng)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forDouble("lat", "lat", null, false, null),
        ResponseField.forDouble("lng", "lng", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): Coord = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // readDouble turns a whole number such as 59 in the JSON into 59.0; !! rejects a missing
        // coordinate.
        val lat = readDouble(RESPONSE_FIELDS[1])!!
        val lng = readDouble(RESPONSE_FIELDS[2])!!
        Coord(
          __typename = __typename,
          lat = lat,
          lng = lng
        )
      }
    }
  }

  /**
   * Each entry is a single point with the same shape as Coord, and the list keeps the order the
   * response gives.
   */
  data class UnlockArea(
    val __typename: String,
    val lat: Double,
    val lng: Double
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@UnlockArea.__typename)
      writer.writeDouble(RESPONSE_FIELDS[1], this@UnlockArea.lat)
      writer.writeDouble(RESPONSE_FIELDS[2], this@UnlockArea.lng)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forDouble("lat", "lat", null, false, null),
        ResponseField.forDouble("lng", "lng", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): UnlockArea = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val lat = readDouble(RESPONSE_FIELDS[1])!!
        val lng = readDouble(RESPONSE_FIELDS[2])!!
        UnlockArea(
          __typename = __typename,
          lat = lat,
          lng = lng
        )
      }
    }
  }

  /**
   * Same shape as UnlockArea, kept as a separate type for the lockArea list.
   */
  data class LockArea(
    val __typename: String,
    val lat: Double,
    val lng: Double
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@LockArea.__typename)
      writer.writeDouble(RESPONSE_FIELDS[1], this@LockArea.lat)
      writer.writeDouble(RESPONSE_FIELDS[2], this@LockArea.lng)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forDouble("lat", "lat", null, false, null),
        ResponseField.forDouble("lng", "lng", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): LockArea = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val lat = readDouble(RESPONSE_FIELDS[1])!!
        val lng = readDouble(RESPONSE_FIELDS[2])!!
        LockArea(
          __typename = __typename,
          lat = lat,
          lng = lng
        )
      }
    }
  }

  /**
   * Has the same fields as StationUpdatesQuery.AvailabilityInfo but is a separate class, so values
   * from the two queries cannot be mixed without copying. The counts are taken as sent, with no
   * checks.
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
      // Entries go out as nested objects in list order; items is never null here, since
      // vehicleAvailability is non-null.
      writer.writeList(RESPONSE_FIELDS[7], this@AvailabilityInfo.vehicleAvailability) { items, listItemWriter ->
        items?.forEach { item ->
          listItemWriter.writeObject(item.marshaller())
        }
      }
    }

    companion object {
      /**
       * All eight fields are non-null; index 7 is the vehicleAvailability list in both invoke and
       * marshaller.
       */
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
        // readList calls the lambda for each element. The !! rejects a null list and map { it!! }
        // rejects a null entry, so the result holds no nulls; an empty array gives an empty list.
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

  /**
   * Availability is held as a count pair per entry. availableCount and unavailableCount are taken
   * as sent, and nothing here requires each category to appear only once.
   */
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
      /**
       * category uses forEnum but is read and written as a string; the conversion to and from the
       * enum happens in invoke and marshaller.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forEnum("category", "category", null, false, null),
        ResponseField.forInt("availableCount", "availableCount", null, false, null),
        ResponseField.forInt("unavailableCount", "unavailableCount", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): VehicleAvailability = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // The category arrives as its raw string and is mapped by VehicleCategory2.safeValueOf;
        // the marshaller writes rawValue back.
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
    /**
     * Writes each dock group as a nested object in list order, through DockGroup.marshaller and
     * down to the area and availability marshallers.
     */
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeList(RESPONSE_FIELDS[0], this@Data.dockGroups) { items, listItemWriter ->
        items?.forEach { item ->
          listItemWriter.writeObject(item.marshaller())
        }
      }
    }

    companion object {
      /**
       * The arguments reference $systemId and $includeHidden rather than literal values, so they
       * resolve against this instance's variables. The final false marks dockGroups itself as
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
        // A null list or a null dock group throws. An empty array gives an empty Data.dockGroups,
        // and response order is kept.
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
    const val OPERATION_ID: String = "0d93df4fb4e9decaf375f262b39121dd3c9f5c09bf952f12e4c0a9b7572edf27"

    /**
     * The $ signs are escaped so Kotlin keeps them as GraphQL variable markers. Each nested
     * selection must list every field its type's RESPONSE_FIELDS reads, including __typename, or
     * the matching !! read fails.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
        "query Stations(\$systemId: ID!, \$includeHidden: Boolean!) {\n" +
        "  dockGroups(systemId: \$systemId, includeHidden: \$includeHidden) {\n" +
        "    __typename\n" +
        "    id\n" +
        "    title\n" +
        "    subTitle\n" +
        "    type\n" +
        "    state\n" +
        "    enabled\n" +
        "    coord {\n" +
        "      __typename\n" +
        "      lat\n" +
        "      lng\n" +
        "    }\n" +
        "    unlockArea {\n" +
        "      __typename\n" +
        "      lat\n" +
        "      lng\n" +
        "    }\n" +
        "    lockArea {\n" +
        "      __typename\n" +
        "      lat\n" +
        "      lng\n" +
        "    }\n" +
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
     * Must match the operation name after "query" in QUERY_DOCUMENT, which GraphQL uses to pick
     * the operation to run.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "Stations"
    }
  }
}
