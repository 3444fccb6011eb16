/*
 * Describes for the Apollo client a GraphQL mutation that sends one optional UserInput through
 * updateUser and reads back a single flag under the alias updateDataSharing. The input is wrapped
 * in Input, so a request can leave the variable out, send it as null or send a value, and both
 * variable methods check defined first. Requests come from composeRequestBody. Responses go
 * through the parse overloads into responseFieldMapper, then Data(reader) and
 * UpdateDataSharing(reader).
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

import no.talrebex.bysykkel.type.UserInput

import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * Saves the data-sharing consent through updateUser and reads back only that flag, under the
 * alias updateDataSharing.
 */
@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter", "PropertyName",
    "RemoveRedundantQualifierName")
data class UpdateDataSharingMutation(
  val input: Input<UserInput>
) : Mutation<UpdateDataSharingMutation.Data, UpdateDataSharingMutation.Data, Operation.Variables> {
  /**
   * input is the only variable. An input that is not defined is skipped by both valueMap and
   * marshaller, so $input is left out of the request.
   */
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      // A defined input whose value is null still adds the key, holding null, so the server gets
      // an explicit null rather than a missing variable.
      if (this@UpdateDataSharingMutation.input.defined) {
        this["input"] = this@UpdateDataSharingMutation.input.value
      }
    }

    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      if (this@UpdateDataSharingMutation.input.defined) {
        // A null value writes input as JSON null; otherwise the UserInput marshaller writes its
        // fields as a nested object.
        writer.writeObject("input", this@UpdateDataSharingMutation.input.value?.marshaller())
      }
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  /**
   * The parser calls this on the top-level data object.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  /**
   * Every parse overload ends here, with data mapped through responseFieldMapper and any GraphQL
   * errors gathered into the Response.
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
   * The body carries the full mutation text, with automatic persisted queries off.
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

  /**
   * Holds what the mutation asks back from updateUser: the sharingDataToPartner flag as the server
   * now has it.
   */
  data class UpdateDataSharing(
    val __typename: String,
    val sharingDataToPartner: Boolean
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@UpdateDataSharing.__typename)
      writer.writeBoolean(RESPONSE_FIELDS[1], this@UpdateDataSharing.sharingDataToPartner)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forBoolean("sharingDataToPartner", "sharingDataToPartner", null, false, null)
      )

      /**
       * Both fields are required, so the !! throws when either is null in the response.
       */
      operator fun invoke(reader: ResponseReader): UpdateDataSharing = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val sharingDataToPartner = readBoolean(RESPONSE_FIELDS[1])!!
        UpdateDataSharing(
          __typename = __typename,
          sharingDataToPartner = sharingDataToPartner
        )
      }
    }
  }

  /**
   * updateDataSharing is nullable, so a null updateUser result gives Data(null) here, not an
   * exception.
   */
  data class Data(
    val updateDataSharing: UpdateDataSharing?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], this@Data.updateDataSharing?.marshaller())
    }

    companion object {
      /**
       * forObject takes the response name first and the server field second, so the object is
       * looked up under the alias updateDataSharing while the server runs updateUser.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("updateDataSharing", "updateUser", mapOf<String, Any>(
            "input" to mapOf<String, Any>(
              "kind" to "Variable",
              "variableName" to "input")), true, null)
      )

      operator fun invoke(reader: ResponseReader): Data = reader.run {
        val updateDataSharing = readObject<UpdateDataSharing>(RESPONSE_FIELDS[0]) { reader ->
          UpdateDataSharing(reader)
        }
        Data(
          updateDataSharing = updateDataSharing
        )
      }
    }
  }

  companion object {
    /**
     * Sent in place of the mutation text only when composed with autoPersistQueries, so it stays
     * paired with QUERY_DOCUMENT.
     */
    const val OPERATION_ID: String = "2df2b0d2a16749eb4d3cbb5bd083606a696d86f6439549a6b5ae71a2803e97a6"

    /**
     * $input is declared without !, which is what lets an Input that is not defined leave the
     * variable out.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
        "mutation UpdateDataSharing(\$input: UserInput) {\n" +
        "  updateDataSharing: updateUser(input: \$input) {\n" +
        "    __typename\n" +
        "    sharingDataToPartner\n" +
        "  }\n" +
        "}"
    )

    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "UpdateDataSharing"
    }
  }
}
