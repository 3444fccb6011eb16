/*
 * Builds the AttachPartnerAccount GraphQL mutation from a partner type and optional card data, and
 * parses the reply into either the attached card or an AttachPartnerAccountError. The private
 * variables object supplies the values that composeRequestBody sends with QUERY_DOCUMENT. Every
 * parse overload ends in SimpleOperationResponseParser, which builds Data through
 * responseFieldMapper, then AttachPartnerAccount. AttachPartnerAccount's __typename picks
 * AsMilanATMCard or AsAttachPartnerAccountError. Unlike the order mutations, the card fields are
 * read inline, with no shared fragment, and each marshaller writes back exactly the fields its
 * invoke reads.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.ScalarTypeAdapters.Companion.DEFAULT
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser

import java.io.IOException

import okio.Buffer
import okio.BufferedSource
import okio.ByteString

import no.talrebex.bysykkel.type.MilanAtmDataInput
import no.talrebex.bysykkel.type.PartnerType

/**
 * Links a partner account (a Milan ATM card) to the user. The result is the card or an
 * AttachPartnerAccountError.
 */
@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter", "PropertyName",
    "RemoveRedundantQualifierName")
/**
 * milanATMData is an Input, so a caller can omit it entirely or send it as an explicit null.
 * Equality covers both constructor values.
 */
