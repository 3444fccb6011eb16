package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller

/**
 * The SMS code of a phone verification, with the token requestPhoneVerification returned.
 *
 * GraphQL: input AuthenticationInput { verificationToken: String!, code: String! }
 */
data class AuthenticationInput(
  val verificationToken: String,
  val code: String
) : InputType {
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
    writer.writeString("verificationToken", this@AuthenticationInput.verificationToken)
    writer.writeString("code", this@AuthenticationInput.code)
  }
}
