/*
 * Defines the UserAccount GraphQL query. It takes no variables and asks for the current user, the
 * active trip aliased as activeSubscription, and the userFields fragment. Requests are built by
 * the composeRequestBody overloads, which hand this operation to OperationRequestBodyComposer.
 * Responses come in through the parse overloads, which all lead to SimpleOperationResponseParser.
 * That parser calls responseFieldMapper to build Data, which reads Me, which reads the trip object
 * and then the Fragments from the same reader. Each model class has a marshaller that writes the
 * same fields in the order its invoke reads them.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Query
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
 * Fetches the logged-in user together with the active trip. The trip is selected under the alias
 * activeSubscription, the name GraphQlApiClient reads, and parsed as an ActiveTripQuery.Result.
 */
@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter", "PropertyName",
    "RemoveRedundantQualifierName")
class UserAccountQuery : Query<UserAccountQuery.Data, UserAccountQuery.Data, Operation.Variables> {
  /**
   * Returns the fixed hash from the companion object. The three-argument composeRequestBody sends
   * this hash when automatic persisted queries are turned on.
   */
  override fun operationId(): String = OPERATION_ID

  /**
   * Returns the document that was minified once in the companion object. It holds every fragment
   * the query spreads, because GraphQL needs each spread fragment to be defined in the same
   * request.
   */
  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * Data is already the result type, so it is handed back unchanged, and null stays null.
   */
  override fun wrapData(data: Data?): Data? = data

  /**
   * The query declares no variables, so the shared empty instance is returned.
   */
  override fun variables(): Operation.Variables = Operation.EMPTY_VARIABLES

  override fun name(): OperationName = OPERATION_NAME

  /**
   * The response parser calls this with the reader for the top-level data object. Data's invoke
   * then reads the rest of the tree from there.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  /**
   * Every other parse overload ends here. The parser reads the JSON from source, maps the data
   * part through responseFieldMapper and converts custom scalars with scalarTypeAdapters. An
   * IOException from reading source goes up to the caller.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Copies the bytes into a new okio Buffer so the BufferedSource overload above can read them.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      parse(Buffer().write(byteString), scalarTypeAdapters)

  /**
   * Uses ScalarTypeAdapters.DEFAULT, so custom scalars are read with the default mappings only.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * Builds the body with the full query document and without automatic persisted queries. The
   * given adapters are used for any custom scalar values.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(
        operation = this,
        autoPersistQueries = false,
        withQueryDocument = true,
        scalarTypeAdapters = scalarTypeAdapters
      )

  /**
   * Same as the overload above, but with the default scalar adapters.
   */
  override fun composeRequestBody(): ByteString = OperationRequestBodyComposer.compose(
    operation = this,
    autoPersistQueries = false,
    withQueryDocument = true,
    scalarTypeAdapters = ScalarTypeAdapters.DEFAULT
  )

