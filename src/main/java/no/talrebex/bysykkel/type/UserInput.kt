package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller

/**
 * Changes to the user's profile; only the defined fields are sent, and so changed. The keys are
 * the User fields they change (see fragment.UserFields), so yearOfBirth goes out as birthYear.
 *
 * GraphQL: input UserInput { gender: RemoteGender, name: String, birthYear: String, email: String,
 * postalCode: String, agreedToReceiveEmail: Boolean, agreedToReceiveExternalPromotions: Boolean,
 * agreedToSendDataToThirdParties: Boolean, sharingDataToPartner: Boolean,
 * enabledPushNotifications: Boolean }
 */
data class UserInput(
  val gender: Input<RemoteGender> = Input.absent(),
  val name: Input<String> = Input.absent(),
  val yearOfBirth: Input<String> = Input.absent(),
  val email: Input<String> = Input.absent(),
  val postalCode: Input<String> = Input.absent(),
  val agreedToReceiveEmail: Input<Boolean> = Input.absent(),
  val agreedToReceiveExternalPromotions: Input<Boolean> = Input.absent(),
  val agreedToSendDataToThirdParties: Input<Boolean> = Input.absent(),
  val sharingDataToPartner: Input<Boolean> = Input.absent(),
  val enabledPushNotifications: Input<Boolean> = Input.absent()
) : InputType {
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
    if (this@UserInput.gender.defined) {
      writer.writeString("gender", this@UserInput.gender.value?.rawValue)
    }
    if (this@UserInput.name.defined) {
      writer.writeString("name", this@UserInput.name.value)
    }
    if (this@UserInput.yearOfBirth.defined) {
      writer.writeString("birthYear", this@UserInput.yearOfBirth.value)
    }
    if (this@UserInput.email.defined) {
      writer.writeString("email", this@UserInput.email.value)
    }
    if (this@UserInput.postalCode.defined) {
      writer.writeString("postalCode", this@UserInput.postalCode.value)
    }
    if (this@UserInput.agreedToReceiveEmail.defined) {
      writer.writeBoolean("agreedToReceiveEmail", this@UserInput.agreedToReceiveEmail.value)
    }
    if (this@UserInput.agreedToReceiveExternalPromotions.defined) {
      writer.writeBoolean("agreedToReceiveExternalPromotions", this@UserInput.agreedToReceiveExternalPromotions.value)
    }
    if (this@UserInput.agreedToSendDataToThirdParties.defined) {
      writer.writeBoolean("agreedToSendDataToThirdParties", this@UserInput.agreedToSendDataToThirdParties.value)
    }
    if (this@UserInput.sharingDataToPartner.defined) {
      writer.writeBoolean("sharingDataToPartner", this@UserInput.sharingDataToPartner.value)
    }
    if (this@UserInput.enabledPushNotifications.defined) {
      writer.writeBoolean("enabledPushNotifications", this@UserInput.enabledPushNotifications.value)
    }
  }
}
