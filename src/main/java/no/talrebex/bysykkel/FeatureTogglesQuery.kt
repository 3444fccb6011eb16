/*
 * Builds the FeatureToggles GraphQL query for one system id and reads back three optional on/off
 * flags. systemId is the only variable: valueMap exposes it by name for the argument in
 * Data.RESPONSE_FIELDS, and the marshaller writes it into the request as an ID. Parsing runs from
 * the parse overloads through SimpleOperationResponseParser and responseFieldMapper into Data and
 * then FeatureToggles. Unlike the trip mutations, nothing past __typename is required, so a reply
 * with no toggles object or no flag values still parses.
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

/**
 * Server-side switches of the system: pausing a trip, and requesting a vehicle at physical
 * and at virtual stations.
 */
@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter", "PropertyName",
    "RemoveRedundantQualifierName")
/**
 * Equality covers systemId only, so two queries for the same system compare equal.
 */
data class FeatureTogglesQuery(
  val systemId: String
) : Query<FeatureTogglesQuery.Data, FeatureTogglesQuery.Data, Operation.Variables> {
  /**
   * Excluded from Java serialization; it keeps no state besides its reference back to this query.
   */
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // The key must equal the variableName in the featureToggles argument map below, which looks
    // the value up by this name.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      this["systemId"] = this@FeatureTogglesQuery.systemId
    }

    // systemId is written through the ID custom type, so an adapter for ID in the active
    // ScalarTypeAdapters changes how it is sent.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeCustom("systemId", CustomType.ID, this@FeatureTogglesQuery.systemId)
    }
  }

  /**
   * Returns the stored constant, which is sent as the persisted-query hash when the body is
   * composed with autoPersistQueries.
   */
  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  /**
   * Every parse path lands here; the parser builds Data through responseFieldMapper and gathers
   * any response errors alongside it.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * The bytes are copied into a new Buffer so the stream-based overload can be reused.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = parse(Buffer().write(byteString), scalarTypeAdapters)

  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, DEFAULT)

  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(
    operation = this,
    autoPersistQueries = false,
    withQueryDocument = true,
    scalarTypeAdapters = scalarTypeAdapters
  )

  /**
   * Fixed flags: document text included, no persisted-query handling, DEFAULT adapters.
   */
  override fun composeRequestBody(): ByteString = OperationRequestBodyComposer.compose(
    operation = this,
    autoPersistQueries = false,
    withQueryDocument = true,
    scalarTypeAdapters = DEFAULT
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
   * Each flag is Boolean?, so null means the reply carried no value; callers must choose their own
   * default for that case.
   */
  data class FeatureToggles(
    val __typename: String,
    val pauseTripEnabled: Boolean?,
    val requestVehicleAtPhysicalStationEnabled: Boolean?,
    val requestVehicleAtVirtualStationEnabled: Boolean?
  ) {
    // Writes the fields in the same order as RESPONSE_FIELDS, indexes 0 to 3; a null flag is
    // passed on to writeBoolean as null.
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@FeatureToggles.__typename)
      writer.writeBoolean(RESPONSE_FIELDS[1], this@FeatureToggles.pauseTripEnabled)
      writer.writeBoolean(RESPONSE_FIELDS[2], this@FeatureToggles.requestVehicleAtPhysicalStationEnabled)
      writer.writeBoolean(RESPONSE_FIELDS[3], this@FeatureToggles.requestVehicleAtVirtualStationEnabled)
    }

    companion object {
      /**
       * Only __typename is marked non-null (false); the three flags pass true, matching the
       * nullable properties.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forBoolean("pauseTripEnabled", "pauseTripEnabled", null, true, null),
          ResponseField.forBoolean("requestVehicleAtPhysicalStationEnabled", "requestVehicleAtPhysicalStationEnabled", null, true, null),
          ResponseField.forBoolean("requestVehicleAtVirtualStationEnabled", "requestVehicleAtVirtualStationEnabled", null, true, null)
          )

      /**
       * readBoolean results are kept as they come, with no !!, so a missing flag becomes null
       * rather than an error; only __typename uses !!.
       */
      operator fun invoke(reader: ResponseReader): FeatureToggles = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val pauseTripEnabled = readBoolean(RESPONSE_FIELDS[1])
        val requestVehicleAtPhysicalStationEnabled = readBoolean(RESPONSE_FIELDS[2])
        val requestVehicleAtVirtualStationEnabled = readBoolean(RESPONSE_FIELDS[3])
        FeatureToggles(
          __typename = __typename,
          pauseTripEnabled = pauseTripEnabled,
          requestVehicleAtPhysicalStationEnabled = requestVehicleAtPhysicalStationEnabled,
          requestVehicleAtVirtualStationEnabled = requestVehicleAtVirtualStationEnabled
        )
      }
    }
  }

  /**
   * featureToggles is nullable, so a null featureToggles in the reply yields Data(featureToggles =
   * null) instead of failing.
   */
  data class Data(
    val featureToggles: FeatureToggles?
  ) : Operation.Data {
    /**
     * The safe call writes null for the object when featureToggles is null.
     */
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], this@Data.featureToggles?.marshaller())
    }

    companion object {
      /**
       * Optional (true) object field whose systemId argument refers to the systemId variable by
       * name.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forObject("featureToggles", "featureToggles", mapOf<String, Any?>(
            "systemId" to mapOf<String, Any?>(
              "kind" to "Variable",
              "variableName" to "systemId")), true, null)
          )

      operator fun invoke(reader: ResponseReader): Data = reader.run {
        // No !! here, in line with the optional field above: a null object leaves featureToggles
        // null.
        val featureToggles = readObject<FeatureToggles>(RESPONSE_FIELDS[0]) { reader ->
          FeatureToggles(reader)
        }
        Data(
          featureToggles = featureToggles
        )
      }

      /**
       * Same mapping as responseFieldMapper, usable without a query instance.
       */
      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
        Data(it)
      }
    }
  }

  companion object {
    /**
     * Constant string; it does not follow changes to QUERY_DOCUMENT by itself.
     */
    const val OPERATION_ID: String =
        "0ddd6f974bd75d9c2324905a068f31c317ddd3418401c85b39b9f02201e9e337"

    /**
     * After trimMargin strips the margins and ${'$'} becomes $, minify compacts the text. The
     * fields listed must line up with RESPONSE_FIELDS in FeatureToggles, since the reader asks for
     * each one by name.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          |query FeatureToggles(${'$'}systemId: ID!) {
          |  featureToggles(systemId: ${'$'}systemId) {
          |    __typename
          |    pauseTripEnabled
          |    requestVehicleAtPhysicalStationEnabled
          |    requestVehicleAtVirtualStationEnabled
          |  }
          |}
          """.trimMargin()
        )

    /**
     * Reports FeatureToggles, the name the query carries in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "FeatureToggles"
    }
  }
}
