package no.talrebex.bysykkel.event

/** Bounds in pixels given to a compound drawable. */
data class DrawableSize(val width: Int, val height: Int)
