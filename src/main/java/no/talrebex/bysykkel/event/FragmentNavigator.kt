package no.talrebex.bysykkel.event

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import no.talrebex.bysykkel.trondheim.R

/**
 * Fragment transactions on a host's "fragment" container. add puts a first screen in place with no
 * back stack entry; replace swaps the screen and, by default, lets Back return to the previous one.
 * Both return the commit's id (-1 without a back stack entry).
 */
object FragmentNavigator {

    fun replace(
        fragmentManager: FragmentManager,
        fragment: Fragment,
        addToBackStack: Boolean = true,
        tag: String? = null
    ): Int {
        val transaction = fragmentManager.beginTransaction().replace(R.id.fragment, fragment, tag)
        if (addToBackStack) {
            transaction.addToBackStack(tag)
        }
        return transaction.commit()
    }

    fun add(fragmentManager: FragmentManager, fragment: Fragment, tag: String? = null): Int =
        fragmentManager.beginTransaction().add(R.id.fragment, fragment, tag).commit()
}
