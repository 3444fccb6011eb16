package no.talrebex.bysykkel.event

import android.view.View

// The slide animations of ViewAnimationsKt in the plain-call form, taking the view first.

fun animateSlideInFromLeft(view: View) = view.animateSlideInFromLeft()

fun animateSlideInFromRight(view: View) = view.animateSlideInFromRight()

fun animateSlideOutToLeft(view: View) = view.animateSlideOutToLeft()

fun animateSlideOutToRight(view: View) = view.animateSlideOutToRight()
