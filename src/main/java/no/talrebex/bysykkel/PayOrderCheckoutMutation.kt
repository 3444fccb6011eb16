/*
 * Asks the server to start payment for an order and reads back the address of a checkout page. The
 * required orderId and the optional renewCycle flow through the variables object into the request,
 * and renewCycle is left out when its Input is absent. The reply's payOrderCheckout object is
 * parsed by reading __typename and then two inline fragments with type conditions. Because of
 * those conditions, at most one of the Stripe or Payex branches is filled, and each branch carries
 * the redirect address under the alias url. The marshallers write the same shape back out.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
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
 * Pays an order on the payment provider's checkout page. Both members expose the page address
 * under the alias `url` (schema field redirectUrl).
 */
@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter", "PropertyName",
    "RemoveRedundantQualifierName")
/**
 * orderId is always sent; renewCycle can be absent, explicitly null, or a Boolean, and only the
 * absent case leaves it out of the request.
 */
data class PayOrderCheckoutMutation(
  val orderId: String,
  val renewCycle: Input<Boolean>
) : Mutation<PayOrderCheckoutMutation.Data, PayOrderCheckoutMutation.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // valueMap and marshaller apply the same defined test, so the map and the written body agree
    // on whether renewCycle appears.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      this["orderId"] = this@PayOrderCheckoutMutation.orderId
      if (this@PayOrderCheckoutMutation.renewCycle.defined) {
        this["renewCycle"] = this@PayOrderCheckoutMutation.renewCycle.value
      }
    }

    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeCustom("orderId", CustomType.ID, this@PayOrderCheckoutMutation.orderId)
      if (this@PayOrderCheckoutMutation.renewCycle.defined) {
        // A present-but-null renewCycle is written here as null rather than skipped.
        writer.writeBoolean("renewCycle", this@PayOrderCheckoutMutation.renewCycle.value)
      }
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  /**
   * Called by SimpleOperationResponseParser on the data object; Data(it) then reads
   * payOrderCheckout.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  /**
   * All parse overloads end here: byte strings are copied into a Buffer first, and the
   * one-argument forms use DEFAULT adapters.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = parse(Buffer().write(byteString), scalarTypeAdapters)

  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, DEFAULT)

  /**
   * This overload and the no-argument one always send the mutation text and never request a
   * persisted query; only the three-argument overload takes both flags from the caller.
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
   * Filled only when the returned object's __typename is CheckoutSessionStripe; url is non-null,
   * so a missing redirectUrl fails the parse.
   */
  data class AsCheckoutSessionStripe(
    val __typename: String,
    val url: String
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@AsCheckoutSessionStripe.__typename)
      writer.writeString(RESPONSE_FIELDS[1], this@AsCheckoutSessionStripe.url)
    }

    companion object {
      /**
       * The response key is the alias url while the schema field is redirectUrl, so the reader
       * looks up url in the JSON.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("url", "redirectUrl", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): AsCheckoutSessionStripe = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val url = readString(RESPONSE_FIELDS[1])!!
        AsCheckoutSessionStripe(
          __typename = __typename,
          url = url
        )
      }
    }
  }

  /**
   * Same shape as the Stripe branch, selected when __typename is CheckoutSessionPayex.
   */
  data class AsCheckoutSessionPayex(
    val __typename: String,
    val url: String
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@AsCheckoutSessionPayex.__typename)
      writer.writeString(RESPONSE_FIELDS[1], this@AsCheckoutSessionPayex.url)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("url", "redirectUrl", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): AsCheckoutSessionPayex = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val url = readString(RESPONSE_FIELDS[1])!!
        AsCheckoutSessionPayex(
          __typename = __typename,
          url = url
        )
      }
    }
  }

  /**
   * The checkout result; at most one branch property is set for a given __typename, and a type
   * that matches neither condition leaves both null.
   */
  data class PayOrderCheckout(
    val __typename: String,
    val asCheckoutSessionStripe: AsCheckoutSessionStripe?,
    val asCheckoutSessionPayex: AsCheckoutSessionPayex?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@PayOrderCheckout.__typename)
      // Only the branch that was read is non-null, so only its fields join the parent's object.
      writer.writeFragment(this@PayOrderCheckout.asCheckoutSessionStripe?.marshaller())
      writer.writeFragment(this@PayOrderCheckout.asCheckoutSessionPayex?.marshaller())
    }

    companion object {
      /**
       * Entries 1 and 2 hold no field of their own; their type conditions decide which inline
       * fragment reads from this same object.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forFragment("__typename", "__typename", listOf(
            ResponseField.Condition.typeCondition(arrayOf("CheckoutSessionStripe"))
          )),
          ResponseField.forFragment("__typename", "__typename", listOf(
            ResponseField.Condition.typeCondition(arrayOf("CheckoutSessionPayex"))
          ))
          )

      operator fun invoke(reader: ResponseReader): PayOrderCheckout = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // readFragment compares __typename with the condition and returns null on a mismatch, so a
        // CheckoutSessionPayex reply leaves this null and fills the next property instead.
        val asCheckoutSessionStripe = readFragment<AsCheckoutSessionStripe>(RESPONSE_FIELDS[1]) { reader ->
          AsCheckoutSessionStripe(reader)
        }
        val asCheckoutSessionPayex = readFragment<AsCheckoutSessionPayex>(RESPONSE_FIELDS[2]) { reader ->
          AsCheckoutSessionPayex(reader)
        }
        PayOrderCheckout(
          __typename = __typename,
          asCheckoutSessionStripe = asCheckoutSessionStripe,
          asCheckoutSessionPayex = asCheckoutSessionPayex
        )
      }
    }
  }

  /**
   * Root of the reply; payOrderCheckout is null when the server sends null for it.
   */
  data class Data(
    val payOrderCheckout: PayOrderCheckout?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], this@Data.payOrderCheckout?.marshaller())
    }

    companion object {
      /**
       * Both arguments are tied to variables, including renewCycle when the request leaves it out.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forObject("payOrderCheckout", "payOrderCheckout", mapOf<String, Any?>(
            "orderId" to mapOf<String, Any?>(
              "kind" to "Variable",
              "variableName" to "orderId"),
            "renewCycle" to mapOf<String, Any?>(
              "kind" to "Variable",
              "variableName" to "renewCycle")), true, null)
          )

      operator fun invoke(reader: ResponseReader): Data = reader.run {
        val payOrderCheckout = readObject<PayOrderCheckout>(RESPONSE_FIELDS[0]) { reader ->
          PayOrderCheckout(reader)
        }
        Data(
          payOrderCheckout = payOrderCheckout
        )
      }

      /**
       * Same mapping as responseFieldMapper, reachable from Data directly.
       */
      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
        Data(it)
      }
    }
  }

  companion object {
    /**
     * Constant identifier returned by operationId().
     */
    const val OPERATION_ID: String =
        "e110a499344e5c5177a4645dc6466e06c6df83ede3d0ae32dc02be62ab56738a"

    /**
     * Both inline fragments alias redirectUrl to url, which is why the two branch classes read the
     * key url.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          |mutation PayOrderCheckout(${'$'}orderId: ID!, ${'$'}renewCycle: Boolean) {
          |  payOrderCheckout(orderId: ${'$'}orderId, renewCycle: ${'$'}renewCycle) {
          |    __typename
          |    ... on CheckoutSessionStripe {
          |      url: redirectUrl
          |    }
          |    ... on CheckoutSessionPayex {
          |      url: redirectUrl
          |    }
          |  }
          |}
          """.trimMargin()
        )

    /**
     * Equals the mutation name in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "PayOrderCheckout"
    }
  }
}