  /**
   * When autoPersistQueries is true, the body carries the hash from operationId. When
   * withQueryDocument is false, the document text is left out, so the server must already know the
   * hash.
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
   * Holds the me object: its __typename, the active trip parsed as ActiveTripQuery.Result, and the
   * user fields kept in Fragments. activeSubscription is null when the response has no active
   * trip.
   */
  data class Me(
    val __typename: String,
    val activeSubscription: ActiveTripQuery.Result?,
    val fragments: Fragments
  ) {
    // Writes __typename, then the trip object or null, then the fragment. The fragment's fields go
    // into this same writer, not under a nested key.
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Me.__typename)
      writer.writeObject(RESPONSE_FIELDS[1], this@Me.activeSubscription?.marshaller())
      this@Me.fragments.marshaller().marshal(writer)
    }

    companion object {
      /**
       * Index 1 maps the response key activeSubscription to the schema field activeTrip, which
       * matches the alias in QUERY_DOCUMENT. Its true flag lets the field be null. invoke and
       * marshaller use only indexes 0 and 1.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forObject("activeSubscription", "activeTrip", null, true, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): Me = reader.run {
        // __typename is required, so a null value throws a NullPointerException here instead of
        // building a Me with no type.
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // Gives null when the trip is null in the response. Otherwise the nested reader is passed
        // to ActiveTripQuery.Result, which parses the tripFields selection.
        val activeSubscription = readObject<ActiveTripQuery.Result>(RESPONSE_FIELDS[1]) { reader ->
          ActiveTripQuery.Result(reader)
        }
        // A fragment spread puts its fields next to __typename in the me object rather than under
        // a key of its own. That is why Fragments reads from this same reader.
        val fragments = Fragments(reader)
        Me(
          __typename = __typename,
          activeSubscription = activeSubscription,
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
       * Delegates to the fragment's own marshaller, so its fields are written flat into the
       * enclosing me object.
       */
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(this@Fragments.userFragment.marshaller())
      }

      companion object {
        /**
         * Holds a single fragment entry, keyed on __typename and with no type conditions.
         */
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
          // The !! turns a null userFields result into a NullPointerException, so every parsed Me
          // has a UserFields.
          val userFragment = readFragment<UserFields>(RESPONSE_FIELDS[0]) { reader ->
            UserFields(reader)
          }!!
          Fragments(userFragment)
        }
      }
    }
  }

  /**
   * Root of the response data. me is null when the server returns null for it.
   */
  data class Data(
    val me: Me?
  ) : Operation.Data {
    /**
     * Writes me as an object, or as null when me is null.
     */
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], this@Data.me?.marshaller())
    }

    companion object {
      /**
       * me takes no arguments, and its true flag lets a null me parse without failing.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("me", "me", null, true, null)
      )

      /**
       * Called through responseFieldMapper with the reader for the top-level data object.
       */
      operator fun invoke(reader: ResponseReader): Data = reader.run {
        val me = readObject<Me>(RESPONSE_FIELDS[0]) { reader ->
          Me(reader)
        }
        Data(
          me = me
        )
      }
    }
  }

  companion object {
    /**
     * This hash stands for this exact document. It has to change whenever QUERY_DOCUMENT changes,
     * or a server that matches by hash would run a different query.
     */
    const val OPERATION_ID: String = "154055e55ed879e957fb3bc76fcb4d68ce815d038a77ca818f530247ac371624"

    /**
     * Minified once when the companion object is first used. The text holds the operation and
     * every fragment reached from it, directly or through other fragments. Changing a selection
     * here without changing the model classes leaves readers asking for fields that never arrive,
     * and the !! reads then throw.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
        "query UserAccount {\n" +
        "  me {\n" +
        "    __typename\n" +
        "    activeSubscription: activeTrip {\n" +
        "      __typename\n" +
        "      ...tripFields\n" +
        "    }\n" +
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
        "}\n" +
        "fragment tripFields on Trip {\n" +
        "  __typename\n" +
        "  id\n" +
        "  startedAt\n" +
        "  startDock {\n" +
        "    __typename\n" +
        "    number\n" +
        "    type\n" +
        "    dockGroup {\n" +
        "      __typename\n" +
        "      id\n" +
        "    }\n" +
        "  }\n" +
        "  vehicle {\n" +
        "    __typename\n" +
        "    ...vehicleFields\n" +
        "  }\n" +
        "  subscription {\n" +
        "    __typename\n" +
        "    product {\n" +
        "      __typename\n" +
        "      ...productFieldsPM\n" +
        "    }\n" +
        "  }\n" +
        "  freePeriodMins\n" +
        "  endedAt\n" +
        "  endDock {\n" +
        "    __typename\n" +
        "    dockGroup {\n" +
        "      __typename\n" +
        "      id\n" +
        "    }\n" +
        "  }\n" +
        "  paymentDocument {\n" +
        "    __typename\n" +
        "    ... on Order {\n" +
        "      ...tripOrderFields\n" +
        "    }\n" +
        "    ... on InvoiceTrip {\n" +
        "      token\n" +
        "      status\n" +
        "    }\n" +
        "  }\n" +
        "  userVehicleState\n" +
        "  duration\n" +
        "  rentalDetails {\n" +
        "    __typename\n" +
        "    ...rentalDetailsFields\n" +
        "  }\n" +
        "}\n" +
        "fragment vehicleFields on Vehicle {\n" +
        "  __typename\n" +
        "  id\n" +
        "  name\n" +
        "  number\n" +
        "  batteryCharge\n" +
        "  category\n" +
        "  virtuallyCapable\n" +
        "}\n" +
        "fragment rentalDetailsFields on RentalDetails {\n" +
        "  __typename\n" +
        "  totalCostIncurred\n" +
        "  duration\n" +
        "  tripAdditionalMinutesPeriodCount\n" +
        "  tripAdditionalMinutesSettings {\n" +
        "    __typename\n" +
        "    enabled\n" +
        "    maxTripAdditionaMinutesPeriodCount\n" +
        "    tripAdditionalMinutesPeriod\n" +
        "    timeToRequestAdditionalMinutes\n" +
        "  }\n" +
        "}\n" +
        "fragment tripOrderFields on Order {\n" +
        "  __typename\n" +
        "  token\n" +
        "  amount\n" +
        "  currency\n" +
        "  ...orderLinesFields\n" +
        "}\n" +
        "fragment orderLinesFields on Order {\n" +
        "  __typename\n" +
        "  orderLines {\n" +
        "    __typename\n" +
        "    totalAmount\n" +
        "    orderLineTitle\n" +
        "  }\n" +
        "}"
    )

    /**
     * Sent as the operation name. It must equal the name after the query keyword in
     * QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "UserAccount"
    }
  }
}
