package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller

/**
 * A Milan ATM card: its identification number, the holder's customer (serial) number and fiscal
 * code.
 *
 * GraphQL: input MilanATMDataInput { idNumber: Int!, milanCustomerId: String!, socialSecurityNumber: String! }
 */
data class MilanAtmDataInput(
  val idNumber: Int,
  val milanCustomerId: String,
  val socialSecurityNumber: String
) : InputType {
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
    writer.writeInt("idNumber", this@MilanAtmDataInput.idNumber)
    writer.writeString("milanCustomerId", this@MilanAtmDataInput.milanCustomerId)
    writer.writeString("socialSecurityNumber", this@MilanAtmDataInput.socialSecurityNumber)
  }
}
