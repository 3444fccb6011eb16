/*
 * Measures how long one GraphQL operation takes and reports it to Analytics, either as a timing or
 * as an error with its message. The clock starts when the tracker is built, so it should be
 * created through forOperation just before the request is sent, then closed with stop or
 * stopWithError.
 */
package no.talrebex.bysykkel.api

import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import java.util.Date
import no.talrebex.bysykkel.analytics.Analytics

/**
 * Tracks ApolloClient GraphQL request timing.
 */
class GraphQlRequestTracker(
        private val analytics: Analytics,
        private val operationName: String) {

    private fun elapsedMillis() : Long {
        return Date().time - startTime
    }

    private val startTime = Date().time

    @Suppress("unused")
    fun stop() {
        analytics.logTiming(elapsedMillis(), "Platform GQL Request", operationName)
    }

    @Suppress("unused")
    fun stopWithError(error: String) {
        analytics.logError(elapsedMillis(), "Platform GQL Request Error", operationName, error)
    }

    companion object {
        fun forOperation(analytics: Analytics, operation: Operation<*, *, *>): GraphQlRequestTracker {
            return GraphQlRequestTracker(analytics, describeOperation(operation))
        }

        private fun describeOperation(operation: Operation<*, *, *>): String {
            // A mutation named Rides gives RidesMutation, while any other operation, subscriptions
            // included, gets the Query suffix.
            val type = if (operation is Mutation) "Mutation" else "Query"
            return operation.name().name() + type
        }
    }
}
