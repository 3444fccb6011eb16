package no.talrebex.bysykkel.login.customtabs

/** The welcome screen's name for the one Custom Tabs helper. */
typealias CustomTabsManager = no.talrebex.bysykkel.messages.customtabs.CustomTabsManager
