/*
 * Defines a GraphQL query that takes one system id and returns an optional metadata object for
 * that system, containing working hours, two coordinate lists, partner entries and a configuration
 * object. On the request side, the variables object exposes systemId both as a map and as an
 * ID-typed marshaller, and composeRequestBody packs the operation into bytes. On the response
 * side, every parse overload reaches SimpleOperationResponseParser, which calls
 * responseFieldMapper; Data then reads SystemMetadata, which reads each nested type through that
 * type's own companion invoke. Each nested type pairs a RESPONSE_FIELDS table with a reader and a
 * marshaller that address it by the same positions, so all three must change together.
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
import java.util.Date
import kotlin.jvm.Throws
import kotlin.jvm.Transient

import no.talrebex.bysykkel.fragment.PartnerFields
import no.talrebex.bysykkel.type.CustomType

import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * Fetches what the app needs to know about a system: city, contact, opening hours and season,
 * payment provider, sponsor, area and partners. gestalt, paymentProvider and sponsor are names
 * the model maps to its own enums.
 */
@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter", "PropertyName",
    "RemoveRedundantQualifierName")
data class SystemMetadataQuery(
  val systemId: String
) : Query<SystemMetadataQuery.Data, SystemMetadataQuery.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      // "systemId" is the variableName that Data's systemMetadata field refers to in its arguments
      // map.
      this["systemId"] = this@SystemMetadataQuery.systemId
    }

    // Serialized with CustomType.ID, the type declared for $systemId in QUERY_DOCUMENT.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeCustom("systemId", CustomType.ID, this@SystemMetadataQuery.systemId)
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * The response type and the wrapped type are both Data, so nothing is converted.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  /**
   * Entry point for reading a response: the parser supplies the root reader and Data.invoke builds
   * the tree beneath it.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  /**
   * The ByteString overloads wrap the bytes in an okio Buffer and come here, and the overloads
   * without adapters pass ScalarTypeAdapters.DEFAULT, so every path shares this one parser call.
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

  /**
   * This overload and the next fix autoPersistQueries to false and withQueryDocument to true, so
   * they always carry the full document text.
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
   * Passes the caller's flags straight to the composer, unchanged.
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
   * The nullable properties mirror the fields marked optional in RESPONSE_FIELDS. The non-null
   * ones are read with !!, so a response lacking any of them fails instead of yielding this
   * object.
   */
  data class SystemMetadata(
    val __typename: String,
    val cityName: String,
    val cityOperator: String?,
    val contactNumber: String?,
    val publicDomain: String,
    val timezone: String,
    val inSeason: Boolean,
    val insideOpeningHours: Boolean,
    val closedReason: String?,
    val workingHours: WorkingHours?,
    val suspendDebtorEnabled: Boolean,
    val gestalt: String?,
    val paymentProvider: String?,
    val sponsor: String?,
    val hasVirtualCapabilityPreference: Boolean,
    val boundaries: List<Boundary>?,
    val systemPolygon: List<SystemPolygon>,
    val partners: List<Partner>,
    val configuration: Configuration?
  ) {
    // Writes all 19 fields in table order. For workingHours and configuration, the safe call
    // passes a null marshaller when the object is absent.
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@SystemMetadata.__typename)
      writer.writeString(RESPONSE_FIELDS[1], this@SystemMetadata.cityName)
      writer.writeString(RESPONSE_FIELDS[2], this@SystemMetadata.cityOperator)
      writer.writeString(RESPONSE_FIELDS[3], this@SystemMetadata.contactNumber)
      writer.writeString(RESPONSE_FIELDS[4], this@SystemMetadata.publicDomain)
      writer.writeString(RESPONSE_FIELDS[5], this@SystemMetadata.timezone)
      writer.writeBoolean(RESPONSE_FIELDS[6], this@SystemMetadata.inSeason)
      writer.writeBoolean(RESPONSE_FIELDS[7], this@SystemMetadata.insideOpeningHours)
      writer.writeString(RESPONSE_FIELDS[8], this@SystemMetadata.closedReason)
      writer.writeObject(RESPONSE_FIELDS[9], this@SystemMetadata.workingHours?.marshaller())
      writer.writeBoolean(RESPONSE_FIELDS[10], this@SystemMetadata.suspendDebtorEnabled)
      writer.writeString(RESPONSE_FIELDS[11], this@SystemMetadata.gestalt)
      writer.writeString(RESPONSE_FIELDS[12], this@SystemMetadata.paymentProvider)
      writer.writeString(RESPONSE_FIELDS[13], this@SystemMetadata.sponsor)
      writer.writeBoolean(RESPONSE_FIELDS[14], this@SystemMetadata.hasVirtualCapabilityPreference)
      // When boundaries is null, items?.forEach writes no elements.
      writer.writeList(RESPONSE_FIELDS[15], this@SystemMetadata.boundaries) { items, listItemWriter ->
        items?.forEach { item ->
          listItemWriter.writeObject(item.marshaller())
        }
      }
      writer.writeList(RESPONSE_FIELDS[16], this@SystemMetadata.systemPolygon) { items, listItemWriter ->
        items?.forEach { item ->
          listItemWriter.writeObject(item.marshaller())
        }
      }
      writer.writeList(RESPONSE_FIELDS[17], this@SystemMetadata.partners) { items, listItemWriter ->
        items?.forEach { item ->
          listItemWriter.writeObject(item.marshaller())
        }
      }
      writer.writeObject(RESPONSE_FIELDS[18], this@SystemMetadata.configuration?.marshaller())
    }

    companion object {
      /**
       * Positions here are the contract: marshaller and invoke address fields by index, so
       * inserting a field means renumbering both. The fourth argument is the optional flag; for
       * example, cityOperator (true) may be null, while cityName (false) is read with !!.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("cityName", "cityName", null, false, null),
        ResponseField.forString("cityOperator", "cityOperator", null, true, null),
        ResponseField.forString("contactNumber", "contactNumber", null, true, null),
        ResponseField.forString("publicDomain", "publicDomain", null, false, null),
        ResponseField.forString("timezone", "timezone", null, false, null),
        ResponseField.forBoolean("inSeason", "inSeason", null, false, null),
        ResponseField.forBoolean("insideOpeningHours", "insideOpeningHours", null, false, null),
        ResponseField.forString("closedReason", "closedReason", null, true, null),
        ResponseField.forObject("workingHours", "workingHours", null, true, null),
        ResponseField.forBoolean("suspendDebtorEnabled", "suspendDebtorEnabled", null, false, null),
        ResponseField.forString("gestalt", "gestalt", null, true, null),
        ResponseField.forString("paymentProvider", "paymentProvider", null, true, null),
        ResponseField.forString("sponsor", "sponsor", null, true, null),
        ResponseField.forBoolean("hasVirtualCapabilityPreference", "hasVirtualCapabilityPreference", null, false, null),
        ResponseField.forList("boundaries", "boundaries", null, true, null),
        ResponseField.forList("systemPolygon", "systemPolygon", null, false, null),
        ResponseField.forList("partners", "partners", null, false, null),
        ResponseField.forObject("configuration", "configuration", null, true, null)
      )

      /**
       * Reads in table order. Each !! turns an absent required scalar into a NullPointerException
       * that aborts the whole object.
       */
      operator fun invoke(reader: ResponseReader): SystemMetadata = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val cityName = readString(RESPONSE_FIELDS[1])!!
        val cityOperator = readString(RESPONSE_FIELDS[2])
        val contactNumber = readString(RESPONSE_FIELDS[3])
        val publicDomain = readString(RESPONSE_FIELDS[4])!!
        val timezone = readString(RESPONSE_FIELDS[5])!!
        val inSeason = readBoolean(RESPONSE_FIELDS[6])!!
        val insideOpeningHours = readBoolean(RESPONSE_FIELDS[7])!!
        val closedReason = readString(RESPONSE_FIELDS[8])
        // readObject yields null when the response has no workingHours object; otherwise the
        // nested reader builds it.
        val workingHours = readObject<WorkingHours>(RESPONSE_FIELDS[9]) { reader ->
          WorkingHours(reader)
        }
        val suspendDebtorEnabled = readBoolean(RESPONSE_FIELDS[10])!!
        val gestalt = readString(RESPONSE_FIELDS[11])
        val paymentProvider = readString(RESPONSE_FIELDS[12])
        val sponsor = readString(RESPONSE_FIELDS[13])
        val hasVirtualCapabilityPreference = readBoolean(RESPONSE_FIELDS[14])!!
        // The safe call keeps a null boundaries list as null, but any null element inside it still
        // throws. By contrast, systemPolygon and partners below use !!, so each must arrive as a
        // list.
        val boundaries = readList<Boundary>(RESPONSE_FIELDS[15]) { reader ->
          reader.readObject<Boundary> { reader ->
            Boundary(reader)
          }
        }?.map { it!! }
        val systemPolygon = readList<SystemPolygon>(RESPONSE_FIELDS[16]) { reader ->
          reader.readObject<SystemPolygon> { reader ->
            SystemPolygon(reader)
          }
        }!!.map { it!! }
        val partners = readList<Partner>(RESPONSE_FIELDS[17]) { reader ->
          reader.readObject<Partner> { reader ->
            Partner(reader)
          }
        }!!.map { it!! }
        // Configuration is optional like workingHours and stays null when absent.
        val configuration = readObject<Configuration>(RESPONSE_FIELDS[18]) { reader ->
          Configuration(reader)
        }
        SystemMetadata(
          __typename = __typename,
          cityName = cityName,
          cityOperator = cityOperator,
          contactNumber = contactNumber,
          publicDomain = publicDomain,
          timezone = timezone,
          inSeason = inSeason,
          insideOpeningHours = insideOpeningHours,
          closedReason = closedReason,
          workingHours = workingHours,
          suspendDebtorEnabled = suspendDebtorEnabled,
          gestalt = gestalt,
          paymentProvider = paymentProvider,
          sponsor = sponsor,
          hasVirtualCapabilityPreference = hasVirtualCapabilityPreference,
          boundaries = boundaries,
          systemPolygon = systemPolygon,
          partners = partners,
          configuration = configuration
        )
      }
    }
  }

  /**
   * Both dates are optional ISODATETIME scalars, turned into java.util.Date by whatever adapter
   * the reader holds for that custom type.
   */
  data class WorkingHours(
    val __typename: String,
    val startDate: Date?,
    val endDate: Date?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@WorkingHours.__typename)
      // The casts are needed because writeCustom takes a CustomTypeField, and positions 1 and 2
      // were built with forCustomType.
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, this@WorkingHours.startDate)
      writer.writeCustom(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField, this@WorkingHours.endDate)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("startDate", "startDate", null, true, CustomType.ISODATETIME, null),
        ResponseField.forCustomType("endDate", "endDate", null, true, CustomType.ISODATETIME, null)
      )

      operator fun invoke(reader: ResponseReader): WorkingHours = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // No !! here, so a null date in the response stays null in the object.
        val startDate = readCustomType<Date>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)
        val endDate = readCustomType<Date>(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField)
        WorkingHours(
          __typename = __typename,
          startDate = startDate,
          endDate = endDate
        )
      }
    }
  }

  /**
   * Has the same three fields as SystemPolygon but is a separate type, so a value of one cannot be
   * passed where the other is expected. Both coordinates are required doubles.
   */
  data class Boundary(
    val __typename: String,
    val lat: Double,
    val lng: Double
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Boundary.__typename)
      writer.writeDouble(RESPONSE_FIELDS[1], this@Boundary.lat)
      writer.writeDouble(RESPONSE_FIELDS[2], this@Boundary.lng)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forDouble("lat", "lat", null, false, null),
        ResponseField.forDouble("lng", "lng", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): Boundary = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // The !! makes a point missing either coordinate fail, rather than produce a point with a
        // default value.
        val lat = readDouble(RESPONSE_FIELDS[1])!!
        val lng = readDouble(RESPONSE_FIELDS[2])!!
        Boundary(
          __typename = __typename,
          lat = lat,
          lng = lng
        )
      }
    }
  }

  /**
   * Unlike boundaries, the list of these in SystemMetadata is required, and each point needs both
   * lat and lng.
   */
  data class SystemPolygon(
    val __typename: String,
    val lat: Double,
    val lng: Double
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@SystemPolygon.__typename)
      writer.writeDouble(RESPONSE_FIELDS[1], this@SystemPolygon.lat)
      writer.writeDouble(RESPONSE_FIELDS[2], this@SystemPolygon.lng)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forDouble("lat", "lat", null, false, null),
        ResponseField.forDouble("lng", "lng", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): SystemPolygon = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val lat = readDouble(RESPONSE_FIELDS[1])!!
        val lng = readDouble(RESPONSE_FIELDS[2])!!
        SystemPolygon(
          __typename = __typename,
          lat = lat,
          lng = lng
        )
      }
    }
  }

  /**
   * Holds only __typename directly; the partner's other data arrives through the partnerFields
   * fragment wrapped in Fragments.
   */
  data class Partner(
    val __typename: String,
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Partner.__typename)
      // The fragment's fields are written into the same writer as __typename rather than under a
      // separate field, matching the ...partnerFields spread in the query.
      this@Partner.fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): Partner = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // Fragments reads from the same reader as this object, so the fragment sees the partner's
        // own fields.
        val fragments = Fragments(reader)
        Partner(
          __typename = __typename,
          fragments = fragments
        )
      }
    }

    data class Fragments(
      val partnerFields: PartnerFields
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(this@Fragments.partnerFields.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        /**
         * The !! makes a partner whose fragment yields null fail, instead of carrying a missing
         * PartnerFields.
         */
        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
          val partnerFields = readFragment<PartnerFields>(RESPONSE_FIELDS[0]) { reader ->
            PartnerFields(reader)
          }!!
          Fragments(partnerFields)
        }
      }
    }
  }

  /**
   * Both fields are required, so a configuration object without the flag fails while being read.
   */
  data class Configuration(
    val __typename: String,
    val showAgreedToSendDataToThirdParties: Boolean
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Configuration.__typename)
      writer.writeBoolean(RESPONSE_FIELDS[1], this@Configuration.showAgreedToSendDataToThirdParties)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forBoolean("showAgreedToSendDataToThirdParties", "showAgreedToSendDataToThirdParties", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): Configuration = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val showAgreedToSendDataToThirdParties = readBoolean(RESPONSE_FIELDS[1])!!
        Configuration(
          __typename = __typename,
          showAgreedToSendDataToThirdParties = showAgreedToSendDataToThirdParties
        )
      }
    }
  }

  /**
   * systemMetadata is the only root field and is optional, so a null result from the server gives
   * Data(null) rather than a read failure.
   */
  data class Data(
    val systemMetadata: SystemMetadata?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], this@Data.systemMetadata?.marshaller())
    }

    companion object {
      /**
       * The arguments map ties systemMetadata(systemId:) to the query variable systemId, the key
       * set in valueMap.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("systemMetadata", "systemMetadata", mapOf<String, Any>(
            "systemId" to mapOf<String, Any>(
              "kind" to "Variable",
              "variableName" to "systemId")), true, null)
      )

      operator fun invoke(reader: ResponseReader): Data = reader.run {
        val systemMetadata = readObject<SystemMetadata>(RESPONSE_FIELDS[0]) { reader ->
          SystemMetadata(reader)
        }
        Data(
          systemMetadata = systemMetadata
        )
      }
    }
  }

  companion object {
    const val OPERATION_ID: String = "5b85e0670336bf4ccfae84bf5760549d0f7a47a2371eb17baddea7230191601f"

    /**
     * The document carries the partnerFields fragment definition alongside the query, because the
     * partners selection spreads it. The fragment selects __typename, id and name on Partner, and
     * its field list must stay in step with what PartnerFields reads.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
        "query SystemMetadata(\$systemId: ID!) {\n" +
        "  systemMetadata(systemId: \$systemId) {\n" +
        "    __typename\n" +
        "    cityName\n" +
        "    cityOperator\n" +
        "    contactNumber\n" +
        "    publicDomain\n" +
        "    timezone\n" +
        "    inSeason\n" +
        "    insideOpeningHours\n" +
        "    closedReason\n" +
        "    workingHours {\n" +
        "      __typename\n" +
        "      startDate\n" +
        "      endDate\n" +
        "    }\n" +
        "    suspendDebtorEnabled\n" +
        "    gestalt\n" +
        "    paymentProvider\n" +
        "    sponsor\n" +
        "    hasVirtualCapabilityPreference\n" +
        "    boundaries {\n" +
        "      __typename\n" +
        "      lat\n" +
        "      lng\n" +
        "    }\n" +
        "    systemPolygon {\n" +
        "      __typename\n" +
        "      lat\n" +
        "      lng\n" +
        "    }\n" +
        "    partners {\n" +
        "      __typename\n" +
        "      ...partnerFields\n" +
        "    }\n" +
        "    configuration {\n" +
        "      __typename\n" +
        "      showAgreedToSendDataToThirdParties\n" +
        "    }\n" +
        "  }\n" +
        "}\n" +
        "fragment partnerFields on Partner {\n" +
        "  __typename\n" +
        "  id\n" +
        "  name\n" +
        "}"
    )

    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "SystemMetadata"
    }
  }
}
