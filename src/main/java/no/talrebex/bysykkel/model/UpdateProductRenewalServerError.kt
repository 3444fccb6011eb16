/*
 * Runtime exception for a failed product-renewal update, carrying a message and a
 * ProductRenewalErrorCode; the companion builds one from the mutation's Error.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.UpdateProductRenewalMutation
import no.talrebex.bysykkel.type.ProductRenewalErrorCode

class UpdateProductRenewalServerError(message: String, val errorCode: ProductRenewalErrorCode) : RuntimeException(message) {
    companion object {
        fun from(error: UpdateProductRenewalMutation.Error): UpdateProductRenewalServerError =
                UpdateProductRenewalServerError(error.c(), error.b())
    }
}
