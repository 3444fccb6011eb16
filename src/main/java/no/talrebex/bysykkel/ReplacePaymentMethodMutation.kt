/*
 * Describes the parameterless GraphQL mutation ReplacePaymentMethod for an Apollo client: its
 * query text, name and id, and how a JSON response becomes typed Kotlin objects and back. Request
 * bodies are built by OperationRequestBodyComposer from this object, and responses go through
 * SimpleOperationResponseParser, which calls responseFieldMapper to build Data. Data then builds
 * ReplacePaymentMethod, which in turn builds the fragment objects. The result is union-like:
 * __typename is always read, and AsSetupSessionStripe or AsSetupSessionPayex is filled only when
 * the type name matches that fragment's type condition. Each marshaller writes the same fields
 * back out, in the order they are read.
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
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * Takes no variables, so one instance serves every request; Data is both the raw and the wrapped
 * result type.
 */
class ReplacePaymentMethodMutation : Mutation<ReplacePaymentMethodMutation.Data, ReplacePaymentMethodMutation.Data, Operation.Variables> {
  override fun name(): OperationName {
    return OPERATION_NAME
  }

  /**
   * autoPersistQueries and withQueryDocument are passed to the composer unchanged.
   */
  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString {
    return OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)
  }

  /**
   * Every parse overload ends here; the parser reads the source and uses responseFieldMapper to
   * build Data.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
    SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Wraps the bytes in an okio Buffer so the BufferedSource overload can read them.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
    parse(Buffer().write(byteString), scalarTypeAdapters)

  /**
   * Overloads without adapters use ScalarTypeAdapters.DEFAULT; this mutation reads only String
   * fields.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * Defaults to no automatic persisted queries and includes the query document, the same as
   * calling the three-argument overload with false and true.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
    OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

  override fun composeRequestBody(): ByteString =
    OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT)

  override fun operationId(): String {
    return "08a5962025b208f52795e329fb56d6cca073d4d7b93ffebe4776bad6d16e7f51"
  }

  override fun queryDocument(): String {
    return QUERY_DOCUMENT
  }

  /**
   * No wrapping: the parsed Data is returned unchanged, null included.
   */
  override fun wrapData(data: Data?): Data? {
    return data
  }

  /**
   * The mutation declares no arguments, so the shared empty variables are sent.
   */
  override fun variables(): Operation.Variables {
    return Operation.EMPTY_VARIABLES
  }

  /**
   * Each call returns a new mapper that hands the root reader to Data.invoke.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> {
    return ResponseFieldMapper { responseReader ->
      Data(responseReader)
    }
  }

  /**
   * Root of the response. replacePaymentMethod is non-null, so a missing or null field fails at
   * the !! in invoke.
   */
  data class Data(
    val replacePaymentMethod: ReplacePaymentMethod
  ) : Operation.Data {
    /**
     * Writes the nested object using the child's own marshaller, the mirror of invoke.
     */
    override fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller.invoke { writer ->
        writer.writeObject(RESPONSE_FIELDS[0], this.replacePaymentMethod.marshaller())
      }
    }

    companion object {
      /**
       * invoke and marshaller both index this array by position, so index 0 must stay the
       * replacePaymentMethod field.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("replacePaymentMethod", "replacePaymentMethod", null, false, null))

      operator fun invoke(reader: ResponseReader): Data {
        // readObject passes a nested reader to ReplacePaymentMethod.invoke; a null result throws
        // at the !!.
        val replacePaymentMethod = reader.readObject<ReplacePaymentMethod>(RESPONSE_FIELDS[0]) {
          ReplacePaymentMethod(it)
        }!!
        return Data(replacePaymentMethod)
      }
    }
  }

  /**
   * Holds the concrete type name plus one nullable view per possible concrete type. With
   * __typename SetupSessionStripe, the Payex condition does not match, so asSetupSessionPayex
   * stays null.
   */
  data class ReplacePaymentMethod(
    val __typename: String,
    val asSetupSessionStripe: AsSetupSessionStripe?,
    val asSetupSessionPayex: AsSetupSessionPayex?
  ) {
    /**
     * A null fragment passes null to writeFragment, and the type name is written first, matching
     * the read order.
     */
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller.invoke { writer ->
        writer.writeString(RESPONSE_FIELDS[0], this.__typename)
        writer.writeFragment(this.asSetupSessionStripe?.marshaller())
        writer.writeFragment(this.asSetupSessionPayex?.marshaller())
      }
    }

    companion object {
      // The fragment fields are only read when __typename matches their type condition
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forFragment("__typename", "__typename",
          listOf(ResponseField.Condition.typeCondition(arrayOf("SetupSessionStripe")))),
        ResponseField.forFragment("__typename", "__typename",
          listOf(ResponseField.Condition.typeCondition(arrayOf("SetupSessionPayex"))))
      )

      /**
       * __typename is read before the fragments because each fragment's type condition is checked
       * against it.
       */
      operator fun invoke(reader: ResponseReader): ReplacePaymentMethod {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val asSetupSessionStripe = reader.readFragment<AsSetupSessionStripe>(RESPONSE_FIELDS[1]) {
          AsSetupSessionStripe(it)
        }
        // Example: a response with __typename SetupSessionPayex leaves asSetupSessionStripe null
        // and fills asSetupSessionPayex with that object's redirectUrl.
        val asSetupSessionPayex = reader.readFragment<AsSetupSessionPayex>(RESPONSE_FIELDS[2]) {
          AsSetupSessionPayex(it)
        }
        return ReplacePaymentMethod(__typename, asSetupSessionStripe, asSetupSessionPayex)
      }
    }
  }

  /**
   * Stripe view of the result. Both fields are non-null, so a fragment that lacks redirectUrl
   * fails at the !! in invoke.
   */
  data class AsSetupSessionStripe(
    val __typename: String,
    val redirectUrl: String
  ) {
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller.invoke { writer ->
        writer.writeString(RESPONSE_FIELDS[0], this.__typename)
        writer.writeString(RESPONSE_FIELDS[1], this.redirectUrl)
      }
    }

    companion object {
      /**
       * Positions 0 and 1 are shared by invoke and marshaller and must keep the same order.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("redirectUrl", "redirectUrl", null, false, null))

      operator fun invoke(reader: ResponseReader): AsSetupSessionStripe {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val redirectUrl = reader.readString(RESPONSE_FIELDS[1])!!
        return AsSetupSessionStripe(__typename, redirectUrl)
      }
    }
  }

  /**
   * Same shape and parsing as AsSetupSessionStripe, but selected by the SetupSessionPayex type
   * condition.
   */
  data class AsSetupSessionPayex(
    val __typename: String,
    val redirectUrl: String
  ) {
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller.invoke { writer ->
        writer.writeString(RESPONSE_FIELDS[0], this.__typename)
        writer.writeString(RESPONSE_FIELDS[1], this.redirectUrl)
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("redirectUrl", "redirectUrl", null, false, null))

      operator fun invoke(reader: ResponseReader): AsSetupSessionPayex {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val redirectUrl = reader.readString(RESPONSE_FIELDS[1])!!
        return AsSetupSessionPayex(__typename, redirectUrl)
      }
    }
  }

  companion object {
    /**
     * Minified once when the class is loaded. Both inline fragments select redirectUrl, and
     * __typename lets the reader pick which fragment object to build.
     */
    private val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify("mutation ReplacePaymentMethod {\n" +
        "  replacePaymentMethod {\n" +
        "    __typename\n" +
        "    ... on SetupSessionStripe {\n" +
        "      redirectUrl\n" +
        "    }\n" +
        "    ... on SetupSessionPayex {\n" +
        "      redirectUrl\n" +
        "    }\n" +
        "  }\n" +
        "}")

    /**
     * Must match the operation name written in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String {
        return "ReplacePaymentMethod"
      }
    }
  }
}
