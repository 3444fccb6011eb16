/*
 * Callback that a product row's button invokes with the product bound to that row.
 */
package no.talrebex.bysykkel.ui.onboarding.products

import no.talrebex.bysykkel.model.Product

interface ProductClickListener {

    fun onProductClick(product: Product)
}
