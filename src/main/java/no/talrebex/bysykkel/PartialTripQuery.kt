/*
 * Fetches a small set of fields for one trip, identified by a system id and a trip id, and parses
 * them into typed objects. Both ids are required, so the variables object writes them on every
 * request as ID custom scalars. The schema field trip is read under the alias partialTrip. Parsing
 * runs Data → PartialTrip, which then reads the optional vehicle and rentalDetails objects from
 * child readers. Each marshaller writes its fields back in the order its companion invoke reads
 * them, and RentalDetails relies on the scalar adapters to turn the MONEY cost into a Double.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.ScalarTypeAdapters.Companion.DEFAULT
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser

import java.io.IOException

import okio.Buffer
import okio.BufferedSource
import okio.ByteString

import no.talrebex.bysykkel.type.CustomType
import no.talrebex.bysykkel.type.RemoteTripStatus

/**
 * The few trip fields a running trip refreshes often (state, duration, battery, cost so far),
 * read from the trip field under the alias `partialTrip`.
 */
@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter", "PropertyName",
    "RemoveRedundantQualifierName")
/**
 * Both ids are plain non-null Strings rather than Input wrappers, so there is no absent case and
 * every request carries both.
 */
data class PartialTripQuery(
  val systemId: String,
  val tripId: String
) : Query<PartialTripQuery.Data, PartialTripQuery.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // Both keys are always present, holding the Strings exactly as given to the constructor.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      this["systemId"] = this@PartialTripQuery.systemId
      this["tripId"] = this@PartialTripQuery.tripId
    }

    // The ids go through the CustomType.ID adapter rather than being written as plain strings,
    // matching the ID! declarations in QUERY_DOCUMENT.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeCustom("systemId", CustomType.ID, this@PartialTripQuery.systemId)
      writer.writeCustom("tripId", CustomType.ID, this@PartialTripQuery.tripId)
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * Returns its argument, since the parsed type and the returned type are both Data.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  /**
   * SimpleOperationResponseParser calls this on the data object, and Data(it) then reads the
   * aliased partialTrip field.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  /**
   * Every parse overload funnels into this one; byte strings are first copied into a Buffer, and
   * the one-argument forms supply DEFAULT adapters.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = parse(Buffer().write(byteString), scalarTypeAdapters)

  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, DEFAULT)

  /**
   * This overload and the no-argument one always include the query text and never request a
   * persisted query.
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
    scalarTypeAdapters = DEFAULT
  )

  /**
   * Only this overload lets the caller drop the query text or turn on persisted queries.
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
   * Only the battery level is requested; it is nullable, so batteryCharge: null parses to
   * Vehicle(batteryCharge = null).
   */
  data class Vehicle(
    val __typename: String,
    val batteryCharge: Int?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Vehicle.__typename)
      // writeInt takes the nullable value, so a null charge is written back as null.
      writer.writeInt(RESPONSE_FIELDS[1], this@Vehicle.batteryCharge)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forInt("batteryCharge", "batteryCharge", null, true, null)
          )

      operator fun invoke(reader: ResponseReader): Vehicle = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val batteryCharge = readInt(RESPONSE_FIELDS[1])
        Vehicle(
          __typename = __typename,
          batteryCharge = batteryCharge
        )
      }
    }
  }

  /**
   * Running figures for the rental; only __typename is required, and duration, cost and the period
   * count may each be null.
   */
  data class RentalDetails(
    val __typename: String,
    val duration: Int?,
    val totalCostIncurred: Double?,
    val tripAdditionalMinutesPeriodCount: Int?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@RentalDetails.__typename)
      writer.writeInt(RESPONSE_FIELDS[1], this@RentalDetails.duration)
      // The cast is needed because RESPONSE_FIELDS is typed as ResponseField, while writeCustom
      // and readCustomType take the CustomTypeField subtype that forCustomType built.
      writer.writeCustom(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField, this@RentalDetails.totalCostIncurred)
      writer.writeInt(RESPONSE_FIELDS[3], this@RentalDetails.tripAdditionalMinutesPeriodCount)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forInt("duration", "duration", null, true, null),
          ResponseField.forCustomType("totalCostIncurred", "totalCostIncurred", null, true, CustomType.MONEY, null),
          ResponseField.forInt("tripAdditionalMinutesPeriodCount", "tripAdditionalMinutesPeriodCount", null, true, null)
          )

      operator fun invoke(reader: ResponseReader): RentalDetails = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val duration = readInt(RESPONSE_FIELDS[1])
        // The MONEY value is converted by whatever adapter scalarTypeAdapters holds for
        // CustomType.MONEY, and the result is taken as a Double.
        val totalCostIncurred = readCustomType<Double>(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField)
        val tripAdditionalMinutesPeriodCount = readInt(RESPONSE_FIELDS[3])
        RentalDetails(
          __typename = __typename,
          duration = duration,
          totalCostIncurred = totalCostIncurred,
          tripAdditionalMinutesPeriodCount = tripAdditionalMinutesPeriodCount
        )
      }
    }
  }

  /**
   * The trip as read through the alias: id is required, while state, duration, vehicle and rental
   * details may each be null.
   */
  data class PartialTrip(
    val __typename: String,
    val id: String,
    val userVehicleState: RemoteTripStatus?,
    val duration: Int?,
    val vehicle: Vehicle?,
    val rentalDetails: RentalDetails?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@PartialTrip.__typename)
      // id goes back out through the ID adapter, the same one used for the request variables.
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, this@PartialTrip.id)
      // The enum is written as its rawValue string, the reverse of the safeValueOf lookup in
      // invoke.
      writer.writeString(RESPONSE_FIELDS[2], this@PartialTrip.userVehicleState?.rawValue)
      writer.writeInt(RESPONSE_FIELDS[3], this@PartialTrip.duration)
      writer.writeObject(RESPONSE_FIELDS[4], this@PartialTrip.vehicle?.marshaller())
      writer.writeObject(RESPONSE_FIELDS[5], this@PartialTrip.rentalDetails?.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
          ResponseField.forEnum("userVehicleState", "userVehicleState", null, true, null),
          ResponseField.forInt("duration", "duration", null, true, null),
          ResponseField.forObject("vehicle", "vehicle", null, true, null),
          ResponseField.forObject("rentalDetails", "rentalDetails", null, true, null)
          )

      operator fun invoke(reader: ResponseReader): PartialTrip = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // The !! makes a missing trip id fail the parse.
        val id = readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        // A null state stays null; any other string goes to RemoteTripStatus.safeValueOf, so the
        // enum lookup never receives null.
        val userVehicleState = readString(RESPONSE_FIELDS[2])?.let { RemoteTripStatus.safeValueOf(it) }
        val duration = readInt(RESPONSE_FIELDS[3])
        // vehicle and rentalDetails are nested objects, each read by its own companion invoke from
        // a child reader, and each stays null when its field is null.
        val vehicle = readObject<Vehicle>(RESPONSE_FIELDS[4]) { reader ->
          Vehicle(reader)
        }
        val rentalDetails = readObject<RentalDetails>(RESPONSE_FIELDS[5]) { reader ->
          RentalDetails(reader)
        }
        PartialTrip(
          __typename = __typename,
          id = id,
          userVehicleState = userVehicleState,
          duration = duration,
          vehicle = vehicle,
          rentalDetails = rentalDetails
        )
      }
    }
  }

  /**
   * Root of the reply; partialTrip is null when the server returns null for the trip field.
   */
  data class Data(
    val partialTrip: PartialTrip?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], this@Data.partialTrip?.marshaller())
    }

    companion object {
      /**
       * The response name is the alias partialTrip while the schema field is trip, so the JSON key
       * read is partialTrip; the arguments come from the systemId and tripId variables.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forObject("partialTrip", "trip", mapOf<String, Any?>(
            "systemId" to mapOf<String, Any?>(
              "kind" to "Variable",
              "variableName" to "systemId"),
            "tripId" to mapOf<String, Any?>(
              "kind" to "Variable",
              "variableName" to "tripId")), true, null)
          )

      operator fun invoke(reader: ResponseReader): Data = reader.run {
        val partialTrip = readObject<PartialTrip>(RESPONSE_FIELDS[0]) { reader ->
          PartialTrip(reader)
        }
        Data(
          partialTrip = partialTrip
        )
      }

      /**
       * Same mapping as responseFieldMapper, reachable from Data directly.
       */
      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
        Data(it)
      }
    }
  }

  companion object {
    /**
     * Constant identifier returned by operationId(); it stays as written when the document below
     * changes.
     */
    const val OPERATION_ID: String =
        "f9e79c9c357dda273e09d8d42abe3b42a4520b225c0c486e1a246835e8b6692a"

    /**
     * The alias in partialTrip: trip(...) must match ResponseField.forObject("partialTrip",
     * "trip", ...) in Data, since the reader looks up the aliased key; ${'$'} puts literal dollar
     * signs into the raw string.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          |query PartialTrip(${'$'}systemId: ID!, ${'$'}tripId: ID!) {
          |  partialTrip: trip(systemId: ${'$'}systemId, tripId: ${'$'}tripId) {
          |    __typename
          |    id
          |    userVehicleState
          |    duration
          |    vehicle {
          |      __typename
          |      batteryCharge
          |    }
          |    rentalDetails {
          |      __typename
          |      duration
          |      totalCostIncurred
          |      tripAdditionalMinutesPeriodCount
          |    }
          |  }
          |}
          """.trimMargin()
        )

    /**
     * Equals the operation name in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "PartialTrip"
    }
  }
}
