/*
 * Defines a GraphQL mutation named RequestUserDeletion that takes no variables and whose response
 * holds one requestUserDeletion object made of a __typename and the userFields fragment. Request
 * bodies come from OperationRequestBodyComposer, which reads this operation's name, id and
 * minified query document. Every parse overload ends in SimpleOperationResponseParser. That parser
 * calls responseFieldMapper, which builds Data, then RequestUserDeletion, then Fragments, then
 * UserFields from the same reader chain. The marshaller methods walk the same nesting in reverse,
 * writing each level back through a ResponseWriter.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseWriter
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser

import java.io.IOException
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

import no.talrebex.bysykkel.fragment.UserFields

class RequestUserDeletionMutation : Mutation<RequestUserDeletionMutation.Data, RequestUserDeletionMutation.Data, Operation.Variables> {
  /**
   * Returns the shared companion object, so every instance reports the same name,
   * "RequestUserDeletion".
   */
  override fun name(): OperationName = OPERATION_NAME

  /**
   * This overload passes the caller's autoPersistQueries and withQueryDocument flags through
   * unchanged; the shorter overloads below fix them.
   */
  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString = OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)

  /**
   * The other three parse overloads all funnel into this one, so changes to response handling
   * belong here.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
    SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Copies the bytes into a fresh okio Buffer, which is a BufferedSource, and hands it to the
   * overload above.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
    parse(Buffer().write(byteString), scalarTypeAdapters)

  /**
   * Uses ScalarTypeAdapters.DEFAULT when the caller supplies no custom scalar adapters.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * Fixes autoPersistQueries to false and withQueryDocument to true, so the body includes
   * QUERY_DOCUMENT.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
    OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

  override fun composeRequestBody(): ByteString =
    OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT)

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * The operation's data type and its wrapped type are the same class, so the argument is returned
   * as is, null included.
   */
  override fun wrapData(data: Data?): Data? = data

  /**
   * The mutation declares no variables, so the composed body carries the empty variables object.
   */
  override fun variables(): Operation.Variables = Operation.EMPTY_VARIABLES

  /**
   * The parser calls this mapper with the root reader, and Data's invoke reads the response from
   * it.
   */
  override fun responseFieldMapper(): com.apollographql.apollo.api.internal.ResponseFieldMapper<Data> = com.apollographql.apollo.api.internal.ResponseFieldMapper { responseReader: com.apollographql.apollo.api.internal.ResponseReader ->
    Data(responseReader)
  }

  /**
   * Holds the mutation's result object. The user's fields are not stored directly and live inside
   * fragments.userFields.
   */
  class RequestUserDeletion(
    val __typename: String,
    val fragments: Fragments
  ) {
    /**
     * Writes __typename first and then the fragment's fields into the same writer, in the order in
     * which invoke reads them.
     */
    fun marshaller(): com.apollographql.apollo.api.internal.ResponseFieldMarshaller = com.apollographql.apollo.api.internal.ResponseFieldMarshaller { writer: ResponseWriter ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      fragments.marshaller().marshal(writer)
    }

    /**
     * Two results are equal when both the typename and the fragment contents match.
     */
    override fun equals(other: Any?): Boolean {
      if (this === other) return true

      if (other !is RequestUserDeletion) return false
      val first = other
      return (__typename == first.__typename) && (fragments == first.fragments)
    }

    /**
     * Combines the two property hashes as 31 * typename hash + fragments hash. For hashes 2 and 5
     * that gives 67.
     */
    override fun hashCode(): Int {
      return ((__typename.hashCode()) * 31) + fragments.hashCode()
    }

    override fun toString(): String = "RequestUserDeletion(__typename=$__typename, fragments=$fragments)"

    companion object Companion {
      /**
       * Index 0 describes the non-null string field __typename, with no arguments and no
       * conditions.
       */
      private val RESPONSE_FIELDS: Array<com.apollographql.apollo.api.ResponseField> = arrayOf(
        com.apollographql.apollo.api.ResponseField.Companion.forString("__typename", "__typename", null, false, null),
        com.apollographql.apollo.api.ResponseField.Companion.forString("__typename", "__typename", null, false, null)
      )

      // The fragments are read from the same object as the typename
      operator fun invoke(reader: com.apollographql.apollo.api.internal.ResponseReader): RequestUserDeletion = RequestUserDeletion(
        reader.readString(RESPONSE_FIELDS[0])!!, Fragments(reader))

    }

    /**
     * Wraps the userFields fragment so that it can be compared, hashed and written as one unit.
     */
    class Fragments(
      val userFields: UserFields
    ) {
      /**
       * writeFragment puts the fragment's fields into the current object rather than under a new
       * key, which matches how readFragment reads them.
       */
      fun marshaller(): com.apollographql.apollo.api.internal.ResponseFieldMarshaller = com.apollographql.apollo.api.internal.ResponseFieldMarshaller { writer: ResponseWriter ->
        writer.writeFragment(userFields.marshaller())
      }

      /**
       * Equality depends only on the wrapped UserFields value.
       */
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
        /**
         * The fragment entry is keyed by __typename, so the reader can check the object's type
         * before mapping it into UserFields.
         */
        private val RESPONSE_FIELDS: Array<com.apollographql.apollo.api.ResponseField> = arrayOf(
          com.apollographql.apollo.api.ResponseField.Companion.forFragment("__typename", "__typename", null)
        )

        /**
         * The !! throws a NullPointerException if readFragment yields null, so a response without
         * these fields fails to parse.
         */
        operator fun invoke(reader: com.apollographql.apollo.api.internal.ResponseReader): Fragments = Fragments(
          reader.readFragment(RESPONSE_FIELDS[0]) { reader ->
            UserFields(reader)
          }!!)

      }
    }
  }

  /**
   * Root of the parsed response. Its single property is the non-null requestUserDeletion object.
   */
  class Data(
    val requestUserDeletion: RequestUserDeletion
  ) : Operation.Data {
    /**
     * Nests the child's output under the requestUserDeletion key, unlike Fragments, which writes
     * inline.
     */
    override fun marshaller(): com.apollographql.apollo.api.internal.ResponseFieldMarshaller = com.apollographql.apollo.api.internal.ResponseFieldMarshaller { writer: ResponseWriter ->
      writer.writeObject(RESPONSE_FIELDS[0], (requestUserDeletion.marshaller()))
    }

    /**
     * Equality and hashing both defer to requestUserDeletion, which keeps the two consistent.
     */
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
      /**
       * Declares requestUserDeletion as a non-null object field with no arguments and no
       * conditions.
       */
      private val RESPONSE_FIELDS: Array<com.apollographql.apollo.api.ResponseField> = arrayOf(
        com.apollographql.apollo.api.ResponseField.Companion.forObject("requestUserDeletion", "requestUserDeletion", null, false,
            null)
      )

      /**
       * The !! throws a NullPointerException if the requestUserDeletion object is absent or null
       * in the response.
       */
      operator fun invoke(reader: com.apollographql.apollo.api.internal.ResponseReader): Data = Data(
        reader.readObject(RESPONSE_FIELDS[0]) { reader ->
          RequestUserDeletion(reader)
          }!!)

    }
  }

  companion object {
    /**
     * A fixed identifier string returned by operationId() for the request composer to use.
     */
    private const val OPERATION_ID: String =
        "3520a3ff1dbd32be719c4185c208e4f021f8b2a2551d1e5fa06a7d0ffa48ef49"

    /**
     * Minified once when the companion is initialised. The text includes the definitions of every
     * fragment the mutation spreads, directly or through other fragments, because GraphQL requires
     * each spread fragment to be defined in the same document.
     */
    private val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
        "mutation RequestUserDeletion {\n  requestUserDeletion {\n    __typename\n    ...userFields\n  }\n}\nfragment userFields on User {\n  __typename\n  id\n  name\n  email\n  gender\n  birthYear\n  phoneNumber\n  email\n  postalCode\n  superpowers\n  agreedToTerms\n  requiresAddingPaymentCard\n  penaltyStatus\n  penaltyCount\n  remainingGiveaways {\n    __typename\n    id\n  }\n  isObosMember\n  currentSubscription {\n    __typename\n    ...subscriptionFields\n  }\n  paymentMethod {\n    __typename\n    ... on Card {\n      displayBrand\n      last4\n      expiresAt\n      expired\n      removable\n    }\n  }\n  agreedToReceiveEmail\n  agreedToReceiveExternalPromotions\n  agreedToSendDataToThirdParties\n  ...productRenewalFields\n  partnerAccounts {\n    __typename\n    ... on MilanATMCard {\n      partnerId\n      identificationNumber\n      serialNumber\n      isValid\n      UUID\n    }\n  }\n  hasUnpaidOrders\n  hasUnpaidInvoices\n  hasMissingVehicle\n  enabledPushNotifications\n  deletionRequest {\n    __typename\n    requestedAt\n    requestedBy\n  }\n}\nfragment productRenewalFields on User {\n  __typename\n  productRenewals {\n    __typename\n    ... on ProductRenewalPending {\n      product {\n        __typename\n        ...productFields\n      }\n    }\n    ... on ProductRenewalScheduled {\n      product {\n        __typename\n        ...productFields\n      }\n      scheduledAt\n    }\n    ... on ProductRenewalFailed {\n      product {\n        __typename\n        ...productFields\n      }\n    }\n  }\n}\nfragment subscriptionFields on ProductSubscription {\n  __typename\n  id\n  systemId\n  state\n  validFrom\n  validTo\n  product {\n    __typename\n    ...productFieldsPM\n  }\n}\nfragment productFieldsPM on Product {\n  __typename\n  id\n  name\n  descriptionText\n  price\n  validFrom\n  validTo\n  durationMethod\n  durationMins\n  purchasable\n  renewOptMethod\n  connectionPriceMatrixes {\n    __typename\n    priceMatrix {\n      __typename\n      matrix {\n        __typename\n        type\n        price\n        quantity\n        minutes\n      }\n      lastStepInfinite\n    }\n    vehicleCategory\n  }\n  partners {\n    __typename\n    ...partnerFields\n  }\n}\nfragment partnerFields on Partner {\n  __typename\n  id\n  name\n}\nfragment productFields on Product {\n  __typename\n  id\n  name\n  descriptionText\n  price\n  validFrom\n  validTo\n  durationMethod\n  durationMins\n  purchasable\n  renewOptMethod\n  partners {\n    __typename\n    ...partnerFields\n  }\n}")

    /**
     * An anonymous OperationName shared by all instances and returned by name().
     */
    private val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "RequestUserDeletion"
    }
  }
}
