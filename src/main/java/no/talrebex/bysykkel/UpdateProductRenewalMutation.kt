/*
 * Describes for the Apollo client a GraphQL mutation that sets whether a product renews, sending
 * productId and renewProduct and reading back a result whose shape depends on its __typename. A
 * User result fills AsUser with the full userFields selection. An UpdateProductRenewalError result
 * fills AsUpdateProductRenewalError with a code and a message. AsUpdateProductRenewalError also
 * implements Error, so other code reads the code and message through b() and c(). Requests come
 * from composeRequestBody. Responses go through the parse overloads into Data,
 * UpdateProductRenewal and then the branch whose type matches.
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

import no.talrebex.bysykkel.fragment.UserFields
import no.talrebex.bysykkel.type.CustomType
import no.talrebex.bysykkel.type.ProductRenewalErrorCode

import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * Turns automatic renewal of a product on or off. The result is the updated user, whose
 * productRenewals list the renewals, or an UpdateProductRenewalError.
 */
@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter", "PropertyName",
    "RemoveRedundantQualifierName")
data class UpdateProductRenewalMutation(
  val productId: String,
  val renewProduct: Boolean
) : Mutation<UpdateProductRenewalMutation.Data, UpdateProductRenewalMutation.Data, Operation.Variables> {
  /**
   * Both variables are non-null here and required in the query text, so valueMap and marshaller
   * always write both.
   */
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      this["productId"] = this@UpdateProductRenewalMutation.productId
      this["renewProduct"] = this@UpdateProductRenewalMutation.renewProduct
    }

    // productId goes out as the custom scalar ID and renewProduct as a plain Boolean, matching ID!
    // and Boolean! in QUERY_DOCUMENT.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeCustom("productId", CustomType.ID, this@UpdateProductRenewalMutation.productId)
      writer.writeBoolean("renewProduct", this@UpdateProductRenewalMutation.renewProduct)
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

  /**
   * Wraps the bytes in an Okio Buffer and parses them as a source.
   */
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

  /**
   * Lets the caller pick the persisted-query mode; without the query document, only OPERATION_ID
   * identifies the mutation.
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
   * At most one of asUser and asUpdateProductRenewalError is set, chosen by __typename, and both
   * stay null for any other type the server returns.
   */
  data class UpdateProductRenewal(
    val __typename: String,
    val asUser: AsUser?,
    val asUpdateProductRenewalError: AsUpdateProductRenewalError?
  ) {
    // Writes __typename, then only the branch that is present, with its fields going into this
    // same object, as when they were read.
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@UpdateProductRenewal.__typename)
      this@UpdateProductRenewal.asUser?.marshaller()?.marshal(writer)
      this@UpdateProductRenewal.asUpdateProductRenewalError?.marshaller()?.marshal(writer)
    }

    companion object {
      /**
       * Entries 1 and 2 are fragments with type conditions, and the reader fills one only when
       * __typename equals its type name. For example, __typename "User" fills asUser and leaves
       * the error branch null.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forFragment("__typename", "__typename", listOf(
          ResponseField.Condition.typeCondition(arrayOf("User"))
        )),
        ResponseField.forFragment("__typename", "__typename", listOf(
          ResponseField.Condition.typeCondition(arrayOf("UpdateProductRenewalError"))
        ))
      )

      operator fun invoke(reader: ResponseReader): UpdateProductRenewal = reader.run {
        // __typename is required, so the !! throws when it is null, before either branch is tried.
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val asUser = readFragment<AsUser>(RESPONSE_FIELDS[1]) { reader ->
          AsUser(reader)
        }
        val asUpdateProductRenewalError = readFragment<AsUpdateProductRenewalError>(RESPONSE_FIELDS[2]) { reader ->
          AsUpdateProductRenewalError(reader)
        }
        UpdateProductRenewal(
          __typename = __typename,
          asUser = asUser,
          asUpdateProductRenewalError = asUpdateProductRenewalError
        )
      }
    }
  }

  /**
   * Holds the User branch: its __typename is read again from the same object, and Fragments holds
   * the userFields data.
   */
  data class AsUser(
    val __typename: String,
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@AsUser.__typename)
      this@AsUser.fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * Reads from the same JSON object as UpdateProductRenewal, and Fragments then reads it once
       * more as UserFields.
       */
      operator fun invoke(reader: ResponseReader): AsUser = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments(reader)
        AsUser(
          __typename = __typename,
          fragments = fragments
        )
      }
    }

    /**
     * userFragment holds the userFields fragment, under the name GraphQlApiClient reads.
     */
    data class Fragments(
      val userFragment: UserFields
    ) {
      /**
       * writeFragment puts the userFields fields into the enclosing object instead of under a key.
       */
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(this@Fragments.userFragment.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        /**
         * The entry has no type condition, since AsUser is built only for a User, and the !!
         * throws if the reader returns null.
         */
        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
          val userFragment = readFragment<UserFields>(RESPONSE_FIELDS[0]) { reader ->
            UserFields(reader)
          }!!
          Fragments(userFragment)
        }
      }
    }
  }

  /**
   * Holds the error branch, where all three fields are required.
   */
  data class AsUpdateProductRenewalError(
    val __typename: String,
    val errorCode: ProductRenewalErrorCode,
    val message: String
  ) : Error {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@AsUpdateProductRenewalError.__typename)
      // The enum goes back out as its rawValue string, the form it had in the JSON.
      writer.writeString(RESPONSE_FIELDS[1], this@AsUpdateProductRenewalError.errorCode.rawValue)
      writer.writeString(RESPONSE_FIELDS[2], this@AsUpdateProductRenewalError.message)
    }

    /**
     * b() and c() only forward errorCode and message, so the Error view and the fields never
     * differ.
     */
    override fun b(): ProductRenewalErrorCode = errorCode

    override fun c(): String = message

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forEnum("errorCode", "errorCode", null, false, null),
        ResponseField.forString("message", "message", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): AsUpdateProductRenewalError = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // The code is read as a string and mapped by ProductRenewalErrorCode.safeValueOf, so the
        // enum decides what an unknown code becomes; the string itself must not be null.
        val errorCode = readString(RESPONSE_FIELDS[1])!!.let { ProductRenewalErrorCode.safeValueOf(it) }
        val message = readString(RESPONSE_FIELDS[2])!!
        AsUpdateProductRenewalError(
          __typename = __typename,
          errorCode = errorCode,
          message = message
        )
      }
    }
  }

  /**
   * updateProductRenewal is nullable, so a null result gives Data(null) here, not an exception.
   */
  data class Data(
    val updateProductRenewal: UpdateProductRenewal?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], this@Data.updateProductRenewal?.marshaller())
    }

    companion object {
      /**
       * Both arguments point at the operation variables of the same names, which valueMap and the
       * query text also use.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("updateProductRenewal", "updateProductRenewal", mapOf<String, Any>(
            "productId" to mapOf<String, Any>(
              "kind" to "Variable",
              "variableName" to "productId"),
            "renewProduct" to mapOf<String, Any>(
              "kind" to "Variable",
              "variableName" to "renewProduct")), true, null)
      )

      /**
       * A null object in the JSON gives Data(null) without building UpdateProductRenewal.
       */
      operator fun invoke(reader: ResponseReader): Data = reader.run {
        val updateProductRenewal = readObject<UpdateProductRenewal>(RESPONSE_FIELDS[0]) { reader ->
          UpdateProductRenewal(reader)
        }
        Data(
          updateProductRenewal = updateProductRenewal
        )
      }
    }
  }

  /**
   * An error result as model/UpdateProductRenewalServerError reads it: b() is the error code and c()
   * the message.
   */
  interface Error {
    fun b(): ProductRenewalErrorCode

    fun c(): String
  }

  companion object {
    /**
     * Sent in place of the mutation text only when composed with autoPersistQueries, so it stays
     * paired with QUERY_DOCUMENT.
     */
    const val OPERATION_ID: String = "8eb3c1d2a2c685511fbb8289f62ef86c86dd792a6b5753b98df5aa4e25e3bc54"

    /**
     * Every fragment reached from userFields is defined here, nested ones included:
     * productRenewalFields, subscriptionFields, productFieldsPM, productFields and partnerFields.
     * partnerFields is defined once, though both product fragments spread it.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
        "mutation UpdateProductRenewal(\$productId: ID!, \$renewProduct: Boolean!) {\n" +
        "  updateProductRenewal(productId: \$productId, renewProduct: \$renewProduct) {\n" +
        "    __typename\n" +
        "    ... on User {\n" +
        "      ...userFields\n" +
        "    }\n" +
        "    ... on UpdateProductRenewalError {\n" +
        "      errorCode\n" +
        "      message\n" +
        "    }\n" +
        "  }\n" +
        "}\n" +
        "fragment userFields on User {\n" +
        "  __typename\n" +
        "  id\n" +
        "  name\n" +
        "  email\n" +
        "  gender\n" +
        "  birthYear\n" +
        "  phoneNumber\n" +
        "  email\n" +
        "  postalCode\n" +
        "  superpowers\n" +
        "  agreedToTerms\n" +
        "  requiresAddingPaymentCard\n" +
        "  penaltyStatus\n" +
        "  penaltyCount\n" +
        "  remainingGiveaways {\n" +
        "    __typename\n" +
        "    id\n" +
        "  }\n" +
        "  isObosMember\n" +
        "  currentSubscription {\n" +
        "    __typename\n" +
        "    ...subscriptionFields\n" +
        "  }\n" +
        "  paymentMethod {\n" +
        "    __typename\n" +
        "    ... on Card {\n" +
        "      displayBrand\n" +
        "      last4\n" +
        "      expiresAt\n" +
        "      expired\n" +
        "      removable\n" +
        "    }\n" +
        "  }\n" +
        "  agreedToReceiveEmail\n" +
        "  agreedToReceiveExternalPromotions\n" +
        "  agreedToSendDataToThirdParties\n" +
        "  ...productRenewalFields\n" +
        "  partnerAccounts {\n" +
        "    __typename\n" +
        "    ... on MilanATMCard {\n" +
        "      partnerId\n" +
        "      identificationNumber\n" +
        "      serialNumber\n" +
        "      isValid\n" +
        "      UUID\n" +
        "    }\n" +
        "  }\n" +
        "  hasUnpaidOrders\n" +
        "  hasUnpaidInvoices\n" +
        "  hasMissingVehicle\n" +
        "  enabledPushNotifications\n" +
        "  deletionRequest {\n" +
        "    __typename\n" +
        "    requestedAt\n" +
        "    requestedBy\n" +
        "  }\n" +
        "}\n" +
        "fragment productRenewalFields on User {\n" +
        "  __typename\n" +
        "  productRenewals {\n" +
        "    __typename\n" +
        "    ... on ProductRenewalPending {\n" +
        "      product {\n" +
        "        __typename\n" +
        "        ...productFields\n" +
        "      }\n" +
        "    }\n" +
        "    ... on ProductRenewalScheduled {\n" +
        "      product {\n" +
        "        __typename\n" +
        "        ...productFields\n" +
        "      }\n" +
        "      scheduledAt\n" +
        "    }\n" +
        "    ... on ProductRenewalFailed {\n" +
        "      product {\n" +
        "        __typename\n" +
        "        ...productFields\n" +
        "      }\n" +
        "    }\n" +
        "  }\n" +
        "}\n" +
        "fragment subscriptionFields on ProductSubscription {\n" +
        "  __typename\n" +
        "  id\n" +
        "  systemId\n" +
        "  state\n" +
        "  validFrom\n" +
        "  validTo\n" +
        "  product {\n" +
        "    __typename\n" +
        "    ...productFieldsPM\n" +
        "  }\n" +
        "}\n" +
        "fragment productFieldsPM on Product {\n" +
        "  __typename\n" +
        "  id\n" +
        "  name\n" +
        "  descriptionText\n" +
        "  price\n" +
        "  validFrom\n" +
        "  validTo\n" +
        "  durationMethod\n" +
        "  durationMins\n" +
        "  purchasable\n" +
        "  renewOptMethod\n" +
        "  connectionPriceMatrixes {\n" +
        "    __typename\n" +
        "    priceMatrix {\n" +
        "      __typename\n" +
        "      matrix {\n" +
        "        __typename\n" +
        "        type\n" +
        "        price\n" +
        "        quantity\n" +
        "        minutes\n" +
        "      }\n" +
        "      lastStepInfinite\n" +
        "    }\n" +
        "    vehicleCategory\n" +
        "  }\n" +
        "  partners {\n" +
        "    __typename\n" +
        "    ...partnerFields\n" +
        "  }\n" +
        "}\n" +
        "fragment partnerFields on Partner {\n" +
        "  __typename\n" +
        "  id\n" +
        "  name\n" +
        "}\n" +
        "fragment productFields on Product {\n" +
        "  __typename\n" +
        "  id\n" +
        "  name\n" +
        "  descriptionText\n" +
        "  price\n" +
        "  validFrom\n" +
        "  validTo\n" +
        "  durationMethod\n" +
        "  durationMins\n" +
        "  purchasable\n" +
        "  renewOptMethod\n" +
        "  partners {\n" +
        "    __typename\n" +
        "    ...partnerFields\n" +
        "  }\n" +
        "}"
    )

    /**
     * Matches the operation name UpdateProductRenewal in the query text.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "UpdateProductRenewal"
    }
  }
}
