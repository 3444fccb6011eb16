/*
 * Lists subscription types: none, relative activated or pending, absolute, disabled.
 */
package no.talrebex.bysykkel.ui.profile

enum class SubscriptionType {
	NO_SUBSCRIPTION,
	RELATIVE_ACTIVATED_SUBSCRIPTION,
	RELATIVE_PENDING_SUBSCRIPTION,
	ABSOLUTE_SUBSCRIPTION,
	DISABLED_SUBSCRIPTION
}
