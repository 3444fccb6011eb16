/*
 * Onboarding screen that lists purchasable products and lets the user pick one, read how it works,
 * or go on to redeeming a code. onCreateView inflates the binding. onViewCreated then attaches the
 * presenter, builds the RecyclerView and its adapter, and only after that asks the presenter to
 * load, because showProducts reads the adapter back from the RecyclerView. onDestroyView detaches
 * and disposes the presenter so late results do not touch a dead binding. Product taps and the
 * proceed button go to the activity-scoped OnboardingViewModel, which decides what happens next.
 */
package no.talrebex.bysykkel.ui.onboarding.products

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import no.talrebex.bysykkel.databinding.FragmentProductsOnboardingBinding
import no.talrebex.bysykkel.messages.customtabs.CustomTabsClientProvider
import no.talrebex.bysykkel.messages.customtabs.CustomTabsManager
import no.talrebex.bysykkel.messages.customtabs.CustomTabsTitle
import no.talrebex.bysykkel.messages.customtabs.TermsUrls
import no.talrebex.bysykkel.model.Product
import no.talrebex.bysykkel.trondheim.R
import no.talrebex.bysykkel.ui.onboarding.OnboardingViewModel

class ProductsOnboardingFragment : BaseFragment(), ProductsView, ProductClickListener {

    /**
     * Scoped to the host activity, so the selection is shared with the other onboarding screens
     * using the same view model.
     */
    private val viewModel: OnboardingViewModel by activityViewModels()

    private lateinit var binding: FragmentProductsOnboardingBinding

    /**
     * Must be assigned before onViewCreated; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var presenter: OnboardingPresenter

    private var lifecycleHelper: CustomTabsManager? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentProductsOnboardingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        // Detaching first means nothing can reach the view while the subscriptions are being
        // released.
        presenter.detachView()
        presenter.dispose()
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        lifecycleHelper?.bind(requireActivity())
    }

    override fun onStop() {
        super.onStop()
        lifecycleHelper?.unbind(requireActivity())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        presenter.attachView(this)
        setupViews()
        // Runs after setupViews because a cached list may be pushed to showProducts during this
        // call, and that needs the adapter.
        presenter.loadProducts()
    }

    private fun setupViews() = with(binding) {
        toolbar.backButton.visibility = View.VISIBLE
        toolbar.backButton.setOnClickListener(this@ProductsOnboardingFragment::onBackClicked)
        toolbar.titleText.text = getString(R.string.onboarding_products)
        toolbar.titleText.visibility = View.VISIBLE
        howItWorksButton.setOnClickListener(this@ProductsOnboardingFragment::onHowItWorksClicked)
        proceedButton.setOnClickListener(this@ProductsOnboardingFragment::onProceedClicked)

        setupProductList()
    }

    private fun onBackClicked(view: View) {
        navigateBack()
    }

    private fun onHowItWorksClicked(view: View) {
        openHowItWorks()
    }

    private fun onProceedClicked(view: View) {
        completeOnboarding()
    }

    private fun setupProductList() {
        val layoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.VERTICAL,
            false
        )

        val adapter = ProductsAdapter(this)
        val recyclerView = binding.productsRecyclerView
        recyclerView.layoutManager = layoutManager
        // Lets the RecyclerView skip re-measuring itself when its contents change, since the list
        // size is fixed by the layout.
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(
            DividerItemDecoration(
                context,
                DividerItemDecoration.VERTICAL
            )
        )
    }

    override fun showProducts(products: List<Product>) {
        // The cast throws if the adapter is missing or of another type, so setupProductList must
        // have run first.
        val adapter = binding.productsRecyclerView.adapter as ProductsAdapter
        adapter.setProducts(products)
    }

    override fun onProductClick(product: Product) {
        viewModel.onProductSelected(product)
    }

    private fun navigateBack() {
        // Does nothing when the fragment is not attached, because activity is then null.
        activity?.onBackPressed()
    }

    private fun openHowItWorks() {
        // Opens the TermsUrls address in a custom tab titled with the how_it_works string.
        CustomTabsManager.open(
            hostActivity = requireActivity(),
            clientProvider = CustomTabsClientProvider.provide(requireContext()),
            url = TermsUrls.getUrl(),
            title = CustomTabsTitle(getString(R.string.how_it_works))
        )
    }

    private fun completeOnboarding() {
        viewModel.navigateToRedeemCode()
    }

    companion object {

        /**
         * Stores the login flag in the arguments under key_is_user_logged_in; it defaults to
         * false.
         */
        fun newInstance(isUserLoggedIn: Boolean = false): ProductsOnboardingFragment {
            val bundle = Bundle().apply {
                putBoolean("key_is_user_logged_in", isUserLoggedIn)
            }

            val fragment = ProductsOnboardingFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
