package no.talrebex.bysykkel.model

/** A day pass an OBOS member can give away; id identifies it when it is shared. */
data class ObosGiveAway(val id: String = "")