data class AttachPartnerAccountMutation(
  val partnerType: PartnerType,
  val milanATMData: Input<MilanAtmDataInput>
) : Mutation<AttachPartnerAccountMutation.Data, AttachPartnerAccountMutation.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // partnerType is stored as the enum itself. milanATMData is added only when the Input is
    // defined, so Input.absent() leaves the key out and a defined null puts the key in with null.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      this["partnerType"] = this@AttachPartnerAccountMutation.partnerType
      if (this@AttachPartnerAccountMutation.milanATMData.defined) {
        this["milanATMData"] = this@AttachPartnerAccountMutation.milanATMData.value
      }
    }

    // partnerType is written as its rawValue string for the PartnerType! variable. With no ID
    // argument, this mutation writes no custom scalar.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeString("partnerType", this@AttachPartnerAccountMutation.partnerType.rawValue)
      // An absent Input writes nothing. A defined Input holding null passes a null marshaller to
      // writeObject, so the field is sent as an explicit null.
      if (this@AttachPartnerAccountMutation.milanATMData.defined) {
        writer.writeObject("milanATMData", this@AttachPartnerAccountMutation.milanATMData.value?.marshaller())
      }
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * Returns the parsed Data as it is, so both data type parameters are the same Data type.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  /**
   * All the other parse overloads end here, using scalarTypeAdapters to decode any custom scalars
   * in the reply.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Copies the bytes into a new okio Buffer so that the BufferedSource overload can read them.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = parse(Buffer().write(byteString), scalarTypeAdapters)

  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, DEFAULT)

  /**
   * This overload and the no-argument one always include the full query text and never request
   * automatic persisted queries.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(
    operation = this,
    autoPersistQueries = false,
    withQueryDocument = true,
    scalarTypeAdapters = scalarTypeAdapters
  )

  override fun composeRequestBody(): ByteString = OperationRequestBodyComposer.compose(
    operation = this,
    autoPersistQueries = false,
    withQueryDocument = true,
    scalarTypeAdapters = DEFAULT
  )

  /**
   * Passes both flags straight to OperationRequestBodyComposer, which decides whether the body
   * carries the query text, the persisted-query hash from operationId(), or both.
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
   * The MilanATMCard branch. Every field except __typename is optional in RESPONSE_FIELDS, so each
   * one may be null even when the card itself was returned.
   */
  data class AsMilanATMCard(
    val __typename: String,
    val partnerId: PartnerType?,
    val identificationNumber: Int?,
    val serialNumber: String?,
    val isValid: Boolean?,
    val uuid: String?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@AsMilanATMCard.__typename)
      // An absent partnerId is written as null; a present one is written as its raw enum string,
      // the same form that invoke reads.
      writer.writeString(RESPONSE_FIELDS[1], this@AsMilanATMCard.partnerId?.rawValue)
      writer.writeInt(RESPONSE_FIELDS[2], this@AsMilanATMCard.identificationNumber)
      writer.writeString(RESPONSE_FIELDS[3], this@AsMilanATMCard.serialNumber)
      writer.writeBoolean(RESPONSE_FIELDS[4], this@AsMilanATMCard.isValid)
      writer.writeString(RESPONSE_FIELDS[5], this@AsMilanATMCard.uuid)
    }

    companion object {
      /**
       * The reply key is "UUID" while the Kotlin property is uuid, so renaming either one must
       * keep this entry in step with QUERY_DOCUMENT. partnerId is declared as an enum but travels
       * as a string.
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
        // The raw enum string is mapped through PartnerType.safeValueOf. When the string is null,
        // the call is skipped and partnerId stays null.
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
    }
  }

  /**
   * The AttachPartnerAccountError branch. code and message are non-optional and read with !!, so a
   * reply that lacks either one fails to parse.
   */
  data class AsAttachPartnerAccountError(
    val __typename: String,
    val code: String,
    val message: String
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@AsAttachPartnerAccountError.__typename)
      writer.writeString(RESPONSE_FIELDS[1], this@AsAttachPartnerAccountError.code)
      writer.writeString(RESPONSE_FIELDS[2], this@AsAttachPartnerAccountError.message)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("code", "code", null, false, null),
          ResponseField.forString("message", "message", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): AsAttachPartnerAccountError = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val code = readString(RESPONSE_FIELDS[1])!!
        val message = readString(RESPONSE_FIELDS[2])!!
        AsAttachPartnerAccountError(
          __typename = __typename,
          code = code,
          message = message
        )
      }
    }
  }

  /**
   * Holds the result of attachPartnerAccount, which can be one of two types. When __typename is
   * "MilanATMCard", only asMilanATMCard is set. When it is "AttachPartnerAccountError", only the
   * error is set. Any other type name leaves both null, because each fragment field has its own
   * type condition.
   */
  data class AttachPartnerAccount(
    val __typename: String,
    val asMilanATMCard: AsMilanATMCard?,
    val asAttachPartnerAccountError: AsAttachPartnerAccountError?
  ) {
    /**
     * Only the branch that is set produces a marshaller; the other branch passes null to
     * writeFragment.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@AttachPartnerAccount.__typename)
      writer.writeFragment(this@AttachPartnerAccount.asMilanATMCard?.marshaller())
      writer.writeFragment(this@AttachPartnerAccount.asAttachPartnerAccountError?.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forFragment("__typename", "__typename", listOf(
            ResponseField.Condition.typeCondition(arrayOf("MilanATMCard"))
          )),
          ResponseField.forFragment("__typename", "__typename", listOf(
            ResponseField.Condition.typeCondition(arrayOf("AttachPartnerAccountError"))
          ))
          )

      /**
       * Reads follow the order of RESPONSE_FIELDS: first the plain __typename, then the two
       * conditional fragments, and at most one of those produces a value.
       */
      operator fun invoke(reader: ResponseReader): AttachPartnerAccount = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val asMilanATMCard = readFragment<AsMilanATMCard>(RESPONSE_FIELDS[1]) { reader ->
          AsMilanATMCard(reader)
        }
        val asAttachPartnerAccountError = readFragment<AsAttachPartnerAccountError>(RESPONSE_FIELDS[2]) { reader ->
          AsAttachPartnerAccountError(reader)
        }
        AttachPartnerAccount(
          __typename = __typename,
          asMilanATMCard = asMilanATMCard,
          asAttachPartnerAccountError = asAttachPartnerAccountError
        )
      }
    }
  }

  /**
   * attachPartnerAccount is optional in RESPONSE_FIELDS, so a null field in the reply gives a Data
   * holding null instead of an error.
   */
  data class Data(
    val attachPartnerAccount: AttachPartnerAccount?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], this@Data.attachPartnerAccount?.marshaller())
    }

    companion object {
      /**
       * Both arguments are variable references by name and must match the keys of valueMap. When
       * milanATMData is absent, that name has no entry there.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forObject("attachPartnerAccount", "attachPartnerAccount", mapOf<String, Any?>(
            "partnerType" to mapOf<String, Any?>(
              "kind" to "Variable",
              "variableName" to "partnerType"),
            "milanATMData" to mapOf<String, Any?>(
              "kind" to "Variable",
              "variableName" to "milanATMData")), true, null)
          )

      operator fun invoke(reader: ResponseReader): Data = reader.run {
        val attachPartnerAccount = readObject<AttachPartnerAccount>(RESPONSE_FIELDS[0]) { reader ->
          AttachPartnerAccount(reader)
        }
        Data(
          attachPartnerAccount = attachPartnerAccount
        )
      }

      /**
       * Produces the same mapping as responseFieldMapper but needs no mutation instance.
       */
      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
        Data(it)
      }
    }
  }

  companion object {
    /**
     * The fixed identifier returned by operationId(). When a body is composed with
     * autoPersistQueries, this value becomes the persisted-query hash.
     */
    const val OPERATION_ID: String =
        "ce67777f596ab10b2cc55ba794292d730ff157dbf30894a3b4ce5fabd98c7a61"

    /**
     * Minified once, when the companion object initialises. No fragment definitions are needed
     * because the document spreads no named fragments. The field list under MilanATMCard must stay
     * in step with AsMilanATMCard.RESPONSE_FIELDS.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          |mutation AttachPartnerAccount(${'$'}partnerType: PartnerType!, ${'$'}milanATMData: MilanATMDataInput) {
          |  attachPartnerAccount(partnerType: ${'$'}partnerType, milanATMData: ${'$'}milanATMData) {
          |    __typename
          |    ... on MilanATMCard {
          |      partnerId
          |      identificationNumber
          |      serialNumber
          |      isValid
          |      UUID
          |    }
          |    ... on AttachPartnerAccountError {
          |      code
          |      message
          |    }
          |  }
          |}
          """.trimMargin()
        )

    /**
     * The value returned by name(). It matches the operation name in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "AttachPartnerAccount"
    }
  }
}
