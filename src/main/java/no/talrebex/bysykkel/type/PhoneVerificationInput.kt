package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller

/**
 * The phone number to send an SMS code to, country code included (e.g. "+4712345678").
 *
 * GraphQL: input PhoneVerificationInput { phoneNumber: String!, authMode: RemoteAuthVerificationMode! }
 */
data class PhoneVerificationInput(
  val phoneNumber: String,
  val authMode: RemoteAuthVerificationMode
) : InputType {
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
    writer.writeString("phoneNumber", this@PhoneVerificationInput.phoneNumber)
    writer.writeString("authMode", this@PhoneVerificationInput.authMode.rawValue)
  }
}
