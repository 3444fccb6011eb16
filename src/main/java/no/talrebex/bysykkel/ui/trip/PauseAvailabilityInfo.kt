package no.talrebex.bysykkel.ui.trip

/**
 * Whether the pause control is shown, and whether it accepts input.
 */
data class PauseAvailabilityInfo (val isPauseFunctionVisible: Boolean, val isPauseFunctionEnabled: Boolean)
