/*
 * Describes the AcceptTerms GraphQL mutation for the Apollo client. The operation object holds no
 * state: it hands out the fixed document, id, name and empty variables, builds the request body,
 * and parses the reply. Parsing runs from parse through SimpleOperationResponseParser into
 * responseFieldMapper. That mapper builds Data, whose reader builds AcceptTerms, which reads
 * __typename and then passes the same reader to Fragments to build the userFields fragment.
 * Marshalling runs the other way: each marshaller writes its own fields and then hands the writer
 * to the nested one.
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

import no.talrebex.bysykkel.fragment.UserFields

import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * Records that the logged-in user accepted the terms (sets agreedToTerms) and returns the user.
 */
@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter", "PropertyName",
    "RemoveRedundantQualifierName")
class AcceptTermsMutation : Mutation<AcceptTermsMutation.Data, AcceptTermsMutation.Data, Operation.Variables> {
  /**
   * Returns the companion's fixed id unchanged. When persisted queries are switched on, the
   * composer writes this id into the request body.
   */
  override fun operationId(): String = OPERATION_ID

  /**
   * Returns the minified document built once in the companion, so every call sends the same text.
   */
  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * The data type and the type the caller sees are the same Data, so wrapping passes the value
   * through, null included.
   */
  override fun wrapData(data: Data?): Data? = data

  /**
   * The mutation takes no arguments, so the shared empty variables go into the request.
   */
  override fun variables(): Operation.Variables = Operation.EMPTY_VARIABLES

  override fun name(): OperationName = OPERATION_NAME

  /**
   * Builds Data at the response root, and the nested invoke readers build the rest. Any change to
   * the document's selection must be mirrored in the RESPONSE_FIELDS arrays and readers below, or
   * fields will be missed or misread.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  /**
   * Every other parse overload ends here. The library parser reads the response and calls
   * responseFieldMapper for its data part; read failures surface as IOException.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Wraps the bytes in an okio Buffer so they take the source-based path above.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      parse(Buffer().write(byteString), scalarTypeAdapters)

  /**
   * Fills in the default scalar adapters and delegates to the first overload.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  /**
   * Goes through the byte-string overload with default adapters, and so also ends in the source
   * parser.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * Always sends the document text and never asks for persisted queries; only the adapters come
   * from the caller.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(
        operation = this,
        autoPersistQueries = false,
        withQueryDocument = true,
        scalarTypeAdapters = scalarTypeAdapters
      )

  /**
   * The same body as above, built with the default scalar adapters.
   */
  override fun composeRequestBody(): ByteString = OperationRequestBodyComposer.compose(
    operation = this,
    autoPersistQueries = false,
    withQueryDocument = true,
    scalarTypeAdapters = ScalarTypeAdapters.DEFAULT
  )

  /**
   * The only overload that leaves both the persisted-query flag and the document flag to the
   * caller.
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
   * The acceptTerms object: its __typename plus the user fields the userFields fragment selects on
   * that same object.
   */
  data class AcceptTerms(
    val __typename: String,
    val fragments: Fragments
  ) {
    // Writes __typename first, then lets Fragments write the fragment's fields into the same
    // writer. The result is one flat object, shaped like the response.
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@AcceptTerms.__typename)
      this@AcceptTerms.fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * __typename is declared non-null, so a reply without it stops parsing here with a
       * NullPointerException.
       */
      operator fun invoke(reader: ResponseReader): AcceptTerms = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // Fragments reads from this same reader, not a child reader, because the fragment's fields
        // sit directly on the acceptTerms object.
        val fragments = Fragments(reader)
        AcceptTerms(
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
       * writeFragment merges the user fields into the enclosing object rather than nesting them
       * under a key.
       */
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(this@Fragments.userFragment.marshaller())
      }

      companion object {
        /**
         * The fragment entry has no type condition, so the fragment is read whatever __typename
         * the object has.
         */
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
          // The !! turns a missing fragment into a NullPointerException. With no type condition,
          // the fragment is expected on every acceptTerms object.
          val userFragment = readFragment<UserFields>(RESPONSE_FIELDS[0]) { reader ->
            UserFields(reader)
          }!!
          Fragments(userFragment)
        }
      }
    }
  }

  /**
   * The response root. acceptTerms is nullable, so a null from the server gives Data(null) rather
   * than a parse failure.
   */
  data class Data(
    val acceptTerms: AcceptTerms?
  ) : Operation.Data {
    /**
     * Passes a null marshaller when acceptTerms is null, so the field is written as an explicit
     * null.
     */
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], this@Data.acceptTerms?.marshaller())
    }

    companion object {
      /**
       * The true argument marks the field optional, matching the nullable property.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("acceptTerms", "acceptTerms", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): Data = reader.run {
        // readObject returns null without calling the lambda when the field is null.
        val acceptTerms = readObject<AcceptTerms>(RESPONSE_FIELDS[0]) { reader ->
          AcceptTerms(reader)
        }
        Data(
          acceptTerms = acceptTerms
        )
      }
    }
  }

  companion object {
    /**
     * Fixed id, returned as is by operationId.
     */
    const val OPERATION_ID: String = "bc32d2c2f15aa92651ef2d2b5fcc264cdad6f8a503bb9233687c2bd715b1db18"

    /**
     * Minified once, when the companion is first used. The text defines every fragment that
     * userFields pulls in, directly or through other fragments, because GraphQL requires each
     * fragment that a document spreads to be defined in that same document.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
        "mutation AcceptTerms {\n" +
        "  acceptTerms {\n" +
        "    __typename\n" +
        "    ...userFields\n" +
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
     * The name must match the one after the mutation keyword in QUERY_DOCUMENT, AcceptTerms.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "AcceptTerms"
    }
  }
}
