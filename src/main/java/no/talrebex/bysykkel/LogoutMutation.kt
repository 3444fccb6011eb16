package no.talrebex.bysykkel

import e.a.a.h.m
import e.a.a.h.n
import e.a.a.h.o
import e.a.a.h.r
import e.a.a.h.t
import e.a.a.h.v.h
import e.a.a.h.v.k
import e.a.a.h.v.p
import j.i

/**
 * The response data is passed through unchanged by f(); the operation has no variables in its
 * document.
 */
class LogoutMutation : m<LogoutMutation.Data, LogoutMutation.Data, n.c> {
    override fun a(): o {
        return OPERATION_NAME
    }

    override fun b(withOptimisticUpdates: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: t): i {
        return h.a(this, withOptimisticUpdates, withQueryDocument, scalarTypeAdapters)
    }

    private class LogoutResponseFieldMapper : e.a.a.h.v.m<Data> {
        override fun a(responseReader: e.a.a.h.v.o): Data {
            return Data.MAPPER.a(responseReader)
        }
    }

    override fun d(): e.a.a.h.v.m<Data> {
        return LogoutResponseFieldMapper()
    }

    override fun e(): String {
        return QUERY_DOCUMENT
    }

    override fun f(data: Data ): Data  {
        return data
    }

    override fun g(): n.c {
        return n.b
    }

    override fun c(): String {
        return "b1c4263e5a0ce7020e994b9803e50a5995cf060d6a6438fb466245693fce42de"
    }

    data class Data (val logOutFromApp: Boolean?): n.b {
        override fun a(): e.a.a.h.v.n {
            return object : e.a.a.h.v.n {
                override fun a(writer: p) {
                    // The writer and the mapper both use FIELDS[0], so the field name stays the
                    // same in both directions.
                    writer.e(Data.FIELDS[0], this@Data.logOutFromApp)
                }
            }
        }
        companion object {
            val MAPPER: LogoutDataMapper = LogoutDataMapper()
            private val FIELDS = arrayOf<r>(r.a("logOutFromApp", "logOutFromApp", null, true, null))
        }

        class LogoutDataMapper {
            fun a(reader: e.a.a.h.v.o): Data
          {
                // The value may be null, which is why Data holds a Boolean?.
                val logOutFromApp = reader.h(Data.FIELDS[0])

                return Data(logOutFromApp)
            }
        }
    }
    companion object {
        private val OPERATION_NAME: o = object : o {
            override fun a() = "Logout"
        }
        /**
         * The field selected here must match the name in FIELDS, or the mapper will not find it in
         * the response.
         */
        private val QUERY_DOCUMENT: String = k.a("mutation Logout {\n  logOutFromApp\n}")
    }
}
