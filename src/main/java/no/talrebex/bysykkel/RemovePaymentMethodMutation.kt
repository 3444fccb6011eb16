/*
 * Describes one GraphQL mutation, which takes no variables, and the types that carry its answer.
 * OperationRequestBodyComposer builds the request body from this object's id, name and document.
 * SimpleOperationResponseParser reads the response and calls responseFieldMapper, which builds
 * Data, then RemovePaymentMethod, then an optional AsPaymentMethodError, each from the same
 * reader, working from the top down. The marshaller methods walk the same tree in the same order
 * to write it back out. Each RESPONSE_FIELDS array has to stay in step with the selections in
 * QUERY_DOCUMENT.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser

import java.io.IOException
import kotlin.jvm.Throws

import no.talrebex.bysykkel.type.PaymentErrorCode

import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * Removes the user's payment card. The result is an ObjectDeleted, which carries nothing the app
 * reads, or a PaymentMethodError.
 */
@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter", "PropertyName",
    "RemoveRedundantQualifierName")
class RemovePaymentMethodMutation : Mutation<RemovePaymentMethodMutation.Data, RemovePaymentMethodMutation.Data, Operation.Variables> {
  /**
   * Every instance returns the same fixed id constant, which the request composer reads together
   * with the document and name.
   */
  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * Data serves as both the raw and the wrapped result type, so the parsed value passes through
   * unchanged, null included.
   */
  override fun wrapData(data: Data?): Data? = data

  /**
   * The mutation has no arguments, so the shared empty variables object is returned and the
   * request carries no variable values.
   */
  override fun variables(): Operation.Variables = Operation.EMPTY_VARIABLES

  override fun name(): OperationName = OPERATION_NAME

  /**
   * The response parser calls this with a reader placed on the top-level data object, and Data(it)
   * reads removePaymentMethod from that reader.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  /**
   * All other parse overloads end here; the library parser separates data from errors, and the
   * data part goes through responseFieldMapper.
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

  /**
   * Uses the default scalar adapters, because this selection holds only strings, an enum and
   * __typename.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * Always sends the full query document and never asks for persisted-query handling; the caller
   * picks only the scalar adapters.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(
        operation = this,
        autoPersistQueries = false,
        withQueryDocument = true,
        scalarTypeAdapters = scalarTypeAdapters
      )

  /**
   * Gives the same body as the one-argument overload, using the default scalar adapters.
   */
  override fun composeRequestBody(): ByteString = OperationRequestBodyComposer.compose(
    operation = this,
    autoPersistQueries = false,
    withQueryDocument = true,
    scalarTypeAdapters = ScalarTypeAdapters.DEFAULT
  )

  /**
   * In this overload alone the caller decides about persisted queries and about including the
   * document text.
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
   * __typename is always read; asPaymentMethodError is non-null only when __typename is
   * PaymentMethodError, and for any other type it stays null.
   */
  data class RemovePaymentMethod(
    val __typename: String,
    val asPaymentMethodError: AsPaymentMethodError?
  ) {
    // Writes __typename first, then lets the error fragment, if present, write its own fields into
    // the same writer, so all fields sit flat in one object as they do in the response.
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@RemovePaymentMethod.__typename)
      // When asPaymentMethodError is null, the safe calls skip it and only __typename is written.
      this@RemovePaymentMethod.asPaymentMethodError?.marshaller()?.marshal(writer)
    }

    companion object {
      /**
       * Both entries use the response name __typename; the second is a fragment marker, and its
       * type condition checks the __typename value to decide whether the PaymentMethodError fields
       * are read.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forFragment("__typename", "__typename", listOf(
          ResponseField.Condition.typeCondition(arrayOf("PaymentMethodError"))
        ))
      )

      operator fun invoke(reader: ResponseReader): RemovePaymentMethod = reader.run {
        // The field is declared non-null, so a response without __typename fails here with a
        // NullPointerException instead of producing a partial object.
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // When __typename is "PaymentMethodError" the lambda runs on this same object's reader;
        // for "ObjectDeleted" the type condition does not match and the value is null.
        val asPaymentMethodError = readFragment<AsPaymentMethodError>(RESPONSE_FIELDS[1]) { reader ->
          AsPaymentMethodError(reader)
        }
        RemovePaymentMethod(
          __typename = __typename,
          asPaymentMethodError = asPaymentMethodError
        )
      }
    }
  }

  /**
   * Holds the fields of the PaymentMethodError branch; all three are marked non-null in
   * RESPONSE_FIELDS and read with !!.
   */
  data class AsPaymentMethodError(
    val __typename: String,
    val errorCode: PaymentErrorCode,
    val message: String
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@AsPaymentMethodError.__typename)
      // The enum is written as its raw string, the same form that invoke reads it back from.
      writer.writeString(RESPONSE_FIELDS[1], this@AsPaymentMethodError.errorCode.rawValue)
      writer.writeString(RESPONSE_FIELDS[2], this@AsPaymentMethodError.message)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forEnum("errorCode", "errorCode", null, false, null),
        ResponseField.forString("message", "message", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): AsPaymentMethodError = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // errorCode arrives as a plain string and is turned into the enum by
        // PaymentErrorCode.safeValueOf; how values outside the list are handled depends on that
        // type.
        val errorCode = readString(RESPONSE_FIELDS[1])!!.let { PaymentErrorCode.safeValueOf(it) }
        val message = readString(RESPONSE_FIELDS[2])!!
        AsPaymentMethodError(
          __typename = __typename,
          errorCode = errorCode,
          message = message
        )
      }
    }
  }

  /**
   * The top-level field is nullable, so a null removePaymentMethod in the response gives
   * Data(null) rather than a parse error.
   */
  data class Data(
    val removePaymentMethod: RemovePaymentMethod?
  ) : Operation.Data {
    /**
     * When removePaymentMethod is null, writeObject gets a null marshaller and writes the field as
     * null.
     */
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], this@Data.removePaymentMethod?.marshaller())
    }

    companion object {
      /**
       * The field takes no arguments, so its argument map is null; true marks it as optional.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("removePaymentMethod", "removePaymentMethod", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): Data = reader.run {
        val removePaymentMethod = readObject<RemovePaymentMethod>(RESPONSE_FIELDS[0]) { reader ->
          RemovePaymentMethod(reader)
        }
        Data(
          removePaymentMethod = removePaymentMethod
        )
      }
    }
  }

  companion object {
    const val OPERATION_ID: String = "05437bec04ff8db55aad21b7e72434f0d9a141afea2efed61ee84f33b98124f4"

    /**
     * The document is minified once, when the companion initializes; its selection is the one that
     * the RESPONSE_FIELDS arrays of the nested types read, so the two must be edited together.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
        "mutation RemovePaymentMethod {\n" +
        "  removePaymentMethod {\n" +
        "    __typename\n" +
        "    ... on PaymentMethodError {\n" +
        "      errorCode\n" +
        "      message\n" +
        "    }\n" +
        "  }\n" +
        "}"
    )

    /**
     * name() returns this value; it matches the operation name written in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "RemovePaymentMethod"
    }
  }
}
