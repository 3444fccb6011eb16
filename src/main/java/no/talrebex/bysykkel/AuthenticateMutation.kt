/*
 * Builds and decodes the GraphQL Authenticate mutation for the Apollo client. The constructor's
 * input becomes the only variable. The composeRequestBody overloads turn the operation into a
 * request body, and the parse overloads feed the reply through SimpleOperationResponseParser into
 * Data. Decoding runs top-down through the companion invoke readers: Data, then Authenticate, then
 * one of two type-conditioned branches, and on success User with its userFields fragment. Each
 * nested class also has a marshaller that writes its values back in the same field order they were
 * read, while QUERY_DOCUMENT, OPERATION_ID and OPERATION_NAME are fixed companion values shared by
 * all instances.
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

import no.talrebex.bysykkel.fragment.UserFields
import no.talrebex.bysykkel.type.AuthenticationInput
import no.talrebex.bysykkel.type.PhoneVerificationErrorCode

/**
 * Logs in with the SMS code of a phone verification. Success carries the user and the API
 * token; a wrong or expired code comes back as a PhoneVerificationError.
 */
@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter", "PropertyName",
    "RemoveRedundantQualifierName")
/**
 * Equality and hashCode come from input alone, because a data class only uses its constructor
 * properties, so two instances with equal input also yield equal variables.
 */
