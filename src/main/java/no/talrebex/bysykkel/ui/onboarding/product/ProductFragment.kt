package no.talrebex.bysykkel.ui.onboarding.product

import androidx.fragment.app.Fragment

/**
 * The product screen the object graph injects (AppComponent.injectProductFragment). No screen of
 * the app opens it; it holds only what the graph sets.
 */
class ProductFragment : Fragment() {
    lateinit var presenter: ProductPresenter
}
