/*
 * Maps the result of a payment, which arrives as one of four union members, into a holder with one
 * nullable field per member. invoke reads __typename, then tries each type-conditioned fragment
 * entry. Apollo reads a conditioned fragment only when the object's __typename matches its
 * condition, so for any one response at most one As... field is set and the rest stay null.
 * marshaller writes __typename and then each member's marshaller, passing null for the absent
 * members. The subscription member nests a Subscription whose Fragments holds a SubscriptionFields
 * read from the same object.
 */
package no.talrebex.bysykkel.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import no.talrebex.bysykkel.type.PaymentErrorCode

/**
 * The outcome of a payment (GraphQL fragment paymentIntentChargeFields; GraphQlApiClient reads it as
 * PaymentIntentChargeFragment): paid (ChargeCompleted), paid with a subscription started
 * (ChargeCompletedSubscription, spreads subscriptionFields), a card check to finish on a web page
 * (ConfirmationSessionStripe.redirectUrl), or refused (PaymentIntentError).
 *
 * GraphQL: union PaymentIntentCharge = ChargeCompleted | ChargeCompletedSubscription |
 * ConfirmationSessionStripe | PaymentIntentError; type ChargeCompletedSubscription
 * { subscription: ProductSubscription! }, type ConfirmationSessionStripe { redirectUrl: String! },
 * type PaymentIntentError { message: String, errorCode: PaymentErrorCode }
 */
