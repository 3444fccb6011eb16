package no.talrebex.bysykkel

import e.a.a.h.m
import e.a.a.h.n
import e.a.a.h.o
import e.a.a.h.r
import e.a.a.h.t
import e.a.a.h.v.f_2
import e.a.a.h.v.h_2
import e.a.a.h.v.k_2
import j.i_2
import no.talrebex.bysykkel.type.CustomType
import no.talrebex.bysykkel.type.SignupConsent2
import no.talrebex.bysykkel.z3.UserFields

/**
 * Equality and hashCode cover only the three constructor values; the variables object below is
 * outside the constructor and is left out.
 */
data class RedeemValueCodeExisitingUserMutation(
  val systemID: String,
  val valueCode: String,
  val signupConsent: SignupConsent2
) : m<RedeemValueCodeExisitingUserMutation.Data, RedeemValueCodeExisitingUserMutation.Data,
    n.c_2> {
  @Transient
  private val variables: n.c_2 = object : n.c_2 {
    // Keys must match the variable names declared in QUERY_DOCUMENT ("systemID", not the field
    // argument "systemId"), or the server will not bind them.
    override fun c(): Map<String, Any> {
      val mutableMap = mutableMapOf<String, Any>()
      mutableMap["systemID"] = systemID
      mutableMap["valueCode"] = valueCode
      mutableMap["signupConsent"] = signupConsent
      return mutableMap
    }

    // Writes the same three variables as the map above. systemID goes through CustomType.ID
    // because the document declares it as ID!, while signupConsent is written as signupConsent.a()
    // rather than the object itself.
    override fun b(): f_2 = f_2 { writer ->
      writer.b("systemID", CustomType.ID, systemID)
      writer.f("valueCode", valueCode)
      writer.c("signupConsent", signupConsent.a())
    }
  }

  override fun g(): n.c_2 = variables

  override fun c(): String =
      "868880641604434efdc9a2ff479d1c9d765763ee7070d5ae6e6f0a4b236c47d2"

  override fun e(): String = QUERY_DOCUMENT

  /**
   * The parsed Data is passed through unchanged, since both type parameters are Data.
   */
  override fun f(data: Data?): Data? = data

  override fun d(): e.a.a.h.v.m<Data> = e.a.a.h.v.m { Data.invoke(it) }

  override fun b(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: t
  ): i_2 = h_2.a(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)

  override fun a(): o = OPERATION_NAME

  data class Data(
    val redeemValueCodeExisitingUser: RedeemValueCodeExisitingUser
  ) : n.b_2 {
    override fun a(): e.a.a.h.v.n = e.a.a.h.v.n { writer ->
      writer.c(RESPONSE_FIELDS[0], redeemValueCodeExisitingUser.marshaller())
    }

    companion object {
      /**
       * The argument key "systemId" differs in case from the variable "systemID" it refers to.
       * Both spellings mirror QUERY_DOCUMENT and must change together.
       */
      val RESPONSE_FIELDS: Array<r> = arrayOf(
          r.a.h(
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
       * A null redeemValueCodeExisitingUser in the response throws NullPointerException here
       * instead of producing a Data.
       */
      operator fun invoke(reader: e.a.a.h.v.o) = Data(reader.d(RESPONSE_FIELDS[0]) {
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
     * Fields are written by index into RESPONSE_FIELDS, so reordering that array changes which
     * field gets which value.
     */
    fun marshaller(): e.a.a.h.v.n = e.a.a.h.v.n { writer ->
      writer.f(RESPONSE_FIELDS[0], __typename)
      writer.c(RESPONSE_FIELDS[1], user.marshaller())
    }

    companion object {
      val RESPONSE_FIELDS: Array<r> = arrayOf(
          r.a.i("__typename", "__typename", null, false, null),
          r.a.h("user", "user", null, false, null)
      )

      operator fun invoke(reader: e.a.a.h.v.o) = RedeemValueCodeExisitingUser(
          __typename = reader.j(RESPONSE_FIELDS[0])!!,
          user = reader.d(RESPONSE_FIELDS[1]) { reader2 -> User.invoke(reader2) }!!
      )
    }
  }

  data class User(
    val __typename: String,
    val fragments: Fragments
  ) {
    fun marshaller(): e.a.a.h.v.n = e.a.a.h.v.n { writer ->
      writer.f(RESPONSE_FIELDS[0], __typename)
      // Fragment fields are written into this same writer, so they sit flat on the user object
      // rather than nested under a key.
      fragments.marshaller().a(writer)
    }

    companion object {
      val RESPONSE_FIELDS: Array<r> = arrayOf(
          r.a.i("__typename", "__typename", null, false, null),
          r.a.i("__typename", "__typename", null, false, null)
      )

      /**
       * Fragments receives the same reader, so userFields is read from the user object's own
       * fields.
       */
      operator fun invoke(reader: e.a.a.h.v.o) = User(
          __typename = reader.j(RESPONSE_FIELDS[0])!!,
          fragments = Fragments.invoke(reader)
      )
    }
  }

  data class Fragments(
    val userFields: UserFields
  ) {
    fun marshaller(): e.a.a.h.v.n = e.a.a.h.v.n { writer ->
      writer.g(userFields.marshaller())
    }

    companion object {
      val RESPONSE_FIELDS: Array<r> = arrayOf(
          r.a.e("__typename", "__typename", null)
      )

      operator fun invoke(reader: e.a.a.h.v.o) = Fragments(
          userFields = reader.b(RESPONSE_FIELDS[0]) { reader2 -> UserFields.invoke(reader2) }!!
      )
    }
  }

  companion object {
    /**
     * Kotlin raw strings interpolate "$", so each "${'$'}" yields a literal dollar sign for the
     * GraphQL variable. trimMargin() then strips everything up to and including each leading "|".
     */
    val QUERY_DOCUMENT: String = k_2.a(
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

    val OPERATION_NAME: o = object : o {
      // Matches the operation name after "mutation" in QUERY_DOCUMENT; edit both together.
      override fun a() = "RedeemValueCodeExisitingUser"
    }
  }
}
