package no.talrebex.bysykkel

import e.a.a.h.m
import e.a.a.h.n
import e.a.a.h.o
import e.a.a.h.t
import e.a.a.h.v.h_2
import e.a.a.h.v.k_2
import e.a.a.h.v.p

import j.i_2

import no.talrebex.bysykkel.fragment.UserFields

/**
 * Mutation with no variables: the document declares no arguments, so every instance sends the same
 * request.
 */
class RequestUserDeletionMutation : m<RequestUserDeletionMutation.Data, RequestUserDeletionMutation.Data, n.c_2> {
  override fun a(): o = OPERATION_NAME

  override fun b(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: t
  ): i_2 = h_2.a(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)

  override fun c(): String = OPERATION_ID

  override fun e(): String = QUERY_DOCUMENT

  /**
   * Data is returned unchanged, which is why the raw and wrapped type parameters are both Data.
   */
  override fun f(data: Data?): Data? = data

  override fun g(): n.c_2 = n.b_5

  override fun d(): e.a.a.h.v.m<Data> = e.a.a.h.v.m { responseReader: e.a.a.h.v.o ->
    Data(responseReader)
  }

  class RequestUserDeletion(
    val __typename: String,
    val fragments: Fragments
  ) {
    /**
     * Writes the typename first, then the fragment fields into the same writer, matching the order
     * in which invoke reads them.
     */
    fun marshaller(): e.a.a.h.v.n = e.a.a.h.v.n { writer: p ->
      writer.f(RESPONSE_FIELDS[0], __typename)
      fragments.marshaller().a(writer)
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true

      if (other !is RequestUserDeletion) return false
      val first = other
      return (__typename == first.__typename) && (fragments == first.fragments)
    }

    override fun hashCode(): Int {
      // Combines both fields that equals compares, so equal objects always hash alike.
      return ((__typename.hashCode()) * 31) + fragments.hashCode()
    }

    override fun toString(): String = "RequestUserDeletion(__typename=$__typename, fragments=$fragments)"

    companion object Companion {
      private val RESPONSE_FIELDS: Array<e.a.a.h.r> = arrayOf(
        e.a.a.h.r.a.i("__typename", "__typename", null, false, null),
        e.a.a.h.r.a.i("__typename", "__typename", null, false, null)
      )

      // The fragments are read from the same object as the typename
      operator fun invoke(reader: e.a.a.h.v.o): RequestUserDeletion = RequestUserDeletion(
        reader.j(RESPONSE_FIELDS[0])!!, Fragments(reader))

    }

    class Fragments(
      val userFields: UserFields
    ) {
      /**
       * The fragment is written inline into the enclosing object rather than under a field key.
       */
      fun marshaller(): e.a.a.h.v.n = e.a.a.h.v.n { writer: p ->
        writer.g(userFields.marshaller())
      }

      override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is Fragments) return false
        val first = other
        return (userFields == first.userFields)
      }

      override fun hashCode(): Int {
        return userFields.hashCode()
      }

      override fun toString(): String = "Fragments(userFields=$userFields)"

