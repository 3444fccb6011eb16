package no.talrebex.bysykkel.messages.view

/**
 * A view visibility held in view-model state; the data binding maps each value to the View constant
 * of the same name.
 */
enum class Visibility {
    VISIBLE,
    INVISIBLE,
    GONE
}
