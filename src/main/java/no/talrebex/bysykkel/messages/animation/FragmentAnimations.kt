package no.talrebex.bysykkel.messages.animation

import androidx.annotation.AnimRes

/**
 * The four animations of a fragment transaction, as FragmentTransaction.setCustomAnimations takes
 * them. With two, the back-stack pop animations are none.
 */
data class FragmentAnimations(
    @AnimRes val enter: Int,
    @AnimRes val exit: Int,
    @AnimRes val popEnter: Int = 0,
    @AnimRes val popExit: Int = 0
)
