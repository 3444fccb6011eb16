/*
 * Defines a GraphQL query that takes one system id and returns a list of dock group objects, each
 * holding a type name and an id. On the request side, the variables object exposes systemId both
 * as a plain map and as an ID-typed marshaller, and composeRequestBody packs the operation into
 * bytes. On the response side, every parse overload reaches SimpleOperationResponseParser, which
 * calls responseFieldMapper. Data.invoke then reads the list and hands each element to
 * SuggestedDockGroup.invoke. The marshallers walk the same RESPONSE_FIELDS tables in the other
 * direction to write objects back out.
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
 * Fetches the ids of the stations the backend suggests to the user in a system.
 */
@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter", "PropertyName",
    "RemoveRedundantQualifierName")
data class SuggestedDockGroupsQuery(
  val systemId: String
) : Query<SuggestedDockGroupsQuery.Data, SuggestedDockGroupsQuery.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      // This key matches the variableName that Data's suggestedDockGroups field names in its
      // arguments map, which ties that argument to this value.
      this["systemId"] = this@SuggestedDockGroupsQuery.systemId
    }

    // Written as CustomType.ID, the same scalar type the query document declares for $systemId.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeCustom("systemId", CustomType.ID, this@SuggestedDockGroupsQuery.systemId)
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * Data is both the response type and the wrapped type, so it passes through unchanged.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  /**
   * The parser hands the root reader to this mapper, and Data.invoke builds the result from it.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  /**
   * All four parse overloads end here: the ByteString forms first copy the bytes into an okio
   * Buffer, and the forms without adapters fill in ScalarTypeAdapters.DEFAULT.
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
   * This overload and the no-argument one always send the full query document and never request
   * automatic persisted queries; only the three-argument overload lets the caller choose.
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

  data class SuggestedDockGroup(
    val __typename: String,
    val id: String
  ) {
    // Uses the same RESPONSE_FIELDS positions as invoke; position 1 is cast to CustomTypeField
    // because id is an ID scalar.
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@SuggestedDockGroup.__typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, this@SuggestedDockGroup.id)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null)
      )

      /**
       * Both fields are declared non-optional, so the !! makes a missing __typename or id throw a
       * NullPointerException rather than produce a partial item.
       */
      operator fun invoke(reader: ResponseReader): SuggestedDockGroup = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val id = readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        SuggestedDockGroup(
          __typename = __typename,
          id = id
        )
      }
    }
  }

  data class Data(
    val suggestedDockGroups: List<SuggestedDockGroup>
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeList(RESPONSE_FIELDS[0], this@Data.suggestedDockGroups) { items, listItemWriter ->
        items?.forEach { item ->
          listItemWriter.writeObject(item.marshaller())
        }
      }
    }

    companion object {
      /**
       * The arguments map binds suggestedDockGroups(systemId:) to the query variable named
       * systemId rather than to a literal value.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forList("suggestedDockGroups", "suggestedDockGroups", mapOf<String, Any>(
            "systemId" to mapOf<String, Any>(
              "kind" to "Variable",
              "variableName" to "systemId")), false, null)
      )

      operator fun invoke(reader: ResponseReader): Data = reader.run {
        // The !! rejects a null list and map { it!! } rejects any null element, so Data only ever
        // holds a non-null list of non-null items; an empty list stays empty.
        val suggestedDockGroups = readList<SuggestedDockGroup>(RESPONSE_FIELDS[0]) { reader ->
          reader.readObject<SuggestedDockGroup> { reader ->
            SuggestedDockGroup(reader)
          }
        }!!.map { it!! }
        Data(
          suggestedDockGroups = suggestedDockGroups
        )
      }
    }
  }

  companion object {
    const val OPERATION_ID: String = "9ef650965934f14e1d6f20afe786973c9581179949a8787fa476cd84cd2c58c2"

    /**
     * Minified once, when the companion loads. Its selection has to stay in step with the
     * RESPONSE_FIELDS tables, because the readers expect exactly these fields.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
        "query SuggestedDockGroups(\$systemId: ID!) {\n" +
        "  suggestedDockGroups(systemId: \$systemId) {\n" +
        "    __typename\n" +
        "    id\n" +
        "  }\n" +
        "}"
    )

    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "SuggestedDockGroups"
    }
  }
}
