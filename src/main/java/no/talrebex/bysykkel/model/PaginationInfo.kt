/*
 * Says whether a paged list can request another page after this one.
 */
package no.talrebex.bysykkel.model

data class PaginationInfo(val hasNextPage: Boolean)
