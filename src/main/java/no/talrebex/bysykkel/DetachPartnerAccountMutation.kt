/*
 * Builds the GraphQL DetachPartnerAccount mutation for one partner and decodes its reply. The
 * partnerId enum is the only variable: valueMap holds the enum itself, while the marshaller sends
 * its rawValue string. Replies go through the parse overloads to SimpleOperationResponseParser and
 * then down the companion invoke readers, from Data to DetachPartnerAccount to one of two
 * type-conditioned branches. Each nested class has a marshaller that writes the same fields back
 * in the order they were read. Here the root result field may be null, so Data can hold no result
 * at all.
 */
package no.talrebex.bysykkel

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

import no.talrebex.bysykkel.type.PartnerType

/**
 * Removes the link to a partner account. The result names the detached partner or is a
 * DetachPartnerAccountError.
 */
@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter", "PropertyName",
    "RemoveRedundantQualifierName")
/**
 * Equality and hashCode depend on partnerId alone, the only constructor property.
 */
data class DetachPartnerAccountMutation(
  val partnerId: PartnerType
) : Mutation<DetachPartnerAccountMutation.Data, DetachPartnerAccountMutation.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      this["partnerId"] = this@DetachPartnerAccountMutation.partnerId
    }

    // The enum goes out as its rawValue string, and the key must match the $partnerId variable in
    // QUERY_DOCUMENT.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeString("partnerId", this@DetachPartnerAccountMutation.partnerId.rawValue)
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * Data is both the parsed and the wrapped type, so a value or a null passes through unchanged.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  /**
   * Every parse overload ends here. The ByteString forms wrap their bytes in a Buffer first, and
   * the forms without adapters use DEFAULT.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data>
      = parse(Buffer().write(byteString), scalarTypeAdapters)

  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, DEFAULT)

  /**
   * The short overloads send the full document without asking for persisted queries; the
   * three-argument form lets the caller choose.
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
   * Success branch: the server names the partner that was detached. The name is read as a string
   * and mapped to PartnerType by safeValueOf, and a missing value throws at the `!!`.
   */
  data class AsPartnerAccountDetached(
    val __typename: String,
    val partnerId: PartnerType
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@AsPartnerAccountDetached.__typename)
      writer.writeString(RESPONSE_FIELDS[1], this@AsPartnerAccountDetached.partnerId.rawValue)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forEnum("partnerId", "partnerId", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): AsPartnerAccountDetached = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val partnerId = PartnerType.safeValueOf(readString(RESPONSE_FIELDS[1])!!)
        AsPartnerAccountDetached(
          __typename = __typename,
          partnerId = partnerId
        )
      }
    }
  }

  /**
   * Error branch. code and message are required strings, so a null in any of the three fields
   * throws while reading.
   */
  data class AsDetachPartnerAccountError(
    val __typename: String,
    val code: String,
    val message: String
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@AsDetachPartnerAccountError.__typename)
      writer.writeString(RESPONSE_FIELDS[1], this@AsDetachPartnerAccountError.code)
      writer.writeString(RESPONSE_FIELDS[2], this@AsDetachPartnerAccountError.message)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("code", "code", null, false, null),
          ResponseField.forString("message", "message", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): AsDetachPartnerAccountError = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val code = readString(RESPONSE_FIELDS[1])!!
        val message = readString(RESPONSE_FIELDS[2])!!
        AsDetachPartnerAccountError(
          __typename = __typename,
          code = code,
          message = message
        )
      }
    }
  }

  /**
   * The result of the mutation, where __typename picks the branch. With "PartnerAccountDetached",
   * only asPartnerAccountDetached is set. With "DetachPartnerAccountError", only
   * asDetachPartnerAccountError is set. With any other type name both stay null, so callers must
   * check both.
   */
  data class DetachPartnerAccount(
    val __typename: String,
    val asPartnerAccountDetached: AsPartnerAccountDetached?,
    val asDetachPartnerAccountError: AsDetachPartnerAccountError?
  ) {
    /**
     * A null branch contributes no fields, so only the branch that was read adds fields after
     * __typename.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@DetachPartnerAccount.__typename)
      writer.writeFragment(this@DetachPartnerAccount.asPartnerAccountDetached?.marshaller())
      writer.writeFragment(this@DetachPartnerAccount.asDetachPartnerAccountError?.marshaller())
    }

    companion object {
      /**
       * Entries 1 and 2 differ only in their type condition, which decides whether each
       * readFragment block in invoke runs.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forFragment("__typename", "__typename", listOf(
            ResponseField.Condition.typeCondition(arrayOf("PartnerAccountDetached"))
          )),
          ResponseField.forFragment("__typename", "__typename", listOf(
            ResponseField.Condition.typeCondition(arrayOf("DetachPartnerAccountError"))
          ))
          )

      operator fun invoke(reader: ResponseReader): DetachPartnerAccount = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val asPartnerAccountDetached = readFragment<AsPartnerAccountDetached>(RESPONSE_FIELDS[1]) { reader ->
          AsPartnerAccountDetached(reader)
        }
        val asDetachPartnerAccountError = readFragment<AsDetachPartnerAccountError>(RESPONSE_FIELDS[2]) { reader ->
          AsDetachPartnerAccountError(reader)
        }
        DetachPartnerAccount(
          __typename = __typename,
          asPartnerAccountDetached = asPartnerAccountDetached,
          asDetachPartnerAccountError = asDetachPartnerAccountError
        )
      }
    }
  }

  /**
   * detachPartnerAccount is nullable and its field is declared optional, so a null result yields
   * Data(null) instead of throwing.
   */
  data class Data(
    val detachPartnerAccount: DetachPartnerAccount?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], this@Data.detachPartnerAccount?.marshaller())
    }

    companion object {
      /**
       * The argument map records that the partnerId argument is taken from the operation variable
       * of the same name that variables() supplies.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forObject("detachPartnerAccount", "detachPartnerAccount", mapOf<String, Any?>(
            "partnerId" to mapOf<String, Any?>(
              "kind" to "Variable",
              "variableName" to "partnerId")), true, null)
          )

      operator fun invoke(reader: ResponseReader): Data = reader.run {
        val detachPartnerAccount = readObject<DetachPartnerAccount>(RESPONSE_FIELDS[0]) { reader ->
          DetachPartnerAccount(reader)
        }
        Data(
          detachPartnerAccount = detachPartnerAccount
        )
      }

      /**
       * Same as responseFieldMapper(), but callable without an operation instance.
       */
      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
        Data(it)
      }
    }
  }

  companion object {
    /**
     * Fixed id string for this operation, returned by operationId().
     */
    const val OPERATION_ID: String =
        "f601fdf023fc09da56f87efb85d089e50db3382ed84110fa04d6287e6e90ee4e"

    /**
     * trimMargin strips the | margins, and `${'$'}` yields a literal dollar sign for the GraphQL
     * variable. The two inline fragments ask for exactly the fields that the two branch classes
     * read.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          |mutation DetachPartnerAccount(${'$'}partnerId: PartnerType!) {
          |  detachPartnerAccount(partnerId: ${'$'}partnerId) {
          |    __typename
          |    ... on PartnerAccountDetached {
          |      partnerId
          |    }
          |    ... on DetachPartnerAccountError {
          |      code
          |      message
          |    }
          |  }
          |}
          """.trimMargin()
        )

    /**
     * The name returned here matches the mutation name in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "DetachPartnerAccount"
    }
  }
}
