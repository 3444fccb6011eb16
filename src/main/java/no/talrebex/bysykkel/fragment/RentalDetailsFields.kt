/*
 * Converts a RentalDetails response object, the running cost and time of a trip, between Apollo
 * response form and a Kotlin data class, including the nested extra-minutes settings. invoke reads
 * the RESPONSE_FIELDS entries by index and marshaller writes them back with the same indices;
 * TripAdditionalMinutesSettings repeats that pattern with its own table and is reached through
 * readObject and writeObject. Only __typename is required at either level, so every other value
 * may arrive as null. The nested fields are selected inline rather than through a spread, so the
 * definition needs no other fragment.
 */
package no.talrebex.bysykkel.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import no.talrebex.bysykkel.type.CustomType

/**
 * What a trip has cost so far (GraphQL fragment rentalDetailsFields).
 *
 * GraphQL: type RentalDetails { totalCostIncurred: Money, duration: Int (seconds),
 * tripAdditionalMinutesPeriodCount: Int, tripAdditionalMinutesSettings: TripAdditionalMinutesSettings }
 */
data class RentalDetailsFields(
  val __typename: String = "RentalDetails",
  val totalCostIncurred: Double?,
  val duration: Int?,
  val tripAdditionalMinutesPeriodCount: Int?,
  val tripAdditionalMinutesSettings: TripAdditionalMinutesSettings?
) : GraphqlFragment {
  /**
   * totalCostIncurred goes through the MONEY adapter, while duration is a plain Int in seconds, so
   * a value of 900 stands for a 15-minute trip.
   */
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
    writer.writeString(RESPONSE_FIELDS[0], this@RentalDetailsFields.__typename)
    writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, this@RentalDetailsFields.totalCostIncurred)
    writer.writeInt(RESPONSE_FIELDS[2], this@RentalDetailsFields.duration)
    writer.writeInt(RESPONSE_FIELDS[3], this@RentalDetailsFields.tripAdditionalMinutesPeriodCount)
    // The safe call passes a null marshaller when no settings are present, so the field is written
    // as null rather than as an empty object.
    writer.writeObject(RESPONSE_FIELDS[4], this@RentalDetailsFields.tripAdditionalMinutesSettings?.marshaller())
  }

  companion object {
    /**
     * Entries are addressed by position in marshaller and invoke; only __typename is marked
     * non-null, matching the single !! in invoke.
     */
    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("totalCostIncurred", "totalCostIncurred", null, true, CustomType.MONEY, null),
        ResponseField.forInt("duration", "duration", null, true, null),
        ResponseField.forInt("tripAdditionalMinutesPeriodCount", "tripAdditionalMinutesPeriodCount", null, true, null),
        ResponseField.forObject("tripAdditionalMinutesSettings", "tripAdditionalMinutesSettings", null, true, null)
        )

    /**
     * The name maxTripAdditionaMinutesPeriodCount here and in the nested RESPONSE_FIELDS must stay
     * spelled identically to each other and to the schema field, or the reader looks up a name the
     * response does not carry.
     */
    val FRAGMENT_DEFINITION: String = """
        |fragment rentalDetailsFields on RentalDetails {
        |  __typename
        |  totalCostIncurred
        |  duration
        |  tripAdditionalMinutesPeriodCount
        |  tripAdditionalMinutesSettings {
        |    __typename
        |    enabled
        |    maxTripAdditionaMinutesPeriodCount
        |    tripAdditionalMinutesPeriod
        |    timeToRequestAdditionalMinutes
        |  }
        |}
        """.trimMargin()

    /**
     * Every value except __typename is read as nullable, so a trip with no cost yet gives
     * totalCostIncurred as null rather than zero.
     */
    operator fun invoke(reader: ResponseReader): RentalDetailsFields = reader.run {
      val __typename = readString(RESPONSE_FIELDS[0])!!
      val totalCostIncurred = readCustomType<Double>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)
      val duration = readInt(RESPONSE_FIELDS[2])
      val tripAdditionalMinutesPeriodCount = readInt(RESPONSE_FIELDS[3])
      // readObject returns null without running the block when the settings field is null;
      // otherwise the block builds the settings from the nested object's reader.
      val tripAdditionalMinutesSettings = readObject<TripAdditionalMinutesSettings>(RESPONSE_FIELDS[4]) { reader ->
        TripAdditionalMinutesSettings(reader)
      }
      RentalDetailsFields(
        __typename = __typename,
        totalCostIncurred = totalCostIncurred,
        duration = duration,
        tripAdditionalMinutesPeriodCount = tripAdditionalMinutesPeriodCount,
        tripAdditionalMinutesSettings = tripAdditionalMinutesSettings
      )
    }

    @Suppress("FunctionName")
    fun Mapper(): ResponseFieldMapper<RentalDetailsFields> = ResponseFieldMapper { invoke(it) }
  }

  /**
   * How much extra time a trip may ask for: at most `maxTripAdditionaMinutesPeriodCount` periods of
   * `tripAdditionalMinutesPeriod` minutes.
   */
  data class TripAdditionalMinutesSettings(
    val __typename: String = "TripAdditionalMinutesSettings",
    val enabled: Boolean?,
    val maxTripAdditionaMinutesPeriodCount: Int?,
    val tripAdditionalMinutesPeriod: Int?,
    val timeToRequestAdditionalMinutes: Int?
  ) {
    /**
     * Writes the five settings values in table order; null values are written as null.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@TripAdditionalMinutesSettings.__typename)
      writer.writeBoolean(RESPONSE_FIELDS[1], this@TripAdditionalMinutesSettings.enabled)
      writer.writeInt(RESPONSE_FIELDS[2], this@TripAdditionalMinutesSettings.maxTripAdditionaMinutesPeriodCount)
      writer.writeInt(RESPONSE_FIELDS[3], this@TripAdditionalMinutesSettings.tripAdditionalMinutesPeriod)
      writer.writeInt(RESPONSE_FIELDS[4], this@TripAdditionalMinutesSettings.timeToRequestAdditionalMinutes)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forBoolean("enabled", "enabled", null, true, null),
          ResponseField.forInt("maxTripAdditionaMinutesPeriodCount", "maxTripAdditionaMinutesPeriodCount", null, true, null),
          ResponseField.forInt("tripAdditionalMinutesPeriod", "tripAdditionalMinutesPeriod", null, true, null),
          ResponseField.forInt("timeToRequestAdditionalMinutes", "timeToRequestAdditionalMinutes", null, true, null)
          )

      /**
       * With maxTripAdditionaMinutesPeriodCount 2 and tripAdditionalMinutesPeriod 15, up to 2 × 15
       * = 30 extra minutes could be asked for; this reader only copies the numbers and does no
       * such arithmetic.
       */
      operator fun invoke(reader: ResponseReader): TripAdditionalMinutesSettings = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val enabled = readBoolean(RESPONSE_FIELDS[1])
        val maxTripAdditionaMinutesPeriodCount = readInt(RESPONSE_FIELDS[2])
        val tripAdditionalMinutesPeriod = readInt(RESPONSE_FIELDS[3])
        val timeToRequestAdditionalMinutes = readInt(RESPONSE_FIELDS[4])
        TripAdditionalMinutesSettings(
          __typename = __typename,
          enabled = enabled,
          maxTripAdditionaMinutesPeriodCount = maxTripAdditionaMinutesPeriodCount,
          tripAdditionalMinutesPeriod = tripAdditionalMinutesPeriod,
          timeToRequestAdditionalMinutes = timeToRequestAdditionalMinutes
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<TripAdditionalMinutesSettings> = ResponseFieldMapper { invoke(it) }
    }
  }
}
