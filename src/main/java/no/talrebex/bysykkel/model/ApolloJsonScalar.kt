package no.talrebex.bysykkel.model

/** A value of the JSON scalar type: the decoded JSON object. */
data class ApolloJsonScalar(val map: Map<String, Any>)
