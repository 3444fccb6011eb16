/*
 * Supplies the two pages of the stations sheet: position 0 lists all stations and position 1 the
 * user's own, each a new StationListFragment. getItemCount must stay in step with the when
 * branches, because any other position throws.
 */
package no.talrebex.bysykkel.ui.station.list

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * The [FragmentStateAdapter] for the pages of the Sheet Fragment.
 */
class StationListPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

    override fun getItemCount(): Int = 2

    override fun createFragment(position: Int): Fragment =
        when (position) {
            0 -> StationListFragment.newInstance(StationListType.ALL_STATIONS)
            1 -> StationListFragment.newInstance(StationListType.MY_STATIONS)
            else -> throw IllegalArgumentException("$position is not a valid item")
        }

    companion object
}
