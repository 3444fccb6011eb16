package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.ScalarType

/**
 * The schema's scalars that need a type adapter. ApolloClient registers one for each of these but
 * ID (di/NetworkModule.kt), which Apollo maps to a String by itself.
 */
enum class CustomType : ScalarType {
  ID {
    override fun typeName(): String = "ID"

    override fun className(): String = "kotlin.String"
  },

  /**
   * A point in time, as "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" in UTC.
   */
  ISODATETIME {
    override fun typeName(): String = "ISODateTime"

    override fun className(): String = "java.util.Date"
  },

  /**
   * An amount of money, in the system's currency.
   */
  MONEY {
    override fun typeName(): String = "Money"

    override fun className(): String = "kotlin.Double"
  },

  /**
   * Any JSON object.
   */
  JSON {
    override fun typeName(): String = "JSON"

    override fun className(): String = "no.talrebex.bysykkel.model.ApolloJsonScalar"
  },

  NONNEGATIVEINT {
    override fun typeName(): String = "NonNegativeInt"

    override fun className(): String = "kotlin.Int"
  },

  POSITIVEINT {
    override fun typeName(): String = "PositiveInt"

    override fun className(): String = "kotlin.Int"
  }
}
