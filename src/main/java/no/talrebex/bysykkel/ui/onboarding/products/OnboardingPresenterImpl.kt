/*
 * Loads the purchasable products for onboarding and pushes them to an attached ProductsView.
 * loadProducts first shows any list already held in SessionState, then subscribes to
 * TripRepository.getAllProducts; each emission is stored in SessionState and re-read from it
 * before reaching the view. The view reference is nullable, so results that arrive after
 * detachView are dropped rather than rendered. Subscriptions are collected in a
 * CompositeDisposable that dispose releases. attachView must come before loadProducts, or the
 * cached list is sent to no one.
 */
package no.talrebex.bysykkel.ui.onboarding.products

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import no.talrebex.bysykkel.SessionState
import no.talrebex.bysykkel.event.rx.DisposableManager
import no.talrebex.bysykkel.model.Product
import no.talrebex.bysykkel.network.service.TripRepository
import timber.log.Timber

class ProductsOnboardingPresenter(
    private val bysykkelService: TripRepository
) : OnboardingPresenter {

    /**
     * A var because DisposableManager.add returns the container to keep, which replaces this one.
     */
    private var disposables = CompositeDisposable()
    private var view: ProductsView? = null

    override fun detachView() {
        view = null
    }

    override fun dispose() {
        // Called as the fragment's view is destroyed, so a fetch still running then is dropped.
        DisposableManager.dispose(disposables)
    }

    override fun attachView(view: ProductsView) {
        this.view = view
    }

    override fun loadProducts() {
        val cachedProducts = SessionState.getInstance().purchasableProducts
        // With an empty cache the view gets nothing until the network emits, so the list stays
        // blank until then.
        if (cachedProducts.isNotEmpty()) {
            sendProductsToView(cachedProducts)
        }

        val observable = bysykkelService.getAllProducts()
        val disposable = observable.subscribeWith(ProductsLoadObserver())
        // Each call adds another subscription, so calling loadProducts twice runs two fetches that
        // both update the view.
        disposables = DisposableManager.add(disposables, disposable)
    }

    private fun sendProductsToView(products: List<Product>) {
        view?.showProducts(products)
    }

    private inner class ProductsLoadObserver : DisposableObserver<List<Product>>() {

        override fun onNext(products: List<Product>) {
            handleProducts(products)
        }

        /**
         * Failures are only logged, and the view is never told, so whatever list it already shows,
         * cached or empty, stays on screen.
         */
        override fun onError(e: Throwable) {
            Timber.e(e, "An error occurred while loading products")
        }

        override fun onComplete() {
            Timber.d("Products loaded successfully")
        }

        private fun handleProducts(products: List<Product>) {
            SessionState.getInstance().setProducts(products)
            // The view gets SessionState's purchasableProducts rather than the raw emission, so it
            // sees the same list the cached path shows.
            sendProductsToView(
                products = SessionState.getInstance().purchasableProducts
            )
        }
    }
}
