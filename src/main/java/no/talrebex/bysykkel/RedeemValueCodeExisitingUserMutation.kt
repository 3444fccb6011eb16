/*
 * Defines a GraphQL mutation that redeems a value code for a user, given a system ID, the code and
 * a consent object, and decodes the server's reply into typed Kotlin objects. The three
 * constructor values become request variables through the variables object, which both lists them
 * in a map and writes them through the library's input marshaller. Requests are composed from the
 * minified QUERY_DOCUMENT. Replies are parsed by the library parser, which uses
 * responseFieldMapper to build Data, then RedeemValueCodeExisitingUser, User and Fragments in
 * turn, each reading its fields through its own RESPONSE_FIELDS array. Each type's marshaller
 * writes the same fields back out in the same order.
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
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import java.io.IOException
import okio.Buffer
import okio.BufferedSource
import okio.ByteString
import no.talrebex.bysykkel.type.CustomType
import no.talrebex.bysykkel.type.SignupConsent2
import no.talrebex.bysykkel.fragment.UserFields

/**
 * Being a data class, two instances with equal systemID, valueCode and signupConsent compare
 * equal.
 */
data class RedeemValueCodeExisitingUserMutation(
  val systemID: String,
  val valueCode: String,
  val signupConsent: SignupConsent2
) : Mutation<RedeemValueCodeExisitingUserMutation.Data, RedeemValueCodeExisitingUserMutation.Data,
    Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // Returns a fresh map on each call, keyed by the same names as the $ variables declared in
    // QUERY_DOCUMENT.
    override fun valueMap(): Map<String, Any> {
      val mutableMap = mutableMapOf<String, Any>()
      mutableMap["systemID"] = systemID
      mutableMap["valueCode"] = valueCode
      mutableMap["signupConsent"] = signupConsent
      return mutableMap
    }

    // systemID goes through writeCustom with CustomType.ID, so the scalar adapters passed to
    // composeRequestBody decide its JSON form, while signupConsent is written as a nested object
    // by its own marshaller.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
      writer.writeCustom("systemID", CustomType.ID, systemID)
      writer.writeString("valueCode", valueCode)
      writer.writeObject("signupConsent", signupConsent.marshaller())
    }
  }

  override fun variables(): Operation.Variables = variables

  /**
   * Fixed identifier the library can send with or instead of the document text when automatic
   * persisted queries are enabled.
   */
  override fun operationId(): String =
      "868880641604434efdc9a2ff479d1c9d765763ee7070d5ae6e6f0a4b236c47d2"

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * The mutation's data type and its wrapped type are both Data, so no conversion is needed.
   */
  override fun wrapData(data: Data?): Data? = data

  /**
   * Called by the response parser with a reader positioned on the "data" object.
   */
  override fun responseFieldMapper(): com.apollographql.apollo.api.internal.ResponseFieldMapper<Data> = com.apollographql.apollo.api.internal.ResponseFieldMapper { Data.invoke(it) }

  /**
   * Forwards both flags unchanged; with withQueryDocument false the body relies on the server
   * knowing operationId.
   */
  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString = OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)

  /**
   * Reads the JSON reply from source, building Data through responseFieldMapper.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
    SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Wraps the bytes in an okio Buffer so parsing goes through the BufferedSource overload.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
    parse(Buffer().write(byteString), scalarTypeAdapters)

  /**
   * Uses the default adapters, so CustomType.ID values are handled without any registered custom
   * adapter.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * Passes autoPersistQueries false and withQueryDocument true, so the body always carries the
   * full document text.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
    OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

  override fun composeRequestBody(): ByteString =
    OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT)

  override fun name(): OperationName = OPERATION_NAME

  /**
   * Root of the decoded reply, holding the single top-level field of the mutation.
   */
  data class Data(
    val redeemValueCodeExisitingUser: RedeemValueCodeExisitingUser
  ) : Operation.Data {
    override fun marshaller(): com.apollographql.apollo.api.internal.ResponseFieldMarshaller = com.apollographql.apollo.api.internal.ResponseFieldMarshaller { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], redeemValueCodeExisitingUser.marshaller())
    }

    companion object {
      /**
       * The arguments map ties each server argument to a request variable, for example the
       * server's systemId to the variable systemID, mirroring the call in QUERY_DOCUMENT; false
       * marks the field as non-optional.
       */
      val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.Companion.forObject(
              "redeemValueCodeExisitingUser",
              "redeemValueCodeExisitingUser", mapOf(
              "systemId" to mapOf(
                  "kind" to "Variable",
                  "variableName" to "systemID"),
              "valueCode" to mapOf(
                  "kind" to "Variable",
                  "variableName" to "valueCode"),
              "signupConsent" to mapOf(
                  "kind" to "Variable",
                  "variableName" to "signupConsent")),
              false, null)
      )

      /**
       * The !! makes decoding throw a NullPointerException when the server returns null for the
       * field, such as when the mutation fails and only errors are sent.
       */
      operator fun invoke(reader: com.apollographql.apollo.api.internal.ResponseReader) = Data(reader.readObject(RESPONSE_FIELDS[0]) {
        RedeemValueCodeExisitingUser.invoke(
            it)
      }!!)
    }
  }

  data class RedeemValueCodeExisitingUser(
    val __typename: String,
    val user: User
  ) {
    /**
     * Writes the fields in RESPONSE_FIELDS order: the type name at index 0, then the nested user
     * at index 1.
     */
    fun marshaller(): com.apollographql.apollo.api.internal.ResponseFieldMarshaller = com.apollographql.apollo.api.internal.ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeObject(RESPONSE_FIELDS[1], user.marshaller())
    }

    companion object {
      val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.Companion.forString("__typename", "__typename", null, false, null),
          ResponseField.Companion.forObject("user", "user", null, false, null)
      )

      /**
       * Both fields are required; a missing __typename or user throws at the !! instead of
       * yielding a partial object.
       */
      operator fun invoke(reader: com.apollographql.apollo.api.internal.ResponseReader) = RedeemValueCodeExisitingUser(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          user = reader.readObject(RESPONSE_FIELDS[1]) { reader2 -> User.invoke(reader2) }!!
      )
    }
  }

  /**
   * The reply's user, whose fields come from the userFields fragment held in fragments.
   */
  data class User(
    val __typename: String,
    val fragments: Fragments
  ) {
    /**
     * The fragment's fields are written to the same writer right after __typename, so they come
     * out flat inside the user object and not nested under a key.
     */
    fun marshaller(): com.apollographql.apollo.api.internal.ResponseFieldMarshaller = com.apollographql.apollo.api.internal.ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      fragments.marshaller().marshal(writer)
    }

    companion object {
      val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.Companion.forString("__typename", "__typename", null, false, null),
          ResponseField.Companion.forString("__typename", "__typename", null, false, null)
      )

      /**
       * Fragments.invoke gets this same reader and not a nested one, because the fragment's fields
       * sit directly in the user object.
       */
      operator fun invoke(reader: com.apollographql.apollo.api.internal.ResponseReader) = User(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          fragments = Fragments.invoke(reader)
      )
    }
  }

  /**
   * Wraps the userFields fragment so User can read and write it as one unit.
   */
  data class Fragments(
    val userFields: UserFields
  ) {
    fun marshaller(): com.apollographql.apollo.api.internal.ResponseFieldMarshaller = com.apollographql.apollo.api.internal.ResponseFieldMarshaller { writer ->
      writer.writeFragment(userFields.marshaller())
    }

    companion object {
      /**
       * A single fragment entry keyed on __typename, which readFragment uses to read the fragment
       * from the current object.
       */
      val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.Companion.forFragment("__typename", "__typename", null)
      )

      /**
       * UserFields.invoke reads the fragment's fields from the reader passed in; a null result
       * throws at the !!.
       */
      operator fun invoke(reader: com.apollographql.apollo.api.internal.ResponseReader) = Fragments(
          userFields = reader.readFragment(RESPONSE_FIELDS[0]) { reader2 -> UserFields.invoke(reader2) }!!
      )
    }
  }

  companion object {
    /**
     * Built once when the class loads; trimMargin strips everything up to each '|', and ${'$'}
     * yields a literal dollar so Kotlin does not treat $systemID as a string template. The
     * document carries userFields and every fragment it spreads, directly or through other
     * fragments, because the server needs each referenced fragment's definition in the same
     * request.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
        """
        |mutation RedeemValueCodeExisitingUser(${'$'}systemID: ID!, ${'$'}valueCode: String!, ${'$'}signupConsent: SignupConsent!) {
        |  redeemValueCodeExisitingUser(systemId: ${'$'}systemID, valueCode: ${'$'}valueCode, signupConsent: ${'$'}signupConsent) {
        |    __typename
        |    user {
        |      __typename
        |      ...userFields
        |    }
        |  }
        |}
        |fragment userFields on User {
        |  __typename
        |  id
        |  name
        |  email
        |  gender
        |  birthYear
        |  phoneNumber
        |  email
        |  postalCode
        |  superpowers
        |  agreedToTerms
        |  requiresAddingPaymentCard
        |  penaltyStatus
        |  penaltyCount
        |  remainingGiveaways {
        |    __typename
        |    id
        |  }
        |  isObosMember
        |  currentSubscription {
        |    __typename
        |    ...subscriptionFields
        |  }
        |  paymentMethod {
        |    __typename
        |    ... on Card {
        |      displayBrand
        |      last4
        |      expiresAt
        |      expired
        |      removable
        |    }
        |  }
        |  agreedToReceiveEmail
        |  agreedToReceiveExternalPromotions
        |  agreedToSendDataToThirdParties
        |  ...productRenewalFields
        |  partnerAccounts {
        |    __typename
        |    ... on MilanATMCard {
        |      partnerId
        |      identificationNumber
        |      serialNumber
        |      isValid
        |      UUID
        |    }
        |  }
        |  hasUnpaidOrders
        |  hasUnpaidInvoices
        |  hasMissingVehicle
        |  enabledPushNotifications
        |  deletionRequest {
        |    __typename
        |    requestedAt
        |    requestedBy
        |  }
        |}
        |fragment productRenewalFields on User {
        |  __typename
        |  productRenewals {
        |    __typename
        |    ... on ProductRenewalPending {
        |      product {
        |        __typename
        |        ...productFields
        |      }
        |    }
        |    ... on ProductRenewalScheduled {
        |      product {
        |        __typename
        |        ...productFields
        |      }
        |      scheduledAt
        |    }
        |    ... on ProductRenewalFailed {
        |      product {
        |        __typename
        |        ...productFields
        |      }
        |    }
        |  }
        |}
        |fragment subscriptionFields on ProductSubscription {
        |  __typename
        |  id
        |  systemId
        |  state
        |  validFrom
        |  validTo
        |  product {
        |    __typename
        |    ...productFieldsPM
        |  }
        |}
        |fragment productFieldsPM on Product {
        |  __typename
        |  id
        |  name
        |  descriptionText
        |  price
        |  validFrom
        |  validTo
        |  durationMethod
        |  durationMins
        |  purchasable
        |  renewOptMethod
        |  connectionPriceMatrixes {
        |    __typename
        |    priceMatrix {
        |      __typename
        |      matrix {
        |        __typename
        |        type
        |        price
        |        quantity
        |        minutes
        |      }
        |      lastStepInfinite
        |    }
        |    vehicleCategory
        |  }
        |  partners {
        |    __typename
        |    ...partnerFields
        |  }
        |}
        |fragment partnerFields on Partner {
        |  __typename
        |  id
        |  name
        |}
        |fragment productFields on Product {
        |  __typename
        |  id
        |  name
        |  descriptionText
        |  price
        |  validFrom
        |  validTo
        |  durationMethod
        |  durationMins
        |  purchasable
        |  renewOptMethod
        |  partners {
        |    __typename
        |    ...partnerFields
        |  }
        |}
        """
            .trimMargin()
    )

    /**
     * Must match the name after "mutation" in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name() = "RedeemValueCodeExisitingUser"
    }
  }
}
