/*
 * States of the e-mail field's error, set by the view model's input validation.
 */
package no.talrebex.bysykkel.ui.profile.edit

enum class FieldError {
    HINT,
    REQUIRED,
    EMPTY
}
