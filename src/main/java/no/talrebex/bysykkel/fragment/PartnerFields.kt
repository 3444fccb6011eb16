/*
 * Maps a partner, with its required enum id and optional name, between a ResponseReader and the
 * data class, and back again through marshaller. The id travels as its rawValue string and is
 * turned into PartnerType by safeValueOf on read.
 */
package no.talrebex.bysykkel.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import no.talrebex.bysykkel.type.PartnerType

/**
 * A partner of the system (OBOS, Milan ATM). GraphQL: type Partner { id: PartnerType!, name: String }
 */
data class PartnerFields(
  val __typename: String = "Partner",
  val id: PartnerType,
  val name: String?
) : GraphqlFragment {
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
    writer.writeString(RESPONSE_FIELDS[0], this@PartnerFields.__typename)
    // id is non-null, so its rawValue is always written.
    writer.writeString(RESPONSE_FIELDS[1], this@PartnerFields.id.rawValue)
    writer.writeString(RESPONSE_FIELDS[2], this@PartnerFields.name)
  }

  companion object {
    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forEnum("id", "id", null, false, null),
        ResponseField.forString("name", "name", null, true, null)
        )

    val FRAGMENT_DEFINITION: String = """
        |fragment partnerFields on Partner {
        |  __typename
        |  id
        |  name
        |}
        """.trimMargin()

    /**
     * __typename and id are required and throw at !! if they are absent; name may be null.
     */
    operator fun invoke(reader: ResponseReader): PartnerFields = reader.run {
      val __typename = readString(RESPONSE_FIELDS[0])!!
      val id = PartnerType.safeValueOf(readString(RESPONSE_FIELDS[1])!!)
      val name = readString(RESPONSE_FIELDS[2])
      PartnerFields(
        __typename = __typename,
        id = id,
        name = name
      )
    }

    /**
     * The mapper delegates to invoke.
     */
    @Suppress("FunctionName")
    fun Mapper(): ResponseFieldMapper<PartnerFields> = ResponseFieldMapper { invoke(it) }
  }
}
