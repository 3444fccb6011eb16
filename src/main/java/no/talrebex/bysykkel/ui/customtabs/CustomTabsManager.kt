package no.talrebex.bysykkel.ui.customtabs

/** The phone-number screen's name for the one Custom Tabs helper. */
typealias CustomTabsManager = no.talrebex.bysykkel.messages.customtabs.CustomTabsManager
