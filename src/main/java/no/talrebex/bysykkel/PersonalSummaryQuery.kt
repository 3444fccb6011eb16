/*
 * Sends the PersonalSummary GraphQL query for one systemId and reads back a summary with three
 * integer totals. The single constructor value becomes the request variable, and
 * composeRequestBody sends it with QUERY_DOCUMENT. The parse overloads feed the reply through
 * SimpleOperationResponseParser into Data.invoke and then PersonalSummary.invoke. Each total may
 * be null on its own, so a summary can arrive with only some of its totals set.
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
 * The user's trip totals in the system.
 */
@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter", "PropertyName",
    "RemoveRedundantQualifierName")
/**
 * As a data class, two queries with the same systemId compare equal.
 */
data class PersonalSummaryQuery(
  val systemId: String
) : Query<PersonalSummaryQuery.Data, PersonalSummaryQuery.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // The key must match $systemId in QUERY_DOCUMENT and the variableName in Data.RESPONSE_FIELDS.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      this["systemId"] = this@PersonalSummaryQuery.systemId
    }

    // The document declares systemId as ID!, so it goes through the CustomType.ID adapter rather
    // than writeString.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeCustom("systemId", CustomType.ID, this@PersonalSummaryQuery.systemId)
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * Data is both result types, so the value passes through unchanged.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  /**
   * Main parse path; the ByteString and no-adapter overloads all end here.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Copies the bytes into a Buffer and reuses the source overload.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = parse(Buffer().write(byteString), scalarTypeAdapters)

  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, DEFAULT)

  /**
   * Uses fixed settings: the full document text is included and no automatic persisted queries are
   * requested.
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
   * A null total means the reply held null for that field; no zero is substituted.
   */
  data class PersonalSummary(
    val __typename: String,
    val numberOfTrips: Int?,
    val totalDuration: Int?,
    val totalDistance: Int?
  ) {
    // Writes in RESPONSE_FIELDS order, and a null total is written as null.
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@PersonalSummary.__typename)
      writer.writeInt(RESPONSE_FIELDS[1], this@PersonalSummary.numberOfTrips)
      writer.writeInt(RESPONSE_FIELDS[2], this@PersonalSummary.totalDuration)
      writer.writeInt(RESPONSE_FIELDS[3], this@PersonalSummary.totalDistance)
    }

    companion object {
      /**
       * Indexes 0 to 3 match the reads in invoke and the writes in marshaller; only __typename is
       * non-optional.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forInt("numberOfTrips", "numberOfTrips", null, true, null),
          ResponseField.forInt("totalDuration", "totalDuration", null, true, null),
          ResponseField.forInt("totalDistance", "totalDistance", null, true, null)
          )

      operator fun invoke(reader: ResponseReader): PersonalSummary = reader.run {
        // The !! throws NullPointerException if __typename is missing or null.
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // readInt passes a null value through as null, so each total is read independently of the
        // others.
        val numberOfTrips = readInt(RESPONSE_FIELDS[1])
        val totalDuration = readInt(RESPONSE_FIELDS[2])
        val totalDistance = readInt(RESPONSE_FIELDS[3])
        PersonalSummary(
          __typename = __typename,
          numberOfTrips = numberOfTrips,
          totalDuration = totalDuration,
          totalDistance = totalDistance
        )
      }
    }
  }

  /**
   * personalSummary is null whenever the reply holds null for it.
   */
  data class Data(
    val personalSummary: PersonalSummary?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], this@Data.personalSummary?.marshaller())
    }

    companion object {
      /**
       * The systemId argument refers to the variable named systemId in valueMap.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forObject("personalSummary", "personalSummary", mapOf<String, Any?>(
            "systemId" to mapOf<String, Any?>(
              "kind" to "Variable",
              "variableName" to "systemId")), true, null)
          )

      operator fun invoke(reader: ResponseReader): Data = reader.run {
        val personalSummary = readObject<PersonalSummary>(RESPONSE_FIELDS[0]) { reader ->
          PersonalSummary(reader)
        }
        Data(
          personalSummary = personalSummary
        )
      }

      /**
       * Builds a mapper without needing a query instance.
       */
      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
        Data(it)
      }
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "a4aa5286465ab8684f6d9ebaa35cdd454e2fd52746f48ff7056ba8e096fd7466"

    /**
     * ${'$'} keeps the GraphQL $ marker literal; trimMargin and minify cut the text down before it
     * is sent.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          |query PersonalSummary(${'$'}systemId: ID!) {
          |  personalSummary(systemId: ${'$'}systemId) {
          |    __typename
          |    numberOfTrips
          |    totalDuration
          |    totalDistance
          |  }
          |}
          """.trimMargin()
        )

    /**
     * Must equal the operation name declared in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "PersonalSummary"
    }
  }
}
