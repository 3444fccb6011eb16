/*
 * Describes the Trip GraphQL query for the Apollo client: two ID variables, the full query text
 * with every fragment it spreads, and the mappers between a JSON response and Data. A request is
 * built by composeRequestBody, which reads variables(), queryDocument() and operationId(). A
 * response goes through one of the parse overloads, which all end in SimpleOperationResponseParser
 * and so in responseFieldMapper and Data(reader). Reading runs Data, then Trip, then Fragments,
 * which reads the same trip object again as TripFields. The instance holds no state beyond its two
 * ids, and as a data class it compares by those ids.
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

import no.talrebex.bysykkel.fragment.TripFields
import no.talrebex.bysykkel.type.CustomType

import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * Fetches one trip of a system by id. Its Trip is a TripQueries.TripQueryData, which is what
 * model Trip.from reads.
 */
@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter", "PropertyName",
    "RemoveRedundantQualifierName")
data class TripQuery(
  val systemId: String,
  val tripId: String
) : Query<TripQuery.Data, TripQuery.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // The keys are the variable names declared in QUERY_DOCUMENT ($systemId, $tripId), so a rename
    // there must be made here and in marshaller too.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      this["systemId"] = this@TripQuery.systemId
      this["tripId"] = this@TripQuery.tripId
    }

    // Both ids are written as the custom scalar ID, matching the ID! types in the query text, so
    // the ScalarTypeAdapters passed to composeRequestBody decide their JSON form.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeCustom("systemId", CustomType.ID, this@TripQuery.systemId)
      writer.writeCustom("tripId", CustomType.ID, this@TripQuery.tripId)
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * The data read from the response is handed back unchanged, and a null stays null.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  /**
   * The parser calls this on the top-level data object, and it starts the read chain Data, Trip,
   * Fragments, TripFields.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  /**
   * Every parse overload ends here: the parser reads the JSON, maps data through
   * responseFieldMapper and gathers GraphQL errors into the Response, while an IOException from
   * the source passes out to the caller.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Wraps the bytes in an Okio Buffer so the BufferedSource overload above does the parsing.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      parse(Buffer().write(byteString), scalarTypeAdapters)

  /**
   * Same as the two-argument form, with ScalarTypeAdapters.DEFAULT for the custom scalars.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * The body carries the full query text, with automatic persisted queries off.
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
   * Lets the caller pick the persisted-query mode; for example autoPersistQueries = true with
   * withQueryDocument = false leaves the text out and sends only OPERATION_ID.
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
   * tripResult returns the Fragments, so code written against TripQueries.TripQueryData reaches
   * the trip fields through tripResult().fields().
   */
  data class Trip(
    val __typename: String,
    val fragments: Fragments
  ) : TripQueries.TripQueryData {
    // Writes back in the order of reading: __typename first, then the fragment's fields into this
    // same object rather than under a nested key.
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Trip.__typename)
      this@Trip.fragments.marshaller().marshal(writer)
    }

    override fun tripResult(): TripQueries.TripResult = fragments

    companion object {
      /**
       * Only index 0 is used here; the fragment is read through the field list that Fragments
       * keeps.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * __typename is required, so the !! throws if the response sends it as null. Fragments then
       * reads the same JSON object with the same reader.
       */
      operator fun invoke(reader: ResponseReader): Trip = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments(reader)
        Trip(
          __typename = __typename,
          fragments = fragments
        )
      }
    }

    data class Fragments(
      val tripFields: TripFields
    ) : TripQueries.TripResult {
      /**
       * writeFragment puts the tripFields fields into the enclosing object instead of under a key.
       */
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(this@Fragments.tripFields.marshaller())
      }

      override fun fields(): TripFields = tripFields

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        /**
         * The fragment entry has no type condition, so it is read for every trip, and the !!
         * throws if the reader returns null for it.
         */
        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
          val tripFields = readFragment<TripFields>(RESPONSE_FIELDS[0]) { reader ->
            TripFields(reader)
          }!!
          Fragments(tripFields)
        }
      }
    }
  }

  /**
   * trip is nullable, so a trip that the server returns as null gives Data(trip = null) here, not
   * an exception.
   */
  data class Data(
    val trip: Trip?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], this@Data.trip?.marshaller())
    }

    companion object {
      /**
       * The arguments of trip point at the variables by name, so they resolve to this instance's
       * systemId and tripId; the names must match valueMap and the query text.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("trip", "trip", mapOf<String, Any>(
            "systemId" to mapOf<String, Any>(
              "kind" to "Variable",
              "variableName" to "systemId"),
            "tripId" to mapOf<String, Any>(
              "kind" to "Variable",
              "variableName" to "tripId")), true, null)
      )

      /**
       * readObject gives null when trip is null in the JSON, and Trip(reader) runs only for a
       * present object.
       */
      operator fun invoke(reader: ResponseReader): Data = reader.run {
        val trip = readObject<Trip>(RESPONSE_FIELDS[0]) { reader ->
          Trip(reader)
        }
        Data(
          trip = trip
        )
      }
    }
  }

  companion object {
    /**
     * Sent in place of the query text only when a request is composed with autoPersistQueries, so
     * it has to stay paired with QUERY_DOCUMENT.
     */
    const val OPERATION_ID: String = "0945489b5cc4f9c63ff4b3dcad727c6fe504e588b82e8e61bc244ad1f2f8c748"

    /**
     * Every fragment reached from the trip selection is defined here, including those spread only
     * by other fragments, such as partnerFields through productFieldsPM. minify strips the
     * whitespace and newlines before the text is sent.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
        "query Trip(\$systemId: ID!, \$tripId: ID!) {\n" +
        "  trip(systemId: \$systemId, tripId: \$tripId) {\n" +
        "    __typename\n" +
        "    ...tripFields\n" +
        "  }\n" +
        "}\n" +
        "fragment tripFields on Trip {\n" +
        "  __typename\n" +
        "  id\n" +
        "  startedAt\n" +
        "  startDock {\n" +
        "    __typename\n" +
        "    number\n" +
        "    type\n" +
        "    dockGroup {\n" +
        "      __typename\n" +
        "      id\n" +
        "    }\n" +
        "  }\n" +
        "  vehicle {\n" +
        "    __typename\n" +
        "    ...vehicleFields\n" +
        "  }\n" +
        "  subscription {\n" +
        "    __typename\n" +
        "    product {\n" +
        "      __typename\n" +
        "      ...productFieldsPM\n" +
        "    }\n" +
        "  }\n" +
        "  freePeriodMins\n" +
        "  endedAt\n" +
        "  endDock {\n" +
        "    __typename\n" +
        "    dockGroup {\n" +
        "      __typename\n" +
        "      id\n" +
        "    }\n" +
        "  }\n" +
        "  paymentDocument {\n" +
        "    __typename\n" +
        "    ... on Order {\n" +
        "      ...tripOrderFields\n" +
        "    }\n" +
        "    ... on InvoiceTrip {\n" +
        "      token\n" +
        "      status\n" +
        "    }\n" +
        "  }\n" +
        "  userVehicleState\n" +
        "  duration\n" +
        "  rentalDetails {\n" +
        "    __typename\n" +
        "    ...rentalDetailsFields\n" +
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
        "}\n" +
        "fragment rentalDetailsFields on RentalDetails {\n" +
        "  __typename\n" +
        "  totalCostIncurred\n" +
        "  duration\n" +
        "  tripAdditionalMinutesPeriodCount\n" +
        "  tripAdditionalMinutesSettings {\n" +
        "    __typename\n" +
        "    enabled\n" +
        "    maxTripAdditionaMinutesPeriodCount\n" +
        "    tripAdditionalMinutesPeriod\n" +
        "    timeToRequestAdditionalMinutes\n" +
        "  }\n" +
        "}\n" +
        "fragment productFieldsPM on Product {\n" +
        "  __typename\n" +
        "  id\n" +
        "  name\n" +
        "  descriptionText\n" +
        "  price\n" +
        "  validFrom\n" +
        "  validTo\n" +
        "  durationMethod\n" +
        "  durationMins\n" +
        "  purchasable\n" +
        "  renewOptMethod\n" +
        "  connectionPriceMatrixes {\n" +
        "    __typename\n" +
        "    priceMatrix {\n" +
        "      __typename\n" +
        "      matrix {\n" +
        "        __typename\n" +
        "        type\n" +
        "        price\n" +
        "        quantity\n" +
        "        minutes\n" +
        "      }\n" +
        "      lastStepInfinite\n" +
        "    }\n" +
        "    vehicleCategory\n" +
        "  }\n" +
        "  partners {\n" +
        "    __typename\n" +
        "    ...partnerFields\n" +
        "  }\n" +
        "}\n" +
        "fragment partnerFields on Partner {\n" +
        "  __typename\n" +
        "  id\n" +
        "  name\n" +
        "}\n" +
        "fragment tripOrderFields on Order {\n" +
        "  __typename\n" +
        "  token\n" +
        "  amount\n" +
        "  currency\n" +
        "  ...orderLinesFields\n" +
        "}\n" +
        "fragment orderLinesFields on Order {\n" +
        "  __typename\n" +
        "  orderLines {\n" +
        "    __typename\n" +
        "    totalAmount\n" +
        "    orderLineTitle\n" +
        "  }\n" +
        "}"
    )

    /**
     * Matches the operation name Trip in the query text.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "Trip"
    }
  }
}
