package no.talrebex.bysykkel.messages.customtabs

/** The title shown when a page opens outside a Custom Tab. */
data class CustomTabsTitle(val title: String)
