/*
 * Declares one hook for entering foreground and one for background.
 */
package no.talrebex.bysykkel.messages

interface ForegroundCallback {
    fun onForeground()
    fun onBackground()
}
