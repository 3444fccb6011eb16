package no.talrebex.bysykkel.event

/** The sides of a TextView, in the order setCompoundDrawablesRelative takes them. */
enum class DrawableAlignment {
    START, TOP, END, BOTTOM
}
