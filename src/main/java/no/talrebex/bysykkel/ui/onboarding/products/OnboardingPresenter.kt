/*
 * Presenter contract the products screen drives: attach a view, load products, detach, then
 * dispose.
 */
package no.talrebex.bysykkel.ui.onboarding.products

interface OnboardingPresenter {

    fun detachView()

    fun dispose()

    fun attachView(view: ProductsView)

    fun loadProducts()
}
