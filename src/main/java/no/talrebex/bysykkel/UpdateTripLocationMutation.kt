/*
 * Builds the UpdateTripLocation mutation. A required tripId and an optional Location go out as
 * variables, and the reply is read as Data holding one non-null UpdateTripLocation. That object
 * reads its own __typename, then passes the same reader to Fragments, which lets TripFields read
 * the rest of the trip from the same JSON object. As a result, the trip's shape is defined by the
 * tripFields fragment, not by this class. Parsing goes from parse or responseFieldMapper into
 * Data, then UpdateTripLocation, then Fragments, and the marshallers write back out along the same
 * path. The query document carries every fragment that tripFields spreads, because the server
 * needs all of them in one request.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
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
import no.talrebex.bysykkel.type.Location

import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * Sends the device's location during a trip and returns the trip as it stands.
 */
@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter", "PropertyName",
    "RemoveRedundantQualifierName")
/**
 * tripId is a plain String and is always sent. location is an Input, so it can be left absent.
 */
data class UpdateTripLocationMutation(
  val tripId: String,
  val location: Input<Location>
) : Mutation<UpdateTripLocationMutation.Data, UpdateTripLocationMutation.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      // There is no defined check for tripId, so the variable is always present, as the ID! type
      // in the query document requires.
      this["tripId"] = this@UpdateTripLocationMutation.tripId
      // An absent location drops the key, so the server receives no location. A defined Input that
      // holds null sends an explicit null.
      if (this@UpdateTripLocationMutation.location.defined) {
        this["location"] = this@UpdateTripLocationMutation.location.value
      }
    }

    // tripId goes through writeCustom with CustomType.ID, so any adapter registered for the ID
    // scalar decides how it is written. valueMap above keeps the raw String.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeCustom("tripId", CustomType.ID, this@UpdateTripLocationMutation.tripId)
      if (this@UpdateTripLocationMutation.location.defined) {
        // This uses the same defined check as valueMap, which keeps the two views of the variables
        // in step. A null value passes a null marshaller, which writes null.
        writer.writeObject("location", this@UpdateTripLocationMutation.location.value?.marshaller())
      }
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * Data is both the parsed type and the wrapped type, so the parsed object passes through
   * unchanged.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  /**
   * Every parse overload ends here. ByteString input is first wrapped in a Buffer, and the
   * overloads without adapters use ScalarTypeAdapters.DEFAULT, so custom scalar adapters apply
   * only when passed in explicitly.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      parse(Buffer().write(byteString), scalarTypeAdapters)

  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(
        operation = this,
        autoPersistQueries = false,
        withQueryDocument = true,
        scalarTypeAdapters = scalarTypeAdapters
      )

  /**
   * Both short composeRequestBody overloads always include the query document and never ask for
   * automatic persisted queries. Use the three-argument form to change either setting.
   */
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

  data class UpdateTripLocation(
    val __typename: String,
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@UpdateTripLocation.__typename)
      // The fragment's fields are written straight into this object's writer, not nested under a
      // key of their own. This matches how Fragments reads them from the same reader.
      this@UpdateTripLocation.fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): UpdateTripLocation = reader.run {
        // __typename is declared non-optional, so a null value in the reply makes the !! throw a
        // NullPointerException.
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // Fragments gets the same reader, not a nested one, because the fragment's fields sit
        // beside __typename in the same JSON object.
        val fragments = Fragments(reader)
        UpdateTripLocation(
          __typename = __typename,
          fragments = fragments
        )
      }
    }

    /**
     * tripFragment holds the tripFields fragment, under the name GraphQlApiClient reads.
     */
    data class Fragments(
      val tripFragment: TripFields
    ) {
      /**
       * writeFragment hands the writer to the TripFields marshaller, so the trip's fields land in
       * the current object without a field name of their own.
       */
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(this@Fragments.tripFragment.marshaller())
      }

      companion object {
        /**
         * This fragment entry has no type conditions, so readFragment applies tripFields to the
         * object whatever its __typename is.
         */
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
          // The !! makes a missing trip fragment fail the parse with a NullPointerException,
          // instead of building Fragments without a trip.
          val tripFragment = readFragment<TripFields>(RESPONSE_FIELDS[0]) { reader ->
            TripFields(reader)
          }!!
          Fragments(tripFragment)
        }
      }
    }
  }

  data class Data(
    val updateTripLocation: UpdateTripLocation
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], this@Data.updateTripLocation.marshaller())
    }

    companion object {
      /**
       * The argument maps name the tripId and location variables, so the field's arguments resolve
       * against this operation's variables. The false flag marks the object as non-optional.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("updateTripLocation", "updateTripLocation", mapOf<String, Any>(
            "tripId" to mapOf<String, Any>(
              "kind" to "Variable",
              "variableName" to "tripId"),
            "location" to mapOf<String, Any>(
              "kind" to "Variable",
              "variableName" to "location")), false, null)
      )

      operator fun invoke(reader: ResponseReader): Data = reader.run {
        // The field is declared non-optional, so a null updateTripLocation in the reply makes the
        // !! throw and the parse fails, instead of returning a Data.
        val updateTripLocation = readObject<UpdateTripLocation>(RESPONSE_FIELDS[0]) { reader ->
          UpdateTripLocation(reader)
        }!!
        Data(
          updateTripLocation = updateTripLocation
        )
      }
    }
  }

  companion object {
    const val OPERATION_ID: String = "1b1070ef1c39d6b61bbd1e68564c66d6098d370200fad5a2ab3777bc717513aa"

    /**
     * The document includes a definition for every fragment spread inside it, directly or through
     * another fragment: tripFields, vehicleFields, productFieldsPM, partnerFields,
     * tripOrderFields, orderLinesFields and rentalDetailsFields. paymentDocument uses inline
     * fragments, so its fields depend on whether the server returns an Order or an InvoiceTrip.
     * The \$ escapes stop Kotlin from treating the variables as string templates.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
        "mutation UpdateTripLocation(\$tripId: ID!, \$location: Location) {\n" +
        "  updateTripLocation(tripId: \$tripId, location: \$location) {\n" +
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
     * The name returned here matches the name after mutation in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "UpdateTripLocation"
    }
  }
}
