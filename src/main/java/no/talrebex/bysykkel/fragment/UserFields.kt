/*
 * Converts a user record in a GraphQL response into UserFields and writes it back out again. The
 * companion's invoke reads the 27 entries of RESPONSE_FIELDS in order. Along the way it turns enum
 * strings into enums, lists into lists of nested objects, and nested selections into the classes
 * below. marshaller writes the same entries back by index. Union values (payment method, product
 * renewals, partner accounts) have one nullable member per branch, filled from __typename through
 * type conditions. Spreads such as subscriptionFields and productFields sit in Fragments wrappers
 * that read from their parent's reader.
 */
package no.talrebex.bysykkel.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import java.util.Date
import no.talrebex.bysykkel.type.CustomType
import no.talrebex.bysykkel.type.PartnerType
import no.talrebex.bysykkel.type.RemoteGender
import no.talrebex.bysykkel.type.RemotePenaltyStatus
import no.talrebex.bysykkel.type.RemoteUserDeletionRequestSource

/**
 * The user (GraphQL fragment userFields; GraphQlApiClient reads it as UserFragment /
 * `fragments.userFragment`). It spreads productRenewalFields, whose one field, productRenewals, this
 * class reads itself, and, inside it, productFields (ProductFragment); and subscriptionFields.
 *
 * The properties carry the names model/User.kt reads; where the document's field differs the
 * RESPONSE_FIELDS give it: yearOfBirth is birthYear, mobile phoneNumber, requiresAddingPaymentMethod
 * requiresAddingPaymentCard, obosGiveAways remainingGiveaways, obosMember isObosMember, subscription
 * currentSubscription, userDeletionRequest deletionRequest.
 *
 * GraphQL: type User { id: ID!, name: String, email: String, gender: RemoteGender,
 * birthYear: String, phoneNumber: String, postalCode: String, superpowers: Boolean,
 * agreedToTerms: Boolean!, requiresAddingPaymentCard: Boolean, penaltyStatus: RemotePenaltyStatus,
 * penaltyCount: Int, remainingGiveaways: [Giveaway], isObosMember: Boolean,
 * currentSubscription: ProductSubscription, paymentMethod: PaymentMethod,
 * agreedToReceiveEmail: Boolean, agreedToReceiveExternalPromotions: Boolean,
 * agreedToSendDataToThirdParties: Boolean, productRenewals: [ProductRenewal!]!,
 * partnerAccounts: [PartnerAccount!], hasUnpaidOrders: Boolean, hasUnpaidInvoices: Boolean!,
 * hasMissingVehicle: Boolean!, enabledPushNotifications: Boolean,
 * deletionRequest: UserDeletionRequest }; type Giveaway { id: ID! }; union PaymentMethod = Card;
 * type Card { displayBrand: String!, last4: String!, expiresAt: String!, expired: Boolean!,
 * removable: Boolean! }; union ProductRenewal = ProductRenewalPending | ProductRenewalScheduled |
 * ProductRenewalFailed (each { product: Product! }, Scheduled also { scheduledAt: ISODateTime });
 * union PartnerAccount = MilanATMCard; type MilanATMCard { partnerId: PartnerType,
 * identificationNumber: Int, serialNumber: String, isValid: Boolean, UUID: String };
 * type UserDeletionRequest { requestedAt: ISODateTime!, requestedBy: RemoteUserDeletionRequestSource }
 */