      companion object Companion {
        private val RESPONSE_FIELDS: Array<e.a.a.h.r> = arrayOf(
          e.a.a.h.r.a.e("__typename", "__typename", null)
        )

        /**
         * The fragment is parsed from the same reader; the !! throws NullPointerException if no
         * UserFields comes back.
         */
        operator fun invoke(reader: e.a.a.h.v.o): Fragments = Fragments(
          reader.b(RESPONSE_FIELDS[0]) { reader ->
            UserFields(reader)
          }!!)

      }
    }
  }

  /**
   * requestUserDeletion is non-nullable, so a response without it cannot produce a Data.
   */
  class Data(
    val requestUserDeletion: RequestUserDeletion
  ) : n.b_2 {
    override fun a(): e.a.a.h.v.n = e.a.a.h.v.n { writer: p ->
      writer.c(RESPONSE_FIELDS[0], (requestUserDeletion.marshaller()))
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true

      if (other !is Data) return false
      val first = other
      return (requestUserDeletion == first.requestUserDeletion)
    }

    override fun hashCode(): Int {
      return requestUserDeletion.hashCode()
    }

    override fun toString(): String = "Data(requestUserDeletion=$requestUserDeletion)"

    companion object Companion {
      private val RESPONSE_FIELDS: Array<e.a.a.h.r> = arrayOf(
        e.a.a.h.r.a.h("requestUserDeletion", "requestUserDeletion", null, false,
            null)
      )

      /**
       * The !! throws NullPointerException when the response has a null requestUserDeletion,
       * instead of yielding a partial Data.
       */
      operator fun invoke(reader: e.a.a.h.v.o): Data = Data(
        reader.d(RESPONSE_FIELDS[0]) { reader ->
          RequestUserDeletion(reader)
          }!!)

    }
  }

  companion object {
    private const val OPERATION_ID: String =
        "3520a3ff1dbd32be719c4185c208e4f021f8b2a2551d1e5fa06a7d0ffa48ef49"

    /**
     * The document must contain every fragment reachable from userFields (productRenewalFields,
     * subscriptionFields, productFieldsPM, productFields, partnerFields). Dropping one would leave
     * a spread with no definition, and the server would reject the document.
     */
    private val QUERY_DOCUMENT: String = k_2.a(
        "mutation RequestUserDeletion {\n  requestUserDeletion {\n    __typename\n    ...userFields\n  }\n}\nfragment userFields on User {\n  __typename\n  id\n  name\n  email\n  gender\n  birthYear\n  phoneNumber\n  email\n  postalCode\n  superpowers\n  agreedToTerms\n  requiresAddingPaymentCard\n  penaltyStatus\n  penaltyCount\n  remainingGiveaways {\n    __typename\n    id\n  }\n  isObosMember\n  currentSubscription {\n    __typename\n    ...subscriptionFields\n  }\n  paymentMethod {\n    __typename\n    ... on Card {\n      displayBrand\n      last4\n      expiresAt\n      expired\n      removable\n    }\n  }\n  agreedToReceiveEmail\n  agreedToReceiveExternalPromotions\n  agreedToSendDataToThirdParties\n  ...productRenewalFields\n  partnerAccounts {\n    __typename\n    ... on MilanATMCard {\n      partnerId\n      identificationNumber\n      serialNumber\n      isValid\n      UUID\n    }\n  }\n  hasUnpaidOrders\n  hasUnpaidInvoices\n  hasMissingVehicle\n  enabledPushNotifications\n  deletionRequest {\n    __typename\n    requestedAt\n    requestedBy\n  }\n}\nfragment productRenewalFields on User {\n  __typename\n  productRenewals {\n    __typename\n    ... on ProductRenewalPending {\n      product {\n        __typename\n        ...productFields\n      }\n    }\n    ... on ProductRenewalScheduled {\n      product {\n        __typename\n        ...productFields\n      }\n      scheduledAt\n    }\n    ... on ProductRenewalFailed {\n      product {\n        __typename\n        ...productFields\n      }\n    }\n  }\n}\nfragment subscriptionFields on ProductSubscription {\n  __typename\n  id\n  systemId\n  state\n  validFrom\n  validTo\n  product {\n    __typename\n    ...productFieldsPM\n  }\n}\nfragment productFieldsPM on Product {\n  __typename\n  id\n  name\n  descriptionText\n  price\n  validFrom\n  validTo\n  durationMethod\n  durationMins\n  purchasable\n  renewOptMethod\n  connectionPriceMatrixes {\n    __typename\n    priceMatrix {\n      __typename\n      matrix {\n        __typename\n        type\n        price\n        quantity\n        minutes\n      }\n      lastStepInfinite\n    }\n    vehicleCategory\n  }\n  partners {\n    __typename\n    ...partnerFields\n  }\n}\nfragment partnerFields on Partner {\n  __typename\n  id\n  name\n}\nfragment productFields on Product {\n  __typename\n  id\n  name\n  descriptionText\n  price\n  validFrom\n  validTo\n  durationMethod\n  durationMins\n  purchasable\n  renewOptMethod\n  partners {\n    __typename\n    ...partnerFields\n  }\n}")

    /**
     * The name here must match the operation name in QUERY_DOCUMENT.
     */
    private val OPERATION_NAME: o = object : o {
      override fun a(): String = "RequestUserDeletion"
    }
  }
}
