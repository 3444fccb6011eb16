/*
 * Lets a screen ask its host to dismiss the soft keyboard.
 */
package no.talrebex.bysykkel.ui.onboarding

interface KeyboardHider {
    fun hideKeyboard()
}
