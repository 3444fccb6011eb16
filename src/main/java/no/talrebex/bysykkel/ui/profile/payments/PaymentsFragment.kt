/*
 * Hosts a toolbar and a two-page tab pager with receipts first and invoices second, and can start
 * on a preferred tab. In onCreate it registers listeners for two fragment-result keys. Each
 * listener walks the pager pages by the tag the state adapter uses and forwards the payment-method
 * flag to both page types, but the web-flow status only to invoice pages. The listeners read
 * tabsAdapter, which is assigned only in onViewCreated, so they rely on results arriving after the
 * view is set up. onDestroyView clears the activity's support action bar, which had been pointed
 * at this fragment's toolbar.
 */
package no.talrebex.bysykkel.ui.profile.payments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.setFragmentResultListener
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import no.talrebex.bysykkel.databinding.PaymentsWrapperBinding
import no.talrebex.bysykkel.messages.base.BaseFragment
import no.talrebex.bysykkel.trondheim.R
import no.talrebex.bysykkel.ui.payment.PaymentWebStatus

class PaymentsFragment : BaseFragment() {
    companion object {
        /**
         * The argument is stored only when it is non-null, so a null tab leaves the pager on page
         * 0.
         */
        fun newInstance(preferredTab: String?): PaymentsFragment {
            val bundle = Bundle()
            preferredTab?.let { bundle.putString("ARG_PREFERRED_TAB", preferredTab) }
            val fragment = PaymentsFragment().apply { arguments = bundle }
            return fragment
        }
    }

    private lateinit var binding: PaymentsWrapperBinding
    private lateinit var tabsAdapter: PaymentsTabsAdapter

    /**
     * Requires the host to be an AppCompatActivity; the cast throws otherwise.
     */
    private fun setupToolbar() {
        (activity as AppCompatActivity).also {
            it.setSupportActionBar(binding.toolbar)
            it.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
    }

    private fun setupTabs() {
        tabsAdapter = PaymentsTabsAdapter(this)
        binding.viewPager.adapter = tabsAdapter

        // The mediator is attached after the adapter is set, and it labels each tab through
        // configureTabTitle.
        TabLayoutMediator(binding.paymentsTabs, binding.viewPager) { tab, position ->
            configureTabTitle(tab, position)
        }.attach()

        arguments?.getString("ARG_PREFERRED_TAB")?.let {
            // "Invoices" selects page 1, and any other string selects page 0; a missing argument
            // skips the call entirely.
            val page = when (it) {
                "Invoices" -> 1
                else -> 0
            }
            binding.viewPager.setCurrentItem(page)
        }
    }

    private fun configureTabTitle(tab: TabLayout.Tab, position: Int) {
        // The positions match PaymentsTabsAdapter's two pages, and any other position throws.
        val title = when (position) {
            0 -> requireContext().getString(R.string.receipts)
            1 -> requireContext().getString(R.string.profile_payments_invoices)
            else -> {
                throw RuntimeException("Invalid position for station list page title")
            }
        }
        tab.text = title
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A false flag is forwarded too, and each page decides what to do with it.
        setFragmentResultListener("PaymentMethodUpdateRequest") { _, bundle ->
            val result = bundle.getBoolean("KEY_PAYMENT_METHOD_UPDATED")
            // Child fragments of the pager are looked up by the "f" + position tag
            for (i in 0 until tabsAdapter.itemCount) {
                // A page that has not been created yet gives null and falls through to the empty
                // branch.
                val fragment = childFragmentManager.findFragmentByTag("f${i}")
                when (fragment) {
                    is OrdersInfoFragment -> fragment.onPaymentMethodUpdated(result)
                    is InvoicesFragment -> fragment.onPaymentMethodUpdated(result)
                    else -> {}
                }
            }
        }
        setFragmentResultListener("InvoicePaymentWebRequest") { _, bundle ->
            val status = bundle.getString("KEY_PAYMENT_WEB_FLOW_STATUS", PaymentWebStatus.UNDEFINED.name)
            for (i in 0 until tabsAdapter.itemCount) {
                val fragment = childFragmentManager.findFragmentByTag("f${i}")
                when (fragment) {
                    is InvoicesFragment -> fragment.onPaymentWebFlowResult(status)
                    else -> {}
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = PaymentsWrapperBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        (activity as? AppCompatActivity)?.setSupportActionBar(null)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        setupTabs()
    }
}
