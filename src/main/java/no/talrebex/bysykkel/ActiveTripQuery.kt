/*
 * Describes the ActiveTrip GraphQL query for the Apollo client. It takes no variables and returns
 * the user's active trip. Parsing flows from parse through the library parser into
 * responseFieldMapper and Data. Data reads the nullable activeTrip object into Result. Result
 * reads __typename and then passes the same reader to Value, which builds the tripFields fragment.
 * Result and Value implement the TripQueries interfaces, so code written against those interfaces
 * reaches the TripFields through tripResult() and fields() without knowing this query. Marshalling
 * mirrors the reading order.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser

import java.io.IOException
import kotlin.jvm.Throws

import no.talrebex.bysykkel.fragment.TripFields

import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * Fetches the user's active trip, or null when there is none.
 */
@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter", "PropertyName",
    "RemoveRedundantQualifierName")
class ActiveTripQuery : Query<ActiveTripQuery.Data, ActiveTripQuery.Data, Operation.Variables> {
  /**
   * Hands back the constant from the companion. When persisted queries are on, the composer sends
   * this id in the body.
   */
  override fun operationId(): String = OPERATION_ID

  /**
   * Returns the document minified once in the companion, not re-minified on each call.
   */
  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * Data is already the caller-facing type, so the value passes through untouched, including null.
   */
  override fun wrapData(data: Data?): Data? = data

  /**
   * The query has no arguments, so the shared empty variables are used.
   */
  override fun variables(): Operation.Variables = Operation.EMPTY_VARIABLES

  override fun name(): OperationName = OPERATION_NAME

  /**
   * Starts reading at the response root with Data. The RESPONSE_FIELDS arrays below must stay in
   * step with the selection in QUERY_DOCUMENT.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  /**
   * The parse path every other overload reaches. SimpleOperationResponseParser reads the reply and
   * calls responseFieldMapper for the data.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Puts the bytes into an okio Buffer so they reach the source-based parser.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      parse(Buffer().write(byteString), scalarTypeAdapters)

  /**
   * Uses ScalarTypeAdapters.DEFAULT when the caller gives none.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  /**
   * Raw-bytes form with default adapters; it passes through the byte-string overload to the source
   * parser.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * The document is always included and persisted queries are never requested; only the adapters
   * vary.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(
        operation = this,
        autoPersistQueries = false,
        withQueryDocument = true,
        scalarTypeAdapters = scalarTypeAdapters
      )

  /**
   * Same body as the previous overload, with default adapters.
   */
  override fun composeRequestBody(): ByteString = OperationRequestBodyComposer.compose(
    operation = this,
    autoPersistQueries = false,
    withQueryDocument = true,
    scalarTypeAdapters = ScalarTypeAdapters.DEFAULT
  )

  /**
   * The one overload where the caller picks both the persisted-query flag and whether the document
   * text is included.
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
   * The active trip. UserAccountQuery reads the user's active trip into this type too,
   * and model User.from takes it.
   */
  data class Result(
    val __typename: String,
    val value: Value
  ) : TripQueries.TripQueryData {
    // Writes __typename, then has Value write the trip fields into the same writer, so they land
    // on one object as in the response.
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Result.__typename)
      this@Result.value.marshaller().marshal(writer)
    }

    // Satisfies TripQueryData by handing out the Value, which in turn exposes the TripFields.
    override fun tripResult(): TripQueries.TripResult = value

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): Result = reader.run {
        // A missing __typename fails here through !!, since the field is declared non-null.
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // Value reads from this same reader because the fragment's fields are on the activeTrip
        // object itself, not nested under a key.
        val value = Value(reader)
        Result(
          __typename = __typename,
          value = value
        )
      }
    }

    // Wraps the tripFields fragment and exposes it through TripResult.fields().
    data class Value(
      val tripFields: TripFields
    ) : TripQueries.TripResult {
      /**
       * writeFragment merges the trip fields into the enclosing object.
       */
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(this@Value.tripFields.marshaller())
      }

      /**
       * Returns the same TripFields instance that was parsed, with no copy.
       */
      override fun fields(): TripFields = tripFields

      companion object {
        /**
         * No type condition is given, so the fragment is read for any __typename.
         */
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Value = reader.run {
          // The !! makes a missing fragment a NullPointerException. Without a type condition,
          // every activeTrip object is expected to carry it.
          val tripFields = readFragment<TripFields>(RESPONSE_FIELDS[0]) { reader ->
            TripFields(reader)
          }!!
          Value(tripFields)
        }
      }
    }
  }

  /**
   * activeTrip is nullable: with no active trip the server sends null, and this becomes
   * Data(null), not an error.
   */
  data class Data(
    val activeTrip: Result?
  ) : Operation.Data {
    /**
     * A null activeTrip passes a null marshaller, so the field is written as an explicit null.
     */
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], this@Data.activeTrip?.marshaller())
    }

    companion object {
      /**
       * The true argument declares the field optional, matching the nullable property.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("activeTrip", "activeTrip", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): Data = reader.run {
        // readObject gives null for a null field without calling the lambda.
        val activeTrip = readObject<Result>(RESPONSE_FIELDS[0]) { reader ->
          Result(reader)
        }
        Data(
          activeTrip = activeTrip
        )
      }
    }
  }

  companion object {
    /**
     * Constant id returned by operationId.
     */
    const val OPERATION_ID: String = "dbc1864b0f6adc5c9456feb9e6cbbefa6017c8b1b6770004bcbb70648ac4f596"

    /**
     * Built once when the companion loads. Besides tripFields, it defines every fragment that
     * tripFields spreads, directly or through another fragment, because GraphQL requires each
     * spread fragment to be defined in the same document.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
        "query ActiveTrip {\n" +
        "  activeTrip {\n" +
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
     * Must match the name after the query keyword in QUERY_DOCUMENT, ActiveTrip.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "ActiveTrip"
    }
  }
}