data class AuthenticateMutation(
  val input: AuthenticationInput
) : Mutation<AuthenticateMutation.Data, AuthenticateMutation.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      this["input"] = this@AuthenticateMutation.input
    }

    // The key "input" must match the $input variable declared in QUERY_DOCUMENT, or the server
    // gets no value for the required AuthenticationInput! argument.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeObject("input", this@AuthenticateMutation.input.marshaller())
    }
  }

  /**
   * Returns the fixed id string from the companion; the request body composer uses the operation
   * id when auto-persisted queries are asked for.
   */
  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * Data is both the parsed and the wrapped type, so nothing is converted and a null passes
   * straight through.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  /**
   * Same mapper as Data.Mapper(): it reads the root of the reply with Data.invoke.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  /**
   * Every parse overload ends here. The shared parser reads the JSON reply and builds Data from
   * its data part through responseFieldMapper().
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Wraps the bytes in a fresh okio Buffer so they take the BufferedSource path above.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = parse(Buffer().write(byteString), scalarTypeAdapters)

  /**
   * The overloads without adapters use DEFAULT, which carries no custom scalar adapters.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, DEFAULT)

  /**
   * Both short overloads send the full query document and never ask for persisted queries. The
   * three-argument form below lets the caller choose either.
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
   * The logged-in user from a successful reply: its __typename plus the userFields fragment
   * fields, which sit flat in the same JSON object.
   */
  data class User(
    val __typename: String,
    val fragments: Fragments
  ) {
    // Writes __typename first and then lets the fragment write its fields into the same object,
    // mirroring the order in which invoke reads them.
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@User.__typename)
      this@User.fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): User = reader.run {
        // The `!!` makes a missing __typename throw during parsing instead of building a User.
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // The fragment reads from this same reader rather than from a child object, because its
        // fields sit beside __typename.
        val fragments = Fragments(reader)
        User(
          __typename = __typename,
          fragments = fragments
        )
      }
    }

    // Holds the parsed userFields fragment; UserFields does the field-by-field reading and
    // writing.
    data class Fragments(
      val userFragment: UserFields
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(this@Fragments.userFragment.marshaller())
      }

      companion object {
        /**
         * A fragment field with no type condition, so the reader applies it whatever the
         * __typename is.
         */
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
            )

        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
          // The `!!` turns an absent fragment into a thrown exception, so every User carries the
          // full userFields data.
          val userFragment = readFragment<UserFields>(RESPONSE_FIELDS[0]) { reader ->
            UserFields(reader)
          }!!
          Fragments(
            userFragment = userFragment
          )
        }
      }
    }
  }

  /**
   * Success branch of the result. The user object and the token are both required, and a null in
   * any of the three fields throws while reading.
   */
  data class AsAuthenticationSuccess(
    val __typename: String,
    val user: User,
    val token: String
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@AsAuthenticationSuccess.__typename)
      writer.writeObject(RESPONSE_FIELDS[1], this@AsAuthenticationSuccess.user.marshaller())
      writer.writeString(RESPONSE_FIELDS[2], this@AsAuthenticationSuccess.token)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forObject("user", "user", null, false, null),
          ResponseField.forString("token", "token", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): AsAuthenticationSuccess = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // user is a nested JSON object, read through its own reader by User.invoke.
        val user = readObject<User>(RESPONSE_FIELDS[1]) { reader ->
          User(reader)
        }!!
        val token = readString(RESPONSE_FIELDS[2])!!
        AsAuthenticationSuccess(
          __typename = __typename,
          user = user,
          token = token
        )
      }
    }
  }

  /**
   * Error branch of the result. errorCode arrives as a string and is mapped to the enum by
   * safeValueOf; the marshaller writes it back through rawValue.
   */
  data class AsPhoneVerificationError(
    val __typename: String,
    val errorCode: PhoneVerificationErrorCode
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@AsPhoneVerificationError.__typename)
      writer.writeString(RESPONSE_FIELDS[1], this@AsPhoneVerificationError.errorCode.rawValue)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forEnum("errorCode", "errorCode", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): AsPhoneVerificationError = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val errorCode = PhoneVerificationErrorCode.safeValueOf(readString(RESPONSE_FIELDS[1])!!)
        AsPhoneVerificationError(
          __typename = __typename,
          errorCode = errorCode
        )
      }
    }
  }

  /**
   * The result of the mutation, where __typename picks the branch. With "AuthenticationSuccess",
   * only asAuthenticationSuccess is set. With "PhoneVerificationError", only
   * asPhoneVerificationError is set. With any other type name both stay null, so callers must
   * check both.
   */
  data class Authenticate(
    val __typename: String,
    val asAuthenticationSuccess: AsAuthenticationSuccess?,
    val asPhoneVerificationError: AsPhoneVerificationError?
  ) {
    /**
     * A null branch contributes no fields, so only the branch that was read adds fields after
     * __typename.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Authenticate.__typename)
      writer.writeFragment(this@Authenticate.asAuthenticationSuccess?.marshaller())
      writer.writeFragment(this@Authenticate.asPhoneVerificationError?.marshaller())
    }

    companion object {
      /**
       * Entries 1 and 2 differ only in their type condition. The reader uses that condition to
       * decide whether to run each readFragment block in invoke.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forFragment("__typename", "__typename", listOf(
            ResponseField.Condition.typeCondition(arrayOf("AuthenticationSuccess"))
          )),
          ResponseField.forFragment("__typename", "__typename", listOf(
            ResponseField.Condition.typeCondition(arrayOf("PhoneVerificationError"))
          ))
          )

      operator fun invoke(reader: ResponseReader): Authenticate = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // No `!!` here: a non-matching branch is expected to come back null.
        val asAuthenticationSuccess = readFragment<AsAuthenticationSuccess>(RESPONSE_FIELDS[1]) { reader ->
          AsAuthenticationSuccess(reader)
        }
        val asPhoneVerificationError = readFragment<AsPhoneVerificationError>(RESPONSE_FIELDS[2]) { reader ->
          AsPhoneVerificationError(reader)
        }
        Authenticate(
          __typename = __typename,
          asAuthenticationSuccess = asAuthenticationSuccess,
          asPhoneVerificationError = asPhoneVerificationError
        )
      }
    }
  }

  /**
   * Root of the reply. The authenticate field is required, so a null or missing authenticate
   * throws in invoke instead of yielding Data.
   */
  data class Data(
    val authenticate: Authenticate
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], this@Data.authenticate.marshaller())
    }

    companion object {
      /**
       * The argument map records that the field's input argument is taken from the operation
       * variable named input, the same name that variables() supplies.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forObject("authenticate", "authenticate", mapOf<String, Any?>(
            "input" to mapOf<String, Any?>(
              "kind" to "Variable",
              "variableName" to "input")), false, null)
          )

      operator fun invoke(reader: ResponseReader): Data = reader.run {
        val authenticate = readObject<Authenticate>(RESPONSE_FIELDS[0]) { reader ->
          Authenticate(reader)
        }!!
        Data(
          authenticate = authenticate
        )
      }

      /**
       * Same as responseFieldMapper(), but callable without an operation instance.
       */
      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
        Data(it)
      }
    }
  }

  companion object {
    /**
     * Fixed id string for this operation, returned by operationId().
     */
    const val OPERATION_ID: String =
        "f1641b2a5db174693de1eeafc552b813876413dd93790c2e7afeb4e300a7b30a"

    /**
     * In the raw string, trimMargin strips everything up to each leading |, and `${'$'}` produces
     * a literal dollar sign so $input is not read as a Kotlin template. minify then compacts the
     * whitespace. The document defines every fragment reached from userFields
     * (productRenewalFields, subscriptionFields, productFields, productFieldsPM and
     * partnerFields), since GraphQL needs each spread fragment defined in the same document.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          |mutation Authenticate(${'$'}input: AuthenticationInput!) {
          |  authenticate(input: ${'$'}input) {
          |    __typename
          |    ... on AuthenticationSuccess {
          |      user {
          |        __typename
          |        ...userFields
          |      }
          |      token
          |    }
          |    ... on PhoneVerificationError {
          |      errorCode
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
          """.trimMargin()
        )

    /**
     * The name returned here must equal the mutation name in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "Authenticate"
    }
  }
}
