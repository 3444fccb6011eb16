/*
 * Lists three renewal states: enable renewal, disable renewal, or absent.
 */
package no.talrebex.bysykkel.ui.profile

enum class RenewalState {
	ENABLE_RENEWAL,
	DISABLE_RENEWAL,
	ABSENT
}