data class UserFields(
  val __typename: String = "User",
  val id: String,
  val name: String?,
  val email: String?,
  val gender: RemoteGender?,
  val yearOfBirth: String?,
  val mobile: String?,
  val postalCode: String?,
  val superpowers: Boolean?,
  val agreedToTerms: Boolean,
  val requiresAddingPaymentMethod: Boolean?,
  val penaltyStatus: RemotePenaltyStatus?,
  val penaltyCount: Int?,
  val obosGiveAways: List<RemainingGiveaway?>?,
  val obosMember: Boolean?,
  val subscription: CurrentSubscription?,
  val paymentMethod: PaymentMethod?,
  val agreedToReceiveEmail: Boolean?,
  val agreedToReceiveExternalPromotions: Boolean?,
  val agreedToSendDataToThirdParties: Boolean?,
  val productRenewals: List<ProductRenewal>,
  val partnerAccounts: List<PartnerAccount>?,
  val hasUnpaidOrders: Boolean?,
  val hasUnpaidInvoices: Boolean,
  val hasMissingVehicle: Boolean,
  val enabledPushNotifications: Boolean?,
  val userDeletionRequest: DeletionRemote?
) : GraphqlFragment {
  /**
   * The productRenewalFields part of the user, as model/User.kt reads it: products.value.renewals.
   */
  val products: Products
    get() = Products(ProductRenewalFields(productRenewals))

  /**
   * products is a getter declared in the class body. Each access builds a new Products and
   * ProductRenewalFields around the same list, and the getter plays no part in equals, hashCode or
   * copy.
   */
  data class Products(val value: ProductRenewalFields)

  /**
   * Holds the same list reference as productRenewals, so no elements are copied.
   */
  data class ProductRenewalFields(val renewals: List<ProductRenewal>)

  /**
   * Writes all 27 entries at the indexes that invoke reads. Several property names differ from
   * their response keys, so the table, not the property name, decides which key is written.
   */
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
    writer.writeString(RESPONSE_FIELDS[0], this@UserFields.__typename)
    writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, this@UserFields.id)
    writer.writeString(RESPONSE_FIELDS[2], this@UserFields.name)
    writer.writeString(RESPONSE_FIELDS[3], this@UserFields.email)
    writer.writeString(RESPONSE_FIELDS[4], this@UserFields.gender?.rawValue)
    writer.writeString(RESPONSE_FIELDS[5], this@UserFields.yearOfBirth)
    writer.writeString(RESPONSE_FIELDS[6], this@UserFields.mobile)
    writer.writeString(RESPONSE_FIELDS[7], this@UserFields.postalCode)
    writer.writeBoolean(RESPONSE_FIELDS[8], this@UserFields.superpowers)
    writer.writeBoolean(RESPONSE_FIELDS[9], this@UserFields.agreedToTerms)
    writer.writeBoolean(RESPONSE_FIELDS[10], this@UserFields.requiresAddingPaymentMethod)
    writer.writeString(RESPONSE_FIELDS[11], this@UserFields.penaltyStatus?.rawValue)
    writer.writeInt(RESPONSE_FIELDS[12], this@UserFields.penaltyCount)
    // Each giveaway becomes one list item. A null element passes a null marshaller, and when the
    // list itself is null the lambda writes no items.
    writer.writeList(RESPONSE_FIELDS[13], this@UserFields.obosGiveAways) { value, listItemWriter ->
      value?.forEach { value ->
        listItemWriter.writeObject(value?.marshaller())}
    }
    writer.writeBoolean(RESPONSE_FIELDS[14], this@UserFields.obosMember)
    writer.writeObject(RESPONSE_FIELDS[15], this@UserFields.subscription?.marshaller())
    writer.writeObject(RESPONSE_FIELDS[16], this@UserFields.paymentMethod?.marshaller())
    writer.writeBoolean(RESPONSE_FIELDS[17], this@UserFields.agreedToReceiveEmail)
    writer.writeBoolean(RESPONSE_FIELDS[18], this@UserFields.agreedToReceiveExternalPromotions)
    writer.writeBoolean(RESPONSE_FIELDS[19], this@UserFields.agreedToSendDataToThirdParties)
    // The elements of productRenewals are non-null, so each item's marshaller is called directly.
    writer.writeList(RESPONSE_FIELDS[20], this@UserFields.productRenewals) { value, listItemWriter ->
      value?.forEach { value ->
        listItemWriter.writeObject(value.marshaller())}
    }
    // The partnerAccounts list may be null, but its elements are non-null once read, so only the
    // list needs the ?. call.
    writer.writeList(RESPONSE_FIELDS[21], this@UserFields.partnerAccounts) { value, listItemWriter ->
      value?.forEach { value ->
        listItemWriter.writeObject(value.marshaller())}
    }
    writer.writeBoolean(RESPONSE_FIELDS[22], this@UserFields.hasUnpaidOrders)
    writer.writeBoolean(RESPONSE_FIELDS[23], this@UserFields.hasUnpaidInvoices)
    writer.writeBoolean(RESPONSE_FIELDS[24], this@UserFields.hasMissingVehicle)
    writer.writeBoolean(RESPONSE_FIELDS[25], this@UserFields.enabledPushNotifications)
    // userDeletionRequest is written under the deletionRequest key that the table gives it.
    writer.writeObject(RESPONSE_FIELDS[26], this@UserFields.userDeletionRequest?.marshaller())
  }

  companion object {
    /**
     * The fourth argument marks nullability. Besides __typename and id, only agreedToTerms,
     * productRenewals, hasUnpaidInvoices and hasMissingVehicle are required, and invoke applies !!
     * to exactly these six.
     */
    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forString("name", "name", null, true, null),
        ResponseField.forString("email", "email", null, true, null),
        ResponseField.forEnum("gender", "gender", null, true, null),
        ResponseField.forString("birthYear", "birthYear", null, true, null),
        ResponseField.forString("phoneNumber", "phoneNumber", null, true, null),
        ResponseField.forString("postalCode", "postalCode", null, true, null),
        ResponseField.forBoolean("superpowers", "superpowers", null, true, null),
        ResponseField.forBoolean("agreedToTerms", "agreedToTerms", null, false, null),
        ResponseField.forBoolean("requiresAddingPaymentCard", "requiresAddingPaymentCard", null, true, null),
        ResponseField.forEnum("penaltyStatus", "penaltyStatus", null, true, null),
        ResponseField.forInt("penaltyCount", "penaltyCount", null, true, null),
        ResponseField.forList("remainingGiveaways", "remainingGiveaways", null, true, null),
        ResponseField.forBoolean("isObosMember", "isObosMember", null, true, null),
        ResponseField.forObject("currentSubscription", "currentSubscription", null, true, null),
        ResponseField.forObject("paymentMethod", "paymentMethod", null, true, null),
        ResponseField.forBoolean("agreedToReceiveEmail", "agreedToReceiveEmail", null, true, null),
        ResponseField.forBoolean("agreedToReceiveExternalPromotions", "agreedToReceiveExternalPromotions", null, true, null),
        ResponseField.forBoolean("agreedToSendDataToThirdParties", "agreedToSendDataToThirdParties", null, true, null),
        ResponseField.forList("productRenewals", "productRenewals", null, false, null),
        ResponseField.forList("partnerAccounts", "partnerAccounts", null, true, null),
        ResponseField.forBoolean("hasUnpaidOrders", "hasUnpaidOrders", null, true, null),
        ResponseField.forBoolean("hasUnpaidInvoices", "hasUnpaidInvoices", null, false, null),
        ResponseField.forBoolean("hasMissingVehicle", "hasMissingVehicle", null, false, null),
        ResponseField.forBoolean("enabledPushNotifications", "enabledPushNotifications", null, true, null),
        ResponseField.forObject("deletionRequest", "deletionRequest", null, true, null)
        )

    /**
     * The inline fragments on Card and MilanATMCard select their branch fields only for those
     * types. Any other payment or partner type comes back with __typename alone.
     */
    val FRAGMENT_DEFINITION: String = """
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
        """.trimMargin()

    /**
     * Reads each field in table order and applies !! to the six required ones. A null in any of
     * those throws NullPointerException, and no UserFields is returned.
     */
    operator fun invoke(reader: ResponseReader): UserFields = reader.run {
      val __typename = readString(RESPONSE_FIELDS[0])!!
      val id = readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
      val name = readString(RESPONSE_FIELDS[2])
      val email = readString(RESPONSE_FIELDS[3])
      // The enum fields here and in the nested classes all follow the same pattern: read a string,
      // convert it with the enum's safeValueOf, and keep null as null.
      val gender = readString(RESPONSE_FIELDS[4])?.let { RemoteGender.safeValueOf(it) }
      // yearOfBirth stays the string the server sent. It is not parsed into a number.
      val yearOfBirth = readString(RESPONSE_FIELDS[5])
      val mobile = readString(RESPONSE_FIELDS[6])
      val postalCode = readString(RESPONSE_FIELDS[7])
      val superpowers = readBoolean(RESPONSE_FIELDS[8])
      // agreedToTerms is required, so a missing value throws and is never read as false.
      val agreedToTerms = readBoolean(RESPONSE_FIELDS[9])!!
      val requiresAddingPaymentMethod = readBoolean(RESPONSE_FIELDS[10])
      val penaltyStatus = readString(RESPONSE_FIELDS[11])?.let { RemotePenaltyStatus.safeValueOf(it) }
      val penaltyCount = readInt(RESPONSE_FIELDS[12])
      // Null giveaway items are kept. [{id: "a"}, null] becomes a two-element list whose second
      // entry is null, and a null list leaves obosGiveAways null.
      val obosGiveAways = readList<RemainingGiveaway>(RESPONSE_FIELDS[13]) { reader ->
        reader.readObject<RemainingGiveaway> { reader ->
          RemainingGiveaway(reader)
        }
      }
      val obosMember = readBoolean(RESPONSE_FIELDS[14])
      // subscription holds the currentSubscription selection. Its body is the subscriptionFields
      // spread, which CurrentSubscription reads.
      val subscription = readObject<CurrentSubscription>(RESPONSE_FIELDS[15]) { reader ->
        CurrentSubscription(reader)
      }
      // PaymentMethod fills its Card branch from __typename. Any other type keeps card null.
      val paymentMethod = readObject<PaymentMethod>(RESPONSE_FIELDS[16]) { reader ->
        PaymentMethod(reader)
      }
      val agreedToReceiveEmail = readBoolean(RESPONSE_FIELDS[17])
      val agreedToReceiveExternalPromotions = readBoolean(RESPONSE_FIELDS[18])
      val agreedToSendDataToThirdParties = readBoolean(RESPONSE_FIELDS[19])
      // Both the list and each element must be non-null. A null list fails on the first !!, and
      // [{…}, null] fails on it!! at the second item. An empty list is accepted and gives no
      // renewals.
      val productRenewals = readList<ProductRenewal>(RESPONSE_FIELDS[20]) { reader ->
        reader.readObject<ProductRenewal> { reader ->
          ProductRenewal(reader)
        }
      }!!.map { it!! }
      // This list may be null, but any null element in it still throws through it!!.
      val partnerAccounts = readList<PartnerAccount>(RESPONSE_FIELDS[21]) { reader ->
        reader.readObject<PartnerAccount> { reader ->
          PartnerAccount(reader)
        }
      }?.map { it!! }
      // hasUnpaidOrders is optional, unlike the two flags read after it.
      val hasUnpaidOrders = readBoolean(RESPONSE_FIELDS[22])
      // hasUnpaidInvoices and hasMissingVehicle are required. A null value throws and is not read
      // as false.
      val hasUnpaidInvoices = readBoolean(RESPONSE_FIELDS[23])!!
      val hasMissingVehicle = readBoolean(RESPONSE_FIELDS[24])!!
      val enabledPushNotifications = readBoolean(RESPONSE_FIELDS[25])
      // A null deletionRequest leaves userDeletionRequest null. Otherwise DeletionRemote.invoke
      // requires a requestedAt.
      val userDeletionRequest = readObject<DeletionRemote>(RESPONSE_FIELDS[26]) { reader ->
        DeletionRemote(reader)
      }
      // Named arguments keep the many Boolean properties, which share one type, from being swapped
      // by position.
      UserFields(
        __typename = __typename,
        id = id,
        name = name,
        email = email,
        gender = gender,
        yearOfBirth = yearOfBirth,
        mobile = mobile,
        postalCode = postalCode,
        superpowers = superpowers,
        agreedToTerms = agreedToTerms,
        requiresAddingPaymentMethod = requiresAddingPaymentMethod,
        penaltyStatus = penaltyStatus,
        penaltyCount = penaltyCount,
        obosGiveAways = obosGiveAways,
        obosMember = obosMember,
        subscription = subscription,
        paymentMethod = paymentMethod,
        agreedToReceiveEmail = agreedToReceiveEmail,
        agreedToReceiveExternalPromotions = agreedToReceiveExternalPromotions,
        agreedToSendDataToThirdParties = agreedToSendDataToThirdParties,
        productRenewals = productRenewals,
        partnerAccounts = partnerAccounts,
        hasUnpaidOrders = hasUnpaidOrders,
        hasUnpaidInvoices = hasUnpaidInvoices,
        hasMissingVehicle = hasMissingVehicle,
        enabledPushNotifications = enabledPushNotifications,
        userDeletionRequest = userDeletionRequest
      )
    }

    /**
     * Lets code that takes a ResponseFieldMapper read UserFields by passing each reader on to
     * invoke.
     */
    @Suppress("FunctionName")
    fun Mapper(): ResponseFieldMapper<UserFields> = ResponseFieldMapper { invoke(it) }
  }

  /**
   * An OBOS day pass the user may still give away; `value` is its id.
   */
  data class RemainingGiveaway(
    val __typename: String = "Giveaway",
    val value: String
  ) {
    /**
     * Writes the id as an ID custom value under the id key named in the table.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@RemainingGiveaway.__typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, this@RemainingGiveaway.value)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null)
          )

      operator fun invoke(reader: ResponseReader): RemainingGiveaway = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // The id is required, so any giveaway item that exists has a non-null value.
        val value = readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        RemainingGiveaway(
          __typename = __typename,
          value = value
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<RemainingGiveaway> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * The current subscription; `value` holds its subscriptionFields.
   */
  data class CurrentSubscription(
    val __typename: String = "ProductSubscription",
    val value: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@CurrentSubscription.__typename)
      // value is the Fragments wrapper, and its marshaller writes the subscriptionFields fields
      // into this same object.
      this@CurrentSubscription.value.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): CurrentSubscription = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // The spread is read from this reader, not a nested one, because subscriptionFields
        // describes the ProductSubscription itself.
        val value = Fragments(reader)
        CurrentSubscription(
          __typename = __typename,
          value = value
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<CurrentSubscription> = ResponseFieldMapper { invoke(it) }
    }

    data class Fragments(
      val subscriptionFields: SubscriptionFields
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(this@Fragments.subscriptionFields.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
            )

        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
          // The !! makes the spread mandatory whenever currentSubscription is non-null.
          val subscriptionFields = readFragment<SubscriptionFields>(RESPONSE_FIELDS[0]) { reader ->
            SubscriptionFields(reader)
          }!!
          Fragments(
            subscriptionFields = subscriptionFields
          )
        }
      }
    }
  }

  /**
   * The user's payment method; `card` is set when it is a Card.
   */
  data class PaymentMethod(
    val __typename: String,
    val card: AsCard?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@PaymentMethod.__typename)
      // Card is the only branch, so a method of any other type writes just its __typename.
      writer.writeFragment(this@PaymentMethod.card?.marshaller())
    }

    companion object {
      /**
       * The Card entry carries a type condition, so it is read only when __typename is Card.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forFragment("__typename", "__typename", listOf(
              ResponseField.Condition.typeCondition(arrayOf("Card"))))
          )

      /**
       * Example: {__typename: "Card", displayBrand: …, last4: …} sets card. Any other __typename
       * gives card = null and keeps the type name.
       */
      operator fun invoke(reader: ResponseReader): PaymentMethod = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val card = readFragment<AsCard>(RESPONSE_FIELDS[1]) { reader ->
          AsCard(reader)
        }
        PaymentMethod(
          __typename = __typename,
          card = card
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<PaymentMethod> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * A payment card: `brand` is displayBrand, `expiry` the expiresAt text (e.g. "12/26"), and
   * `primary` carries the `removable` flag, the only per-card flag the document selects.
   */
  data class AsCard(
    val __typename: String = "Card",
    val brand: String,
    val last4: String,
    val expiry: String,
    val expired: Boolean,
    val primary: Boolean
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@AsCard.__typename)
      writer.writeString(RESPONSE_FIELDS[1], this@AsCard.brand)
      writer.writeString(RESPONSE_FIELDS[2], this@AsCard.last4)
      writer.writeString(RESPONSE_FIELDS[3], this@AsCard.expiry)
      writer.writeBoolean(RESPONSE_FIELDS[4], this@AsCard.expired)
      writer.writeBoolean(RESPONSE_FIELDS[5], this@AsCard.primary)
    }

    companion object {
      /**
       * Every Card field is non-null, matching the !! on each read, so a Card that lacks any of
       * them throws.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("displayBrand", "displayBrand", null, false, null),
          ResponseField.forString("last4", "last4", null, false, null),
          ResponseField.forString("expiresAt", "expiresAt", null, false, null),
          ResponseField.forBoolean("expired", "expired", null, false, null),
          ResponseField.forBoolean("removable", "removable", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): AsCard = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // Each of these reads ends in !!, so the first null field stops the build.
        val brand = readString(RESPONSE_FIELDS[1])!!
        val last4 = readString(RESPONSE_FIELDS[2])!!
        val expiry = readString(RESPONSE_FIELDS[3])!!
        val expired = readBoolean(RESPONSE_FIELDS[4])!!
        val primary = readBoolean(RESPONSE_FIELDS[5])!!
        AsCard(
          __typename = __typename,
          brand = brand,
          last4 = last4,
          expiry = expiry,
          expired = expired,
          primary = primary
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<AsCard> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * The renewal state of one of the user's products: pending, scheduled (at `scheduledAt`) or
   * failed.
   */
  data class ProductRenewal(
    val __typename: String,
    val asProductRenewalPending: AsProductRenewalPending?,
    val asProductRenewalScheduled: AsProductRenewalScheduled?,
    val asProductRenewalFailed: AsProductRenewalFailed?
  ) {
    /**
     * After a read, at most one branch is set, because each condition names a different type. The
     * branches that are not set pass null marshallers.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@ProductRenewal.__typename)
      writer.writeFragment(this@ProductRenewal.asProductRenewalPending?.marshaller())
      writer.writeFragment(this@ProductRenewal.asProductRenewalScheduled?.marshaller())
      writer.writeFragment(this@ProductRenewal.asProductRenewalFailed?.marshaller())
    }

    companion object {
      /**
       * Three type-conditioned spreads, one for each renewal state. A __typename outside these
       * three leaves every branch null.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forFragment("__typename", "__typename", listOf(
              ResponseField.Condition.typeCondition(arrayOf("ProductRenewalPending")))),
          ResponseField.forFragment("__typename", "__typename", listOf(
              ResponseField.Condition.typeCondition(arrayOf("ProductRenewalScheduled")))),
          ResponseField.forFragment("__typename", "__typename", listOf(
              ResponseField.Condition.typeCondition(arrayOf("ProductRenewalFailed"))))
          )

      /**
       * Example: {__typename: "ProductRenewalScheduled", product: {…}, scheduledAt: …} sets only
       * asProductRenewalScheduled.
       */
      operator fun invoke(reader: ResponseReader): ProductRenewal = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val asProductRenewalPending = readFragment<AsProductRenewalPending>(RESPONSE_FIELDS[1]) { reader ->
          AsProductRenewalPending(reader)
        }
        val asProductRenewalScheduled = readFragment<AsProductRenewalScheduled>(RESPONSE_FIELDS[2]) { reader ->
          AsProductRenewalScheduled(reader)
        }
        val asProductRenewalFailed = readFragment<AsProductRenewalFailed>(RESPONSE_FIELDS[3]) { reader ->
          AsProductRenewalFailed(reader)
        }
        ProductRenewal(
          __typename = __typename,
          asProductRenewalPending = asProductRenewalPending,
          asProductRenewalScheduled = asProductRenewalScheduled,
          asProductRenewalFailed = asProductRenewalFailed
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<ProductRenewal> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * The pending-renewal branch. product is required, so this branch cannot be built without one.
   */
  data class AsProductRenewalPending(
    val __typename: String = "ProductRenewalPending",
    val product: Product
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@AsProductRenewalPending.__typename)
      writer.writeObject(RESPONSE_FIELDS[1], this@AsProductRenewalPending.product.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forObject("product", "product", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): AsProductRenewalPending = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // A null product throws through the !!.
        val product = readObject<Product>(RESPONSE_FIELDS[1]) { reader ->
          Product(reader)
        }!!
        AsProductRenewalPending(
          __typename = __typename,
          product = product
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<AsProductRenewalPending> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * The product nested in a renewal. It wraps the productFields spread as ProductFragment and is
   * used by all three renewal branches.
   */
  data class Product(
    val __typename: String = "Product",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Product.__typename)
      this@Product.fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): Product = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // Fragments reads the productFields spread from this reader, so its fields belong to the
        // Product object itself.
        val fragments = Fragments(reader)
        Product(
          __typename = __typename,
          fragments = fragments
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<Product> = ResponseFieldMapper { invoke(it) }
    }

    data class Fragments(
      val productFragment: ProductFragment
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(this@Fragments.productFragment.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
            )

        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
          // ProductFragment is required, so a null read throws.
          val productFragment = readFragment<ProductFragment>(RESPONSE_FIELDS[0]) { reader ->
            ProductFragment(reader)
          }!!
          Fragments(
            productFragment = productFragment
          )
        }
      }
    }
  }

  /**
   * The scheduled-renewal branch. Unlike the other two branches, it adds scheduledAt, which may be
   * null.
   */
  data class AsProductRenewalScheduled(
    val __typename: String = "ProductRenewalScheduled",
    val product: Product,
    val scheduledAt: Date?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@AsProductRenewalScheduled.__typename)
      writer.writeObject(RESPONSE_FIELDS[1], this@AsProductRenewalScheduled.product.marshaller())
      writer.writeCustom(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField, this@AsProductRenewalScheduled.scheduledAt)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forObject("product", "product", null, false, null),
          ResponseField.forCustomType("scheduledAt", "scheduledAt", null, true, CustomType.ISODATETIME, null)
          )

      operator fun invoke(reader: ResponseReader): AsProductRenewalScheduled = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val product = readObject<Product>(RESPONSE_FIELDS[1]) { reader ->
          Product(reader)
        }!!
        // scheduledAt is read into a Date through CustomType.ISODATETIME and stays null when the
        // server leaves it out.
        val scheduledAt = readCustomType<Date>(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField)
        AsProductRenewalScheduled(
          __typename = __typename,
          product = product,
          scheduledAt = scheduledAt
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<AsProductRenewalScheduled> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * The failed-renewal branch has the same shape as the pending one: __typename plus a required
   * product.
   */
  data class AsProductRenewalFailed(
    val __typename: String = "ProductRenewalFailed",
    val product: Product
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@AsProductRenewalFailed.__typename)
      writer.writeObject(RESPONSE_FIELDS[1], this@AsProductRenewalFailed.product.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forObject("product", "product", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): AsProductRenewalFailed = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // As in the other branches, a null product throws through the !!.
        val product = readObject<Product>(RESPONSE_FIELDS[1]) { reader ->
          Product(reader)
        }!!
        AsProductRenewalFailed(
          __typename = __typename,
          product = product
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<AsProductRenewalFailed> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * An account the user holds with a partner; `asMilanATMCard` is set for a Milan ATM card.
   */
  data class PartnerAccount(
    val __typename: String,
    val asMilanATMCard: AsMilanATMCard?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@PartnerAccount.__typename)
      // An account of any type other than MilanATMCard writes only its __typename.
      writer.writeFragment(this@PartnerAccount.asMilanATMCard?.marshaller())
    }

    companion object {
      /**
       * The MilanATMCard entry is conditioned on __typename, so other partner types leave
       * asMilanATMCard null.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forFragment("__typename", "__typename", listOf(
              ResponseField.Condition.typeCondition(arrayOf("MilanATMCard"))))
          )

      operator fun invoke(reader: ResponseReader): PartnerAccount = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val asMilanATMCard = readFragment<AsMilanATMCard>(RESPONSE_FIELDS[1]) { reader ->
          AsMilanATMCard(reader)
        }
        PartnerAccount(
          __typename = __typename,
          asMilanATMCard = asMilanATMCard
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<PartnerAccount> = ResponseFieldMapper { invoke(it) }
    }
  }

  data class AsMilanATMCard(
    val __typename: String = "MilanATMCard",
    val partnerId: PartnerType?,
    val identificationNumber: Int?,
    val serialNumber: String?,
    val isValid: Boolean?,
    val uuid: String?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@AsMilanATMCard.__typename)
      writer.writeString(RESPONSE_FIELDS[1], this@AsMilanATMCard.partnerId?.rawValue)
      writer.writeInt(RESPONSE_FIELDS[2], this@AsMilanATMCard.identificationNumber)
      writer.writeString(RESPONSE_FIELDS[3], this@AsMilanATMCard.serialNumber)
      writer.writeBoolean(RESPONSE_FIELDS[4], this@AsMilanATMCard.isValid)
      // uuid goes out under the UUID key from the table. The property and the response key differ
      // only in case.
      writer.writeString(RESPONSE_FIELDS[5], this@AsMilanATMCard.uuid)
    }

    companion object {
      /**
       * Every field after __typename is optional, so each one may come back null.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forEnum("partnerId", "partnerId", null, true, null),
          ResponseField.forInt("identificationNumber", "identificationNumber", null, true, null),
          ResponseField.forString("serialNumber", "serialNumber", null, true, null),
          ResponseField.forBoolean("isValid", "isValid", null, true, null),
          ResponseField.forString("UUID", "UUID", null, true, null)
          )

      operator fun invoke(reader: ResponseReader): AsMilanATMCard = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // partnerId is an enum string converted with PartnerType.safeValueOf. A null string leaves
        // it null.
        val partnerId = readString(RESPONSE_FIELDS[1])?.let { PartnerType.safeValueOf(it) }
        val identificationNumber = readInt(RESPONSE_FIELDS[2])
        val serialNumber = readString(RESPONSE_FIELDS[3])
        val isValid = readBoolean(RESPONSE_FIELDS[4])
        val uuid = readString(RESPONSE_FIELDS[5])
        AsMilanATMCard(
          __typename = __typename,
          partnerId = partnerId,
          identificationNumber = identificationNumber,
          serialNumber = serialNumber,
          isValid = isValid,
          uuid = uuid
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<AsMilanATMCard> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * A pending request to delete the account: when, and by whom (`source` is requestedBy).
   */
  data class DeletionRemote(
    val __typename: String = "UserDeletionRequest",
    val requestedAt: Date,
    val source: RemoteUserDeletionRequestSource?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@DeletionRemote.__typename)
      // requestedAt is non-null and is written through the ISODATETIME custom type.
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, this@DeletionRemote.requestedAt)
      writer.writeString(RESPONSE_FIELDS[2], this@DeletionRemote.source?.rawValue)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forCustomType("requestedAt", "requestedAt", null, false, CustomType.ISODATETIME, null),
          ResponseField.forEnum("requestedBy", "requestedBy", null, true, null)
          )

      operator fun invoke(reader: ResponseReader): DeletionRemote = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // A deletionRequest without requestedAt throws, so any DeletionRemote that exists has a
        // date.
        val requestedAt = readCustomType<Date>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        // source stays null when requestedBy is absent. Otherwise it is converted with
        // RemoteUserDeletionRequestSource.safeValueOf.
        val source = readString(RESPONSE_FIELDS[2])?.let { RemoteUserDeletionRequestSource.safeValueOf(it) }
        DeletionRemote(
          __typename = __typename,
          requestedAt = requestedAt,
          source = source
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<DeletionRemote> = ResponseFieldMapper { invoke(it) }
    }
  }
}
