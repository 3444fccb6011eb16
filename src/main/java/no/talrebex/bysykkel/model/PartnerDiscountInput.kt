package no.talrebex.bysykkel.model

/** The partner data sent to apply a partner discount; for now only Milan ATM cards. */
class PartnerDiscountInput private constructor(val milanAtmInput: MilanAtmInput?) {

    class Builder {
        private var milanAtmInput: MilanAtmInput? = null

        fun addMilanAtmInput(input: MilanAtmInput): Builder = apply { milanAtmInput = input }

        fun build(): PartnerDiscountInput = PartnerDiscountInput(milanAtmInput)
    }
}
