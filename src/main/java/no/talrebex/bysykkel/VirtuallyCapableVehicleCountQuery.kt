/*
 * Describes the VirtuallyCapableVehicleCount GraphQL query for an Apollo client: given a dock
 * group id and a vehicle category, it asks for a single integer count. The constructor values feed
 * the variables object, which marshals them into the request body and also exposes them as a map.
 * The query text refers to these values as $dockGroupId and $vehicleCategory. A response is parsed
 * through SimpleOperationResponseParser into Data, whose only field is a non-null Int.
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

import kotlin.jvm.Transient

import no.talrebex.bysykkel.type.CustomType
import no.talrebex.bysykkel.type.VehicleCategory2

import java.io.IOException
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * As a data class, two queries with the same dockGroupId and vehicleCategory compare equal; the
 * variables property is not part of the constructor, so it does not take part in equality.
 */
data class VirtuallyCapableVehicleCountQuery(val dockGroupId: String,
    val vehicleCategory: VehicleCategory2) : Query<VirtuallyCapableVehicleCountQuery.Data, VirtuallyCapableVehicleCountQuery.Data, Operation.Variables> {
  /**
   * Built once per instance and reads the enclosing properties when it marshals; the annotation
   * makes its JVM backing field transient.
   */
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun marshaller(): InputFieldMarshaller {
      return InputFieldMarshaller.invoke { writer ->
        writer.writeCustom("dockGroupId", CustomType.ID, this@VirtuallyCapableVehicleCountQuery.dockGroupId)
        writer.writeString("vehicleCategory", this@VirtuallyCapableVehicleCountQuery.vehicleCategory.rawValue)
      }
    }

    override fun valueMap(): Map<String, Any> {
      val result = mutableMapOf<String, Any>()
      result["dockGroupId"] = dockGroupId
      // Unlike the marshaller, the map holds the enum value itself, not its rawValue.
      result["vehicleCategory"] = vehicleCategory
      return result
    }
  }

  override fun name(): OperationName {
    return OPERATION_NAME
  }

  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString {
    return OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)
  }

  /**
   * Every parse overload ends here, and responseFieldMapper builds Data from the reader.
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
   * Defaults to no automatic persisted queries and includes the query document.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
    OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

  override fun composeRequestBody(): ByteString =
    OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT)

  override fun operationId(): String {
    return "1a16fb972511aae51645aff4c8029b9e03d4c9769ef14adeff3bb2aff10af950"
  }

  override fun queryDocument(): String {
    return QUERY_DOCUMENT
  }

  override fun wrapData(data: Data?): Data? {
    return data
  }

  /**
   * Returns the same variables object on every call.
   */
  override fun variables(): Operation.Variables {
    return variables
  }

  override fun responseFieldMapper(): ResponseFieldMapper<Data> {
    return ResponseFieldMapper { responseReader ->
      Data(responseReader)
    }
  }

  /**
   * The count is non-null, so a null or missing field fails at the !! in invoke.
   */
  data class Data(val virtuallyCapableVehicleCount: Int) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller.invoke { writer ->
        writer.writeInt(RESPONSE_FIELDS[0], this.virtuallyCapableVehicleCount)
      }
    }

    companion object {
      /**
       * The argument map ties the field's dockGroupId and vehicleCategory arguments to the
       * operation variables of the same names, matching the call in QUERY_DOCUMENT.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(ResponseField.forInt("virtuallyCapableVehicleCount", "virtuallyCapableVehicleCount", mapOf("dockGroupId" to mapOf("kind" to "Variable", "variableName" to "dockGroupId"), "vehicleCategory" to mapOf("kind" to "Variable", "variableName" to "vehicleCategory")), false, null))

      operator fun invoke(reader: ResponseReader): Data {
        val virtuallyCapableVehicleCount = reader.readInt(RESPONSE_FIELDS[0])!!
        return Data(virtuallyCapableVehicleCount)
      }
    }
  }

  companion object {
    /**
     * The dollar signs are escaped so Kotlin does not treat $dockGroupId as string interpolation;
     * the ! marks both variables as required.
     */
    private val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify("query VirtuallyCapableVehicleCount(\$dockGroupId: ID!, \$vehicleCategory: VehicleCategory2!) {\n" +
        "  virtuallyCapableVehicleCount(dockGroupId: \$dockGroupId, vehicleCategory: \$vehicleCategory)\n" +
        "}")

    /**
     * Must match the operation name written in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String {
        return "VirtuallyCapableVehicleCount"
      }
    }
  }
}
