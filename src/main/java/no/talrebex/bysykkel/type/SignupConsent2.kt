package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller

/**
 * The consents given with a redeemed code (GraphQL input SignupConsent { renewProduct: Boolean }).
 */
data class SignupConsent2(
  val renewProduct: Input<Boolean> = Input.absent()
) : InputType {
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
    if (this@SignupConsent2.renewProduct.defined) {
      writer.writeBoolean("renewProduct", this@SignupConsent2.renewProduct.value)
    }
  }
}
