package no.talrebex.bysykkel

import no.talrebex.bysykkel.fragment.TripFields

/**
 * Shapes shared by the operations that return one trip through the tripFields fragment, so that
 * model Trip.from can take any of them. TripQuery.Trip and ActiveTripQuery.Result implement them.
 */
object TripQueries {
  /**
   * One trip object of a response: the object itself with its fragments.
   */
  interface TripQueryData {
    fun tripResult(): TripResult
  }

  /**
   * The fragments of a trip object, of which the model reads the trip fields.
   */
  interface TripResult {
    fun fields(): TripFields
  }
}
