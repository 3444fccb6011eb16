package no.talrebex.bysykkel.messages

/**
 * Not to be confused with Snackbar, which represents a snackbar _view_. This is the text content
 * of a snackbar and whether it is a warning.
 */
data class SnackbarInfo(val text: TextWithFormat, val isWarning: Boolean)
