/*
 * Callback interface that receives a single piece of text.
 */
package no.talrebex.bysykkel.map

interface TextConsumer {
    fun accept(text: String)
}
