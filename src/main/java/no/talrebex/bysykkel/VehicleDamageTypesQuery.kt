/*
 * Defines the VehicleDamageTypes GraphQL query. It sends one ID variable, vehicleId, and reads
 * back a list of damage types, each with __typename, an id and an optional description. The
 * private variables object supplies vehicleId when composeRequestBody builds the request. The
 * parse overloads pass responses through SimpleOperationResponseParser to responseFieldMapper,
 * which builds Data and from it each DamageType. The marshallers write the same fields back in the
 * order they were read.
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

import no.talrebex.bysykkel.type.CustomType

import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * Lists the kinds of damage that can be reported for a vehicle.
 */
@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter", "PropertyName",
    "RemoveRedundantQualifierName")
data class VehicleDamageTypesQuery(
  val vehicleId: String
) : Query<VehicleDamageTypesQuery.Data, VehicleDamageTypesQuery.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      this["vehicleId"] = this@VehicleDamageTypesQuery.vehicleId
    }

    // Writes vehicleId as the ID custom scalar, encoded by the adapters passed to
    // composeRequestBody.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeCustom("vehicleId", CustomType.ID, this@VehicleDamageTypesQuery.vehicleId)
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  /**
   * Passes the reader for the top-level data object to Data's invoke.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  /**
   * Every other parse overload ends here. An IOException from reading source goes up to the
   * caller.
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

  /**
   * Holds one entry of the list. __typename and id are required; description may be null.
   */
  data class DamageType(
    val __typename: String,
    val id: String,
    val description: String?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@DamageType.__typename)
      // The cast is needed because RESPONSE_FIELDS is typed as plain ResponseField, while
      // writeCustom takes the CustomTypeField that forCustomType built. If index 1 were built as
      // another kind of field, this cast would throw a ClassCastException.
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, this@DamageType.id)
      writer.writeString(RESPONSE_FIELDS[2], this@DamageType.description)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forString("description", "description", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): DamageType = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // Reads id through the adapter for CustomType.ID. A null id throws a NullPointerException.
        val id = readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        // description is optional, so there is no !!, and null stays null.
        val description = readString(RESPONSE_FIELDS[2])
        DamageType(
          __typename = __typename,
          id = id,
          description = description
        )
      }
    }
  }

  /**
   * Both the list and each item may be null. For example, a response of [null, {…}] gives a
   * two-element list whose first element is null.
   */
  data class Data(
    val damageTypes: List<DamageType?>?
  ) : Operation.Data {
    /**
     * For a null list, items?.forEach writes no items. A null item is written as a null object, so
     * the items keep their positions.
     */
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeList(RESPONSE_FIELDS[0], this@Data.damageTypes) { items, listItemWriter ->
        items?.forEach { item ->
          listItemWriter.writeObject(item?.marshaller())
        }
      }
    }

    companion object {
      /**
       * The argument map binds the field's vehicleId argument to the operation variable of that
       * name. The true flag lets the list itself be null.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forList("damageTypes", "damageTypes", mapOf<String, Any>(
            "vehicleId" to mapOf<String, Any>(
              "kind" to "Variable",
              "variableName" to "vehicleId")), true, null)
      )

      operator fun invoke(reader: ResponseReader): Data = reader.run {
        // Reads each list element as an object and turns it into a DamageType. The result is null
        // when damageTypes is null in the response.
        val damageTypes = readList<DamageType>(RESPONSE_FIELDS[0]) { reader ->
          reader.readObject<DamageType> { reader ->
            DamageType(reader)
          }
        }
        Data(
          damageTypes = damageTypes
        )
      }
    }
  }

  companion object {
    /**
     * This hash stands for this exact document. It has to change whenever QUERY_DOCUMENT changes.
     */
    const val OPERATION_ID: String = "45a7b5f14d5b1c25cf49a556f23506fb4942acf29318bf8d7d7860a5737792e7"

    /**
     * The dollar signs are escaped so Kotlin keeps $vehicleId as text instead of interpolating it.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
        "query VehicleDamageTypes(\$vehicleId: ID!) {\n" +
        "  damageTypes(vehicleId: \$vehicleId) {\n" +
        "    __typename\n" +
        "    id\n" +
        "    description\n" +
        "  }\n" +
        "}"
    )

    /**
     * Must equal the name after the query keyword in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "VehicleDamageTypes"
    }
  }
}