data class PaymentIntentChargeFields(
  val __typename: String,
  val asChargeCompleted: AsChargeCompleted?,
  val asChargeCompletedSubscription: AsChargeCompletedSubscription?,
  val asConfirmationSessionStripe: AsConfirmationSessionStripe?,
  val asPaymentIntentError: AsPaymentIntentError?
) : GraphqlFragment {
  /**
   * __typename goes first. The four writeFragment calls then write the fields of whichever member
   * is present into this same object.
   */
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
    writer.writeString(RESPONSE_FIELDS[0], this@PaymentIntentChargeFields.__typename)
    writer.writeFragment(this@PaymentIntentChargeFields.asChargeCompleted?.marshaller())
    writer.writeFragment(this@PaymentIntentChargeFields.asChargeCompletedSubscription?.marshaller())
    writer.writeFragment(this@PaymentIntentChargeFields.asConfirmationSessionStripe?.marshaller())
    writer.writeFragment(this@PaymentIntentChargeFields.asPaymentIntentError?.marshaller())
  }

  companion object {
    /**
     * Entry 0 is the plain __typename. Entries 1 to 4 are fragment entries keyed on __typename,
     * each with a type condition naming one union member. invoke picks each As... class by these
     * indexes, so the order here must line up with the reads.
     */
    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forFragment("__typename", "__typename", listOf(
            ResponseField.Condition.typeCondition(arrayOf("ChargeCompleted")))),
        ResponseField.forFragment("__typename", "__typename", listOf(
            ResponseField.Condition.typeCondition(arrayOf("ChargeCompletedSubscription")))),
        ResponseField.forFragment("__typename", "__typename", listOf(
            ResponseField.Condition.typeCondition(arrayOf("ConfirmationSessionStripe")))),
        ResponseField.forFragment("__typename", "__typename", listOf(
            ResponseField.Condition.typeCondition(arrayOf("PaymentIntentError"))))
        )

    /**
     * Each "... on" block corresponds to one As... class. The ChargeCompletedSubscription block
     * spreads subscriptionFields, so a GraphQL document using this fragment must also define that
     * fragment.
     */
    val FRAGMENT_DEFINITION: String = """
        |fragment paymentIntentChargeFields on PaymentIntentCharge {
        |  __typename
        |  ... on ChargeCompleted {
        |    __typename
        |  }
        |  ... on ChargeCompletedSubscription {
        |    subscription {
        |      __typename
        |      ... subscriptionFields
        |    }
        |  }
        |  ... on ConfirmationSessionStripe {
        |    redirectUrl
        |  }
        |  ... on PaymentIntentError {
        |    message
        |    errorCode
        |  }
        |}
        """.trimMargin()

    /**
     * For a response whose __typename is "ConfirmationSessionStripe", only entry 3's condition
     * matches, so asConfirmationSessionStripe is built and the other three fields are null. A
     * __typename that names none of the four leaves all four fields null, and nothing here throws
     * in that case.
     */
    operator fun invoke(reader: ResponseReader): PaymentIntentChargeFields = reader.run {
      val __typename = readString(RESPONSE_FIELDS[0])!!
      val asChargeCompleted = readFragment<AsChargeCompleted>(RESPONSE_FIELDS[1]) { reader ->
        AsChargeCompleted(reader)
      }
      val asChargeCompletedSubscription = readFragment<AsChargeCompletedSubscription>(RESPONSE_FIELDS[2]) { reader ->
        AsChargeCompletedSubscription(reader)
      }
      val asConfirmationSessionStripe = readFragment<AsConfirmationSessionStripe>(RESPONSE_FIELDS[3]) { reader ->
        AsConfirmationSessionStripe(reader)
      }
      val asPaymentIntentError = readFragment<AsPaymentIntentError>(RESPONSE_FIELDS[4]) { reader ->
        AsPaymentIntentError(reader)
      }
      PaymentIntentChargeFields(
        __typename = __typename,
        asChargeCompleted = asChargeCompleted,
        asChargeCompletedSubscription = asChargeCompletedSubscription,
        asConfirmationSessionStripe = asConfirmationSessionStripe,
        asPaymentIntentError = asPaymentIntentError
      )
    }

    @Suppress("FunctionName")
    fun Mapper(): ResponseFieldMapper<PaymentIntentChargeFields> = ResponseFieldMapper { invoke(it) }
  }

  /**
   * Carries nothing beyond its __typename; its presence alone marks a completed charge.
   */
  data class AsChargeCompleted(
    val __typename: String = "ChargeCompleted"
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@AsChargeCompleted.__typename)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): AsChargeCompleted = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        AsChargeCompleted(
          __typename = __typename
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<AsChargeCompleted> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * Once this member matches, subscription is required.
   */
  data class AsChargeCompletedSubscription(
    val __typename: String = "ChargeCompletedSubscription",
    val subscription: Subscription
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@AsChargeCompletedSubscription.__typename)
      writer.writeObject(RESPONSE_FIELDS[1], this@AsChargeCompletedSubscription.subscription.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forObject("subscription", "subscription", null, false, null)
          )

      /**
       * A matching response without a subscription object throws at !!.
       */
      operator fun invoke(reader: ResponseReader): AsChargeCompletedSubscription = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val subscription = readObject<Subscription>(RESPONSE_FIELDS[1]) { reader ->
          Subscription(reader)
        }!!
        AsChargeCompletedSubscription(
          __typename = __typename,
          subscription = subscription
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<AsChargeCompletedSubscription> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * Wraps the product subscription. Its own fields arrive only through the spread fragment held in
   * fragments.
   */
  data class Subscription(
    val __typename: String = "ProductSubscription",
    val fragments: Fragments
  ) {
    /**
     * Writes __typename, then lets Fragments write the SubscriptionFields fields into this same
     * object rather than as a nested field.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Subscription.__typename)
      this@Subscription.fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
          )

      /**
       * Fragments is read from this same reader, so SubscriptionFields sees the subscription
       * object's fields directly.
       */
      operator fun invoke(reader: ResponseReader): Subscription = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments(reader)
        Subscription(
          __typename = __typename,
          fragments = fragments
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<Subscription> = ResponseFieldMapper { invoke(it) }
    }

    data class Fragments(
      val subscriptionFields: SubscriptionFields
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(this@Fragments.subscriptionFields.marshaller())
      }

      companion object {
        /**
         * A fragment entry with no conditions, so the spread is attempted whatever the __typename.
         */
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
            )

        /**
         * !! turns a null fragment result into an exception, so a Fragments without
         * SubscriptionFields cannot be built.
         */
        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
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
   * redirectUrl is required for this member.
   */
  data class AsConfirmationSessionStripe(
    val __typename: String = "ConfirmationSessionStripe",
    val redirectUrl: String
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@AsConfirmationSessionStripe.__typename)
      writer.writeString(RESPONSE_FIELDS[1], this@AsConfirmationSessionStripe.redirectUrl)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("redirectUrl", "redirectUrl", null, false, null)
          )

      /**
       * Both fields are required, so a missing redirectUrl throws at its !!.
       */
      operator fun invoke(reader: ResponseReader): AsConfirmationSessionStripe = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val redirectUrl = readString(RESPONSE_FIELDS[1])!!
        AsConfirmationSessionStripe(
          __typename = __typename,
          redirectUrl = redirectUrl
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<AsConfirmationSessionStripe> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * Both message and errorCode may be null, so a caller cannot rely on either one to describe the
   * refusal.
   */
  data class AsPaymentIntentError(
    val __typename: String = "PaymentIntentError",
    val message: String?,
    val errorCode: PaymentErrorCode?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@AsPaymentIntentError.__typename)
      writer.writeString(RESPONSE_FIELDS[1], this@AsPaymentIntentError.message)
      writer.writeString(RESPONSE_FIELDS[2], this@AsPaymentIntentError.errorCode?.rawValue)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("message", "message", null, true, null),
          ResponseField.forEnum("errorCode", "errorCode", null, true, null)
          )

      operator fun invoke(reader: ResponseReader): AsPaymentIntentError = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val message = readString(RESPONSE_FIELDS[1])
        // The errorCode string is converted with safeValueOf only when it is present.
        val errorCode = readString(RESPONSE_FIELDS[2])?.let { PaymentErrorCode.safeValueOf(it) }
        AsPaymentIntentError(
          __typename = __typename,
          message = message,
          errorCode = errorCode
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<AsPaymentIntentError> = ResponseFieldMapper { invoke(it) }
    }
  }
}
