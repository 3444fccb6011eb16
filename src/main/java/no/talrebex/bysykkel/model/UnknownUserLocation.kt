package no.talrebex.bysykkel.model

/** No location is known yet. */
object UnknownUserLocation : UserLocation()
