/*
 * Builds and reads the GraphQL mutation that files a damage report, using one ReportDamageInput
 * value. The data class holds the input, hands it to the library through the transient variables
 * object, and OperationRequestBodyComposer writes it into the request body under the name "input".
 * The response is parsed through responseFieldMapper into Data, whose nullable reportDamage holds
 * the created object's __typename and id. input is the only constructor property, so two instances
 * with equal input are equal and have equal hash codes.
 */
package no.talrebex.bysykkel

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

import no.talrebex.bysykkel.type.CustomType
import no.talrebex.bysykkel.type.ReportDamageInput

import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * Reports damage on a vehicle. A null result means the report was not stored.
 */
@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter", "PropertyName",
    "RemoveRedundantQualifierName")
data class ReportDamageMutation(
  val input: ReportDamageInput
) : Mutation<ReportDamageMutation.Data, ReportDamageMutation.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // The key has to match $input in QUERY_DOCUMENT and the variableName in the argument map of
    // Data's field.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      this["input"] = this@ReportDamageMutation.input
    }

    // Writes input as a nested object through the input's own marshaller, so ReportDamageInput
    // decides the field layout inside it.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeObject("input", this@ReportDamageMutation.input.marshaller())
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun wrapData(data: Data?): Data? = data

  /**
   * Every call returns the same variables object, built when the instance is created.
   */
  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  /**
   * The response parser passes in a reader on the top-level data object, and Data(it) reads
   * reportDamage from it.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  /**
   * The ByteString overloads and the overloads without adapters all end here, the last ones using
   * ScalarTypeAdapters.DEFAULT.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Copies the bytes into a new okio Buffer so that the stream overload does the parsing.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      parse(Buffer().write(byteString), scalarTypeAdapters)

  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * Always includes the document text and turns persisted queries off; only the scalar adapters
   * change.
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
   * In this overload alone the caller picks the persisted-query flag and whether to include the
   * document.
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
   * Holds the created object; a reply without either field fails while reading rather than leaving
   * a field null.
   */
  data class ReportDamage(
    val __typename: String,
    val id: String
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@ReportDamage.__typename)
      // The cast is needed because the array is typed as plain ResponseField; writeCustom encodes
      // id with the adapter registered for CustomType.ID.
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, this@ReportDamage.id)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null)
      )

      operator fun invoke(reader: ResponseReader): ReportDamage = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // The ID scalar is turned into a String by the scalar adapters given to parse, and !!
        // makes a missing id fail at this point.
        val id = readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        ReportDamage(
          __typename = __typename,
          id = id
        )
      }
    }
  }

  data class Data(
    val reportDamage: ReportDamage?
  ) : Operation.Data {
    /**
     * A null reportDamage hands writeObject a null marshaller, so the field is written as null.
     */
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], this@Data.reportDamage?.marshaller())
    }

    companion object {
      /**
       * The argument map ties the field's input argument to the operation variable named "input";
       * renaming that variable means changing this map, valueMap, the InputFieldMarshaller key and
       * the document all together.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("reportDamage", "reportDamage", mapOf<String, Any>(
            "input" to mapOf<String, Any>(
              "kind" to "Variable",
              "variableName" to "input")), true, null)
      )

      operator fun invoke(reader: ResponseReader): Data = reader.run {
        // readObject gives null when the field is null, and then Data is built with reportDamage =
        // null instead of failing.
        val reportDamage = readObject<ReportDamage>(RESPONSE_FIELDS[0]) { reader ->
          ReportDamage(reader)
        }
        Data(
          reportDamage = reportDamage
        )
      }
    }
  }

  companion object {
    const val OPERATION_ID: String = "f15583b6a1bc443dd623cf9b9e3826585d95dd41212e3a5b05bfd7b6c9ec69ae"

    /**
     * The dollar signs are escaped so that Kotlin leaves $input as literal GraphQL text instead of
     * treating it as a string template.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
        "mutation ReportDamage(\$input: ReportDamageInput!) {\n" +
        "  reportDamage(input: \$input) {\n" +
        "    __typename\n" +
        "    id\n" +
        "  }\n" +
        "}"
    )

    /**
     * name() returns this value; it matches the operation name in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "ReportDamage"
    }
  }
}
