/*
 * Shows a list of orders from a view model and turns the view model's message, error and
 * navigation signals into toasts or calls on the hosting ProfileActivity. onCreateView inflates
 * the binding and gives it the view model. onViewCreated then sets up the list and subscribes to
 * the view model, so the observers live only as long as the view. An order token picked through
 * the ReceiptOpener callback opens a receipt via the activity, and a parent fragment can ask for a
 * reload through onPaymentMethodUpdated.
 */
package no.talrebex.bysykkel.ui.profile.payments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import no.talrebex.bysykkel.databinding.UnpaidOrdersBindingBase
import no.talrebex.bysykkel.common.decoration.LineDividerDecoration
import no.talrebex.bysykkel.model.UipPlatformError
import no.talrebex.bysykkel.trondheim.R
import no.talrebex.bysykkel.ui.profile.ProfileActivity

class OrdersInfoFragment : OrdersInfoFragmentBase(), ReceiptOpener {
    private val viewModel: OrdersInfoViewModel by viewModels()
    private lateinit var binding: UnpaidOrdersBindingBase
    /**
     * The adapter gets this fragment as its ReceiptOpener, so item taps come back to
     * onOrderTokenSelected; one adapter instance is reattached to each new view.
     */
    private val ordersAdapter = OrderInfoAdapter(this)

    companion object {
        fun create(): OrdersInfoFragment {
            return OrdersInfoFragment()
        }
    }

    /**
     * The unchecked cast fails if the fragment is detached or hosted by an activity other than
     * ProfileActivity.
     */
    private fun returnToProfile() {
        (activity as ProfileActivity).openPaymentMethodDetails()
    }

    /**
     * When the fragment has no context, no toast is shown and the result is null.
     */
    private fun showMessageResource(@StringRes messageResId: Int) =
        context?.let { Toast.makeText(it, messageResId, Toast.LENGTH_LONG).show() }

    private fun showPlatformError(error: UipPlatformError) =
        context?.let { Toast.makeText(it, error.getLocalizedErrorDescription(it), Toast.LENGTH_LONG).show() }

    private fun observeViewModel() {
        viewModel.ordersInfoLiveData.observe(viewLifecycleOwner, Observer {
            // Each emitted list replaces the adapter's current list.
            ordersAdapter.submitList(it)
        })
        viewModel.event.observe(viewLifecycleOwner) { errorMessageResId ->
            showMessageResource(errorMessageResId)
        }
        viewModel.error.observe(viewLifecycleOwner) { error ->
            showPlatformError(error)
        }
        // Any emitted value triggers the return; the value itself is ignored.
        viewModel.navigateTo.observe(viewLifecycleOwner) {
            returnToProfile()
        }
    }

    fun onPaymentMethodUpdated(updated: Boolean) {
        // A false flag leaves the current data untouched.
        if (updated) viewModel.refresh()
    }

    override fun onOrderTokenSelected(orderToken: String) {
        (activity as ProfileActivity).openReceiptInCustomTab(orderToken)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = UnpaidOrdersBindingBase.inflate(inflater, container, false)
        binding.viewModel = viewModel
        // Without a lifecycle owner, binding expressions that read LiveData would not update.
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.ordersList.layoutManager = LinearLayoutManager(view.context)
        binding.ordersList.setHasFixedSize(true)
        binding.ordersList.addItemDecoration(
            LineDividerDecoration(view.context, R.drawable.line_divider, 0, 0)
        )
        binding.ordersList.adapter = ordersAdapter
        // Observers are registered here because viewLifecycleOwner is only available once the view
        // exists.
        observeViewModel()
    }
}
