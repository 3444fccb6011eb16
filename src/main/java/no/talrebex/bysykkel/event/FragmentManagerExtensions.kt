package no.talrebex.bysykkel.event

import android.os.Handler
import android.os.Looper
import androidx.annotation.IdRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import no.talrebex.bysykkel.messages.animation.FragmentAnimations

/*
 * Fragment transactions with custom animations for the activity's containers. show replaces what the
 * container holds; add puts the fragment on top and on the back stack, so Back (or popBackStack)
 * returns to what was there.
 */

private fun FragmentManager.transaction(animations: FragmentAnimations): FragmentTransaction =
    beginTransaction().setCustomAnimations(
        animations.enter, animations.exit, animations.popEnter, animations.popExit
    )

private fun FragmentTransaction.commit(allowStateLoss: Boolean) {
    if (allowStateLoss) commitAllowingStateLoss() else commit()
}

fun FragmentManager.showFragment(
    fragment: Fragment,
    @IdRes containerId: Int,
    animations: FragmentAnimations,
    tag: String?,
    allowStateLoss: Boolean = false
) {
    transaction(animations)
        .replace(containerId, fragment, tag)
        .commit(allowStateLoss)
}

fun FragmentManager.addFragment(
    fragment: Fragment,
    @IdRes containerId: Int,
    animations: FragmentAnimations,
    tag: String?,
    allowStateLoss: Boolean = false
) {
    transaction(animations)
        .add(containerId, fragment, tag)
        .addToBackStack(tag)
        .commit(allowStateLoss)
}

/**
 * Hides the fragment once the transactions already asked for have run, and only if it is still
 * there: one of them may replace its container (a new trip screen), and hiding a fragment that the
 * same batch removes crashes the fragment library (its view is gone).
 */
fun FragmentManager.hideFragment(fragment: Fragment, animations: FragmentAnimations) {
    Handler(Looper.getMainLooper()).post {
        if (fragment.isAdded && !fragment.isRemoving) {
            transaction(animations)
                .hide(fragment)
                .commitAllowingStateLoss()
        }
    }
}

fun FragmentManager.removeFragment(fragment: Fragment, animations: FragmentAnimations) {
    transaction(animations)
        .remove(fragment)
        .commitAllowingStateLoss()
}

/** A dialog fragment is dismissed as a dialog; any other fragment is removed. */
fun FragmentManager.dismissFragment(fragment: Fragment, animations: FragmentAnimations) {
    if (fragment is DialogFragment) {
        fragment.dismissAllowingStateLoss()
    } else {
        removeFragment(fragment, animations)
    }
}
