/*
 * Sends the PlaceSubscriptionOrder mutation for one product id and turns the JSON reply into typed
 * Kotlin objects. The Apollo client takes the variables, the document and the request body from
 * the overrides on this class. The reply then goes through parse into Data, and from there into
 * PlaceSubscriptionOrder. PlaceSubscriptionOrder reads __typename and, depending on it, fills at
 * most one of AsOrder or AsSubscriptionOrderError. Each nested type has a companion invoke that
 * reads its fields from a ResponseReader and a marshaller that writes them back, both indexing one
 * private RESPONSE_FIELDS array, so its entries and the indices used must stay in step.
 */
package no.talrebex.bysykkel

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

import no.talrebex.bysykkel.fragment.SubscriptionOrderFragment
import no.talrebex.bysykkel.type.CustomType

/**
 * Creates an order for a subscription product. The result is the order or a
 * SubscriptionOrderError.
 */
@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter", "PropertyName",
    "RemoveRedundantQualifierName")
/**
 * Only productId is in the primary constructor, so equals, hashCode and copy depend on it alone;
 * the variables object below is derived from it and is never compared.
 */
data class PlaceSubscriptionOrderMutation(
  val productId: String
) : Mutation<PlaceSubscriptionOrderMutation.Data, PlaceSubscriptionOrderMutation.Data, Operation.Variables> {
  /**
   * Transient keeps the anonymous Variables object out of Java serialization; it reads productId
   * through the outer instance on each call rather than holding its own copy.
   */
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // The key must match the $productId name in QUERY_DOCUMENT; for productId "p1" the map is
    // {productId=p1}.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      this["productId"] = this@PlaceSubscriptionOrderMutation.productId
    }

    // Writes the value into the request JSON as the ID custom scalar, so the ScalarTypeAdapters
    // passed to composeRequestBody decide how the string is encoded.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeCustom("productId", CustomType.ID, this@PlaceSubscriptionOrderMutation.productId)
    }
  }

  /**
   * Returns the companion constant, which is the same for every productId.
   */
  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * Data is already the caller-facing type, so it is handed back unchanged, null included.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  /**
   * Root of reading: the whole data object is built by Data.invoke, which reads the nested types
   * in turn.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  /**
   * Every other parse overload ends here; SimpleOperationResponseParser uses this operation's
   * responseFieldMapper with the given adapters to build the Response.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Copies the bytes into a fresh okio Buffer so the BufferedSource overload can read them.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = parse(Buffer().write(byteString), scalarTypeAdapters)

  /**
   * Uses the DEFAULT scalar adapters, so no custom adapter needs to be registered for the ID
   * scalar.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, DEFAULT)

  /**
   * Sends the full document text and no persisted-query flag, using the caller's adapters.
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

  /**
   * Passes the caller's flags straight to OperationRequestBodyComposer; the two overloads above
   * are fixed cases of this one.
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
   * The Order branch of the result; all its own fields live in the fragment, so this type holds
   * only __typename and the fragment wrapper.
   */
  data class AsOrder(
    val __typename: String,
    val fragments: Fragments
  ) {
    // Writes __typename first and then lets Fragments write into the same writer, so the fragment
    // fields sit flat in one JSON object rather than nested under a key.
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@AsOrder.__typename)
      this@AsOrder.fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
          )

      /**
       * Reads __typename, then hands the same reader to Fragments, so the fragment fields are read
       * from this very object; a missing __typename makes the !! throw.
       */
      operator fun invoke(reader: ResponseReader): AsOrder = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments(reader)
        AsOrder(
          __typename = __typename,
          fragments = fragments
        )
      }
    }

    data class Fragments(
      val subscriptionOrderFragment: SubscriptionOrderFragment
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(this@Fragments.subscriptionOrderFragment.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
            )

        /**
         * The entry carries no type condition, so SubscriptionOrderFragment is built from the
         * current object; if the reader still yields null, the !! throws.
         */
        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
          val subscriptionOrderFragment = readFragment<SubscriptionOrderFragment>(RESPONSE_FIELDS[0]) { reader ->
            SubscriptionOrderFragment(reader)
          }!!
          Fragments(
            subscriptionOrderFragment = subscriptionOrderFragment
          )
        }
      }
    }
  }

  /**
   * The error branch carries a code and a message, both of them required strings.
   */
  data class AsSubscriptionOrderError(
    val __typename: String,
    val code: String,
    val message: String
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@AsSubscriptionOrderError.__typename)
      writer.writeString(RESPONSE_FIELDS[1], this@AsSubscriptionOrderError.code)
      writer.writeString(RESPONSE_FIELDS[2], this@AsSubscriptionOrderError.message)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("code", "code", null, false, null),
          ResponseField.forString("message", "message", null, false, null)
          )

      /**
       * Reads the three strings in array order; if any is absent or null, its !! throws a
       * NullPointerException, so a partial error object fails the whole parse.
       */
      operator fun invoke(reader: ResponseReader): AsSubscriptionOrderError = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val code = readString(RESPONSE_FIELDS[1])!!
        val message = readString(RESPONSE_FIELDS[2])!!
        AsSubscriptionOrderError(
          __typename = __typename,
          code = code,
          message = message
        )
      }
    }
  }

  /**
   * __typename is always set, while the two branches are filled by type condition: for a given
   * typename at most one is non-null, and for any other typename both are null.
   */
  data class PlaceSubscriptionOrder(
    val __typename: String,
    val asOrder: AsOrder?,
    val asSubscriptionOrderError: AsSubscriptionOrderError?
  ) {
    /**
     * writeFragment gets a null marshaller for the absent branch, so only the branch that is
     * present adds fields.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@PlaceSubscriptionOrder.__typename)
      writer.writeFragment(this@PlaceSubscriptionOrder.asOrder?.marshaller())
      writer.writeFragment(this@PlaceSubscriptionOrder.asSubscriptionOrderError?.marshaller())
    }

    companion object {
      /**
       * Entries 1 and 2 are fragment spreads guarded by a type condition on __typename: "Order"
       * for index 1 and "SubscriptionOrderError" for index 2.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forFragment("__typename", "__typename", listOf(
            ResponseField.Condition.typeCondition(arrayOf("Order"))
          )),
          ResponseField.forFragment("__typename", "__typename", listOf(
            ResponseField.Condition.typeCondition(arrayOf("SubscriptionOrderError"))
          ))
          )

      /**
       * Example: the reply {"__typename":"SubscriptionOrderError","code":"C","message":"M"} fails
       * the Order condition, so asOrder is null, and passes the second, so
       * asSubscriptionOrderError becomes (SubscriptionOrderError, C, M).
       */
      operator fun invoke(reader: ResponseReader): PlaceSubscriptionOrder = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val asOrder = readFragment<AsOrder>(RESPONSE_FIELDS[1]) { reader ->
          AsOrder(reader)
        }
        val asSubscriptionOrderError = readFragment<AsSubscriptionOrderError>(RESPONSE_FIELDS[2]) { reader ->
          AsSubscriptionOrderError(reader)
        }
        PlaceSubscriptionOrder(
          __typename = __typename,
          asOrder = asOrder,
          asSubscriptionOrderError = asSubscriptionOrderError
        )
      }
    }
  }

  /**
   * placeSubscriptionOrder is nullable, so a null field in the reply gives Data(null) rather than
   * a parse error.
   */
  data class Data(
    val placeSubscriptionOrder: PlaceSubscriptionOrder?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], this@Data.placeSubscriptionOrder?.marshaller())
    }

    companion object {
      /**
       * The productId argument is stored as a reference to the variable, not as its value, so it
       * is resolved against this operation's variables when needed.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forObject("placeSubscriptionOrder", "placeSubscriptionOrder", mapOf<String, Any?>(
            "productId" to mapOf<String, Any?>(
              "kind" to "Variable",
              "variableName" to "productId")), true, null)
          )

      operator fun invoke(reader: ResponseReader): Data = reader.run {
        val placeSubscriptionOrder = readObject<PlaceSubscriptionOrder>(RESPONSE_FIELDS[0]) { reader ->
          PlaceSubscriptionOrder(reader)
        }
        Data(
          placeSubscriptionOrder = placeSubscriptionOrder
        )
      }

      /**
       * Standalone mapper that behaves like responseFieldMapper() but needs no operation instance.
       */
      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
        Data(it)
      }
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "804bd2423f5d0ae3749d6ff07e43fedced8203825ca008152e4ca783a7612efc"

    /**
     * Minified once, when the companion initialises. The text must keep subscriptionOrderFragment,
     * orderLinesFields and orderDiscountFragment, because the Order branch spreads the first and
     * that fragment spreads the other two.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          |mutation PlaceSubscriptionOrder(${'$'}productId: ID!) {
          |  placeSubscriptionOrder(productId: ${'$'}productId) {
          |    __typename
          |    ... on Order {
          |      ...subscriptionOrderFragment
          |    }
          |    ... on SubscriptionOrderError {
          |      code
          |      message
          |    }
          |  }
          |}
          |fragment subscriptionOrderFragment on Order {
          |  __typename
          |  id
          |  token
          |  amount
          |  currency
          |  ...orderLinesFields
          |  ...orderDiscountFragment
          |}
          |fragment orderDiscountFragment on Order {
          |  __typename
          |  discount {
          |    __typename
          |    code
          |    type
          |    amount
          |    discountedCost
          |    partnerId
          |  }
          |}
          |fragment orderLinesFields on Order {
          |  __typename
          |  orderLines {
          |    __typename
          |    totalAmount
          |    orderLineTitle
          |  }
          |}
          """.trimMargin()
        )

    /**
     * The name reported for this operation; it matches the name after mutation in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "PlaceSubscriptionOrder"
    }
  }
}
