package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.RequiredUserInputQuery

/** What the user must still fill in; email is set when an e-mail address is required. */
data class RequiredUserInput(val email: Boolean = false) {

    companion object {

        fun from(requiredUserInput: RequiredUserInputQuery.RequiredUserInput): RequiredUserInput =
            RequiredUserInput(requiredUserInput.email)
    }
}
