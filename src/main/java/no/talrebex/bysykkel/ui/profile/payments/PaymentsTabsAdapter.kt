/*
 * Supplies the two payment pager pages, orders at position 0 and invoices at position 1. The count
 * is fixed at 2, and any other position throws.
 */
package no.talrebex.bysykkel.ui.profile.payments

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class PaymentsTabsAdapter(fragment: Fragment): FragmentStateAdapter(fragment) {
    companion object {}

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> OrdersInfoFragment.create()
            1 -> InvoicesFragment.create()
            else -> throw IllegalArgumentException("$position is not a valid item")
        }
    }

    override fun getItemCount(): Int {
        return 2
    }
}
