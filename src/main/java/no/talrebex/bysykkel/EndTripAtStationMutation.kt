/*
 * Builds the EndTripAtStation GraphQL mutation request and turns its JSON reply into typed
 * objects. The constructor values flow through the variables object. Its marshaller writes them
 * into the request body, and valueMap supplies them by name to the argument map in
 * Data.RESPONSE_FIELDS. OperationRequestBodyComposer pairs that body with QUERY_DOCUMENT or
 * OPERATION_ID. Every parse overload ends in SimpleOperationResponseParser, which calls
 * responseFieldMapper, so Data, then EndTrip, then Fragments read their fields from one
 * ResponseReader, leaving the trip at data.endTrip.fragments.tripFragment.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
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

import no.talrebex.bysykkel.fragment.TripFields
import no.talrebex.bysykkel.type.CustomType
import no.talrebex.bysykkel.type.Location

/**
 * Ends a trip at a station (dock group), with the device location when known.
 */
@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter", "PropertyName",
    "RemoveRedundantQualifierName")
/**
 * Equality and hashCode come from the three constructor values only, so two instances with the
 * same trip, dock group and location compare equal even though each holds its own variables
 * object.
 */
data class EndTripAtStationMutation(
  val tripId: String,
  val dockGroupId: String,
  val location: Input<Location>
) : Mutation<EndTripAtStationMutation.Data, EndTripAtStationMutation.Data, Operation.Variables> {
  /**
   * Marked transient so Java serialization skips this field; it keeps no state of its own and only
   * reads the constructor values when asked.
   */
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // Key names here must match the variableName entries in Data.RESPONSE_FIELDS, since those
    // argument maps refer to variables by name; a new map is built on each call.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      this["tripId"] = this@EndTripAtStationMutation.tripId
      this["dockGroupId"] = this@EndTripAtStationMutation.dockGroupId
      // An absent location leaves the key out entirely, so the variable counts as not provided
      // rather than null; a defined Input whose value is null still stores a null entry.
      if (this@EndTripAtStationMutation.location.defined) {
        this["location"] = this@EndTripAtStationMutation.location.value
      }
    }

    // Writes the variables object sent with the request; both ids go through the ID custom type,
    // so any adapter for ID in the ScalarTypeAdapters in use applies to them.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeCustom("tripId", CustomType.ID, this@EndTripAtStationMutation.tripId)
      writer.writeCustom("dockGroupId", CustomType.ID, this@EndTripAtStationMutation.dockGroupId)
      if (this@EndTripAtStationMutation.location.defined) {
        // Location serializes itself through its own marshaller; when the Input is defined but its
        // value is null, writeObject receives null instead of a marshaller.
        writer.writeObject("location", this@EndTripAtStationMutation.location.value?.marshaller())
      }
    }
  }

  /**
   * Returns the stored constant; the composer sends it as the persisted-query hash when
   * autoPersistQueries is true.
   */
  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * Data serves as both the data and the wrapped type, so no conversion happens here.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  /**
   * Entry point for response parsing: the parser supplies a reader at the top-level data object,
   * and Data(it) reads endTrip and everything beneath it.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  /**
   * All four parse overloads end here; the parser reads the JSON, maps data through
   * responseFieldMapper and gathers any response errors into the Response, while read failures
   * surface as IOException.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Writes the bytes into a fresh okio Buffer so the ByteString form can reuse the BufferedSource
   * path.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = parse(Buffer().write(byteString), scalarTypeAdapters)

  /**
   * Uses DEFAULT adapters; callers who need their own ID adapter must use the overloads that take
   * ScalarTypeAdapters.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, DEFAULT)

  /**
   * Always embeds the full query text and never asks for persisted-query handling; only the
   * three-argument overload lets the caller change either flag.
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
   * Passes both flags straight through; for example autoPersistQueries = true with
   * withQueryDocument = false yields a body with the operation id and without the document text.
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
   * Response shape of the endTrip field: its __typename plus all fields of the tripFields
   * fragment, which sit in the nested Fragments holder rather than directly on this class.
   */
  data class EndTrip(
    val __typename: String,
    val fragments: Fragments
  ) {
    // Writes __typename first and then lets the fragment write its fields into the same writer,
    // mirroring the order in which invoke reads them.
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@EndTrip.__typename)
      this@EndTrip.fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
          )

      /**
       * Reads __typename, then hands the same reader to Fragments, so the fragment's fields are
       * taken from this JSON object and not from a nested one.
       */
      operator fun invoke(reader: ResponseReader): EndTrip = reader.run {
        // The !! throws NullPointerException when the reply has no __typename, which the field
        // definition marks as non-null.
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments(reader)
        EndTrip(
          __typename = __typename,
          fragments = fragments
        )
      }
    }

    // Holder for the single fragment spread on endTrip; code that works on TripFields can take the
    // trip from here without knowing which operation produced it.
    data class Fragments(
      val tripFragment: TripFields
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(this@Fragments.tripFragment.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
            )

        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
          // The !! makes parsing fail with NullPointerException if the reader yields no fragment,
          // so every parsed endTrip carries a tripFragment.
          val tripFragment = readFragment<TripFields>(RESPONSE_FIELDS[0]) { reader ->
            TripFields(reader)
          }!!
          Fragments(
            tripFragment = tripFragment
          )
        }
      }
    }
  }

  /**
   * Root of the response; endTrip is non-null, so a reply whose data lacks it cannot become a Data
   * instance.
   */
  data class Data(
    val endTrip: EndTrip
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], this@Data.endTrip.marshaller())
    }

    companion object {
      /**
       * Arguments of endTrip given as variable references by name; they resolve against valueMap,
       * so renaming a key in only one of the two places breaks that link.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forObject("endTrip", "endTrip", mapOf<String, Any?>(
            "tripId" to mapOf<String, Any?>(
              "kind" to "Variable",
              "variableName" to "tripId"),
            "dockGroupId" to mapOf<String, Any?>(
              "kind" to "Variable",
              "variableName" to "dockGroupId"),
            "location" to mapOf<String, Any?>(
              "kind" to "Variable",
              "variableName" to "location")), false, null)
          )

      operator fun invoke(reader: ResponseReader): Data = reader.run {
        // The !! matches the non-null flag (false) passed to forObject above; a null endTrip
        // raises NullPointerException during parsing.
        val endTrip = readObject<EndTrip>(RESPONSE_FIELDS[0]) { reader ->
          EndTrip(reader)
        }!!
        Data(
          endTrip = endTrip
        )
      }

      /**
       * Same mapping as responseFieldMapper, reachable from the companion without an operation
       * instance.
       */
      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
        Data(it)
      }
    }
  }

  companion object {
    /**
     * Kept as an opaque string returned by operationId(); it is not computed from QUERY_DOCUMENT
     * at run time, so editing the document leaves it unchanged.
     */
    const val OPERATION_ID: String =
        "9857bb403dc4159eb0deca5c42718324b812cc1d62659ce7fcf76d6e6f2d1248"

    /**
     * trimMargin drops everything up to each leading |, ${'$'} yields a literal $ inside the raw
     * string, and minify then compresses the whitespace. Every fragment reachable from tripFields
     * is included: tripFields spreads vehicleFields, productFieldsPM, tripOrderFields and
     * rentalDetailsFields, productFieldsPM spreads partnerFields, and tripOrderFields spreads
     * orderLinesFields, so dropping any definition leaves a spread the server cannot resolve.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          |mutation EndTripAtStation(${'$'}tripId: ID!, ${'$'}dockGroupId: ID!, ${'$'}location: Location) {
          |  endTrip(tripId: ${'$'}tripId, dockGroupId: ${'$'}dockGroupId, location: ${'$'}location) {
          |    __typename
          |    ...tripFields
          |  }
          |}
          |fragment tripFields on Trip {
          |  __typename
          |  id
          |  startedAt
          |  startDock {
          |    __typename
          |    number
          |    type
          |    dockGroup {
          |      __typename
          |      id
          |    }
          |  }
          |  vehicle {
          |    __typename
          |    ...vehicleFields
          |  }
          |  subscription {
          |    __typename
          |    product {
          |      __typename
          |      ...productFieldsPM
          |    }
          |  }
          |  freePeriodMins
          |  endedAt
          |  endDock {
          |    __typename
          |    dockGroup {
          |      __typename
          |      id
          |    }
          |  }
          |  paymentDocument {
          |    __typename
          |    ... on Order {
          |      ...tripOrderFields
          |    }
          |    ... on InvoiceTrip {
          |      token
          |      status
          |    }
          |  }
          |  userVehicleState
          |  duration
          |  rentalDetails {
          |    __typename
          |    ...rentalDetailsFields
          |  }
          |}
          |fragment productFieldsPM on Product {
          |  __typename
          |  id
          |  name
          |  descriptionText
          |  price
          |  validFrom
          |  validTo
          |  durationMethod
          |  durationMins
          |  purchasable
          |  renewOptMethod
          |  connectionPriceMatrixes {
          |    __typename
          |    priceMatrix {
          |      __typename
          |      matrix {
          |        __typename
          |        type
          |        price
          |        quantity
          |        minutes
          |      }
          |      lastStepInfinite
          |    }
          |    vehicleCategory
          |  }
          |  partners {
          |    __typename
          |    ...partnerFields
          |  }
          |}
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
          |fragment tripOrderFields on Order {
          |  __typename
          |  token
          |  amount
          |  currency
          |  ...orderLinesFields
          |}
          |fragment vehicleFields on Vehicle {
          |  __typename
          |  id
          |  name
          |  number
          |  batteryCharge
          |  category
          |  virtuallyCapable
          |}
          |fragment partnerFields on Partner {
          |  __typename
          |  id
          |  name
          |}
          |fragment orderLinesFields on Order {
          |  __typename
          |  orderLines {
          |    __typename
          |    totalAmount
          |    orderLineTitle
          |  }
          |}
          """.trimMargin()
        )

    /**
     * Reports EndTripAtStation, the same name the mutation carries in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "EndTripAtStation"
    }
  }
}
