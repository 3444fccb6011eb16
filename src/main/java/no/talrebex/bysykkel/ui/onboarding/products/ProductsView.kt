/*
 * Rendering contract the presenter pushes product lists through; the products fragment implements
 * it.
 */
package no.talrebex.bysykkel.ui.onboarding.products

import no.talrebex.bysykkel.model.Product

interface ProductsView {

    fun showProducts(products: List<Product>)
}
