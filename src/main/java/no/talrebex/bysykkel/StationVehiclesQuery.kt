/*
 * Asks for the vehicles at one dock group, with an optional Location, and parses the answer into
 * Data holding a list of Vehicle entries where both the list and each entry may be null. Each
 * Vehicle.invoke reads __typename and available, then hands the same reader to Fragments.invoke,
 * which builds a VehicleFields from what the vehicleFields fragment in QUERY_DOCUMENT selects. The
 * variables object reads dockGroupId and location from the constructor and sends location only
 * when its Input is defined. Writing back follows the same path: a Vehicle's marshaller writes its
 * own fields, then delegates to the fragment's marshaller.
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
import kotlin.jvm.Throws
import kotlin.jvm.Transient

import no.talrebex.bysykkel.fragment.VehicleFields
import no.talrebex.bysykkel.type.CustomType
import no.talrebex.bysykkel.type.Location

import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * Lists the vehicles at a station, each with whether it can be taken now. The location lets
 * the backend check that the user is at the station.
 */
@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter", "PropertyName",
    "RemoveRedundantQualifierName")
data class StationVehiclesQuery(
  val dockGroupId: String,
  val location: Input<Location>
) : Query<StationVehiclesQuery.Data, StationVehiclesQuery.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      this["dockGroupId"] = this@StationVehiclesQuery.dockGroupId
      // Input.defined tells "not given" apart from "given as null". An undefined location leaves
      // the key out, while a defined Input holding null maps location to null.
      if (this@StationVehiclesQuery.location.defined) {
        this["location"] = this@StationVehiclesQuery.location.value
      }
    }

    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeCustom("dockGroupId", CustomType.ID, this@StationVehiclesQuery.dockGroupId)
      if (this@StationVehiclesQuery.location.defined) {
        // The body makes the same split: a defined null writes a null object, and an undefined
        // Input writes nothing. A value is written through Location.marshaller as nested input
        // fields.
        writer.writeObject("location", this@StationVehiclesQuery.location.value?.marshaller())
      }
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Copies the bytes into an okio Buffer and reuses the source overload; the overloads without
   * adapters use ScalarTypeAdapters.DEFAULT.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      parse(Buffer().write(byteString), scalarTypeAdapters)

  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * The short forms send the full text with persisted queries off; only the three-argument form
   * lets the caller change both.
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

  data class Vehicle(
    val __typename: String,
    val available: Boolean,
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Vehicle.__typename)
      writer.writeBoolean(RESPONSE_FIELDS[1], this@Vehicle.available)
      // A fragment spread adds its fields to the vehicle's own JSON object, so the fragment's
      // marshaller writes into this same writer instead of into a nested object.
      this@Vehicle.fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forBoolean("available", "available", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): Vehicle = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val available = readBoolean(RESPONSE_FIELDS[1])!!
        // Fragments reads from this same reader, not a nested one, for the same reason the
        // marshaller writes into the same writer.
        val fragments = Fragments(reader)
        Vehicle(
          __typename = __typename,
          available = available,
          fragments = fragments
        )
      }
    }

    data class Fragments(
      val vehicleFields: VehicleFields
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(this@Fragments.vehicleFields.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
          // The !! makes a vehicle fail to parse when readFragment yields no VehicleFields.
          val vehicleFields = readFragment<VehicleFields>(RESPONSE_FIELDS[0]) { reader ->
            VehicleFields(reader)
          }!!
          Fragments(vehicleFields)
        }
      }
    }
  }

  data class Data(
    val vehicles: List<Vehicle?>?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeList(RESPONSE_FIELDS[0], this@Data.vehicles) { items, listItemWriter ->
        items?.forEach { item ->
          listItemWriter.writeObject(item?.marshaller())
        }
      }
    }

    companion object {
      /**
       * vehicles is declared nullable (fourth argument true), and the arguments reference
       * $dockGroupId and $location rather than literal values.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forList("vehicles", "vehicles", mapOf<String, Any>(
            "dockGroupId" to mapOf<String, Any>(
              "kind" to "Variable",
              "variableName" to "dockGroupId"),
            "location" to mapOf<String, Any>(
              "kind" to "Variable",
              "variableName" to "location")), true, null)
      )

      operator fun invoke(reader: ResponseReader): Data = reader.run {
        // Unlike the other queries here, there is no !! and no map { it!! }. A null list stays
        // null and a null entry stays null in the list, so callers must check both.
        val vehicles = readList<Vehicle>(RESPONSE_FIELDS[0]) { reader ->
          reader.readObject<Vehicle> { reader ->
            Vehicle(reader)
          }
        }
        Data(
          vehicles = vehicles
        )
      }
    }
  }

  companion object {
    const val OPERATION_ID: String = "b4067b1e64b8b030079328f81c09c2eb1bcbf28501d817bd1e01727ec81c3ce5"

    /**
     * The fragment definition follows the operation because a spread such as ...vehicleFields
     * needs its definition in the same document. The $ signs are escaped so Kotlin keeps them
     * literal.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
        "query StationVehicles(\$dockGroupId: ID!, \$location: Location) {\n" +
        "  vehicles(dockGroupId: \$dockGroupId, location: \$location) {\n" +
        "    __typename\n" +
        "    available\n" +
        "    ...vehicleFields\n" +
        "  }\n" +
        "}\n" +
        "fragment vehicleFields on Vehicle {\n" +
        "  __typename\n" +
        "  id\n" +
        "  name\n" +
        "  number\n" +
        "  batteryCharge\n" +
        "  category\n" +
        "  virtuallyCapable\n" +
        "}"
    )

    /**
     * Must match the name after "query" in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "StationVehicles"
    }
  }
}
