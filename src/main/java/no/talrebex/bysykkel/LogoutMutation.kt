/*
 * Defines the GraphQL mutation `Logout`, which takes no variables and asks for one nullable
 * boolean field, `logOutFromApp`, for use with the Apollo runtime. Request bodies are built by
 * `OperationRequestBodyComposer` from this operation's minified document and name. Responses are
 * read by `SimpleOperationResponseParser`, which calls `responseFieldMapper()`; that mapper hands
 * the reader to `Data.MAPPER`, which reads the single field into `Data`. `Data.marshaller()`
 * writes the same field back, using the same `FIELDS` descriptor that the reader uses.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseWriter
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import java.io.IOException
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

class LogoutMutation : Mutation<LogoutMutation.Data, LogoutMutation.Data, Operation.Variables> {
    override fun name(): OperationName {
        return OPERATION_NAME
    }

    /**
     * Passes both flags through unchanged, while the shorter overloads below fix them to the usual
     * values.
     */
    override fun composeRequestBody(withOptimisticUpdates: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: ScalarTypeAdapters): ByteString {
        return OperationRequestBodyComposer.compose(this, withOptimisticUpdates, withQueryDocument, scalarTypeAdapters)
    }

    @Throws(IOException::class)
    override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
        SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

    /**
     * Wraps the bytes in an okio `Buffer` and delegates to the `BufferedSource` overload, so every
     * parse overload ends in `SimpleOperationResponseParser`.
     */
    @Throws(IOException::class)
    override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
        parse(Buffer().write(byteString), scalarTypeAdapters)

    /**
     * The overloads without adapters fall back to `ScalarTypeAdapters.DEFAULT`, which is enough
     * because the only field is a built-in boolean.
     */
    @Throws(IOException::class)
    override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

    @Throws(IOException::class)
    override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

    /**
     * `withOptimisticUpdates = false` and `withQueryDocument = true` here, so the body carries the
     * full minified document rather than relying on the operation id alone.
     */
    override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
        OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

    override fun composeRequestBody(): ByteString =
        OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT)

    private class LogoutResponseFieldMapper : com.apollographql.apollo.api.internal.ResponseFieldMapper<Data> {
        override fun map(responseReader: com.apollographql.apollo.api.internal.ResponseReader): Data {
            return Data.MAPPER.a(responseReader)
        }
    }

    override fun responseFieldMapper(): com.apollographql.apollo.api.internal.ResponseFieldMapper<Data> {
        return LogoutResponseFieldMapper()
    }

    override fun queryDocument(): String {
        return QUERY_DOCUMENT
    }

    /**
     * `Data` is both the raw and the wrapped data type, so it is returned as is.
     */
    override fun wrapData(data: Data?): Data? {
        return data
    }

    override fun variables(): Operation.Variables {
        return Operation.EMPTY_VARIABLES
    }

    override fun operationId(): String {
        return "b1c4263e5a0ce7020e994b9803e50a5995cf060d6a6438fb466245693fce42de"
    }

    data class Data (val logOutFromApp: Boolean?): Operation.Data {
        override fun marshaller(): com.apollographql.apollo.api.internal.ResponseFieldMarshaller {
            return object : com.apollographql.apollo.api.internal.ResponseFieldMarshaller {
                override fun marshal(writer: ResponseWriter) {
                    // Writes through `FIELDS[0]`, the same descriptor `LogoutDataMapper` reads
                    // with, so marshalling and mapping round-trip the one field.
                    writer.writeBoolean(Data.FIELDS[0], this@Data.logOutFromApp)
                }
            }
        }
        companion object {
            val MAPPER: LogoutDataMapper = LogoutDataMapper()
            /**
             * Response name and field name are both `logOutFromApp`, there are no arguments, and
             * `optional` is true, which is why `Data.logOutFromApp` is a nullable `Boolean`.
             */
            private val FIELDS = arrayOf<ResponseField>(ResponseField.forBoolean("logOutFromApp", "logOutFromApp", null, true, null))
        }

        class LogoutDataMapper {
            fun a(reader: com.apollographql.apollo.api.internal.ResponseReader): Data
          {
                // May yield null, because the field is declared optional; the null is stored in
                // `Data` unchanged.
                val logOutFromApp = reader.readBoolean(Data.FIELDS[0])

                return Data(logOutFromApp)
            }
        }
    }
    companion object {
        private val OPERATION_NAME: OperationName = object : OperationName {
            override fun name() = "Logout"
        }
        /**
         * Minified once when the companion object is initialized, then reused by `queryDocument()`
         * on every request.
         */
        private val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify("mutation Logout {\n  logOutFromApp\n}")
    }
}
