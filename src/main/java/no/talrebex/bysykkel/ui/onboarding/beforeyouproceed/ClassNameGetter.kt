/*
 * Wraps a class and returns its fully qualified name whenever invoked as a function.
 */
package no.talrebex.bysykkel.ui.onboarding.beforeyouproceed

internal class ClassNameGetter(private val receiver: Class<*>) : () -> String {

    override fun invoke(): String {
        return receiver.name
    }
}
