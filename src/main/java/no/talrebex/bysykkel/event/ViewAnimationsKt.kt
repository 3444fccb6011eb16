package no.talrebex.bysykkel.event

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import no.talrebex.bysykkel.trondheim.R

/**
 * Animate a view in from the left.
 */
fun View.animateSlideInFromLeft() {
  // Use a hardware layer while the animation runs
  setLayerType(View.LAYER_TYPE_HARDWARE, null)
  
  // Each call loads a new Animation, so the listener below belongs to this view only.
  val anim = AnimationUtils.loadAnimation(context, R.anim.onboarding_slide_in_left_medium)

  anim.setAnimationListener(object : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {
      // Made visible at start so a hidden view appears as it slides in.
      visibility = View.VISIBLE
    }

    override fun onAnimationEnd(animation: Animation?) {
      // The hardware layer is kept only while the slide runs.
      setLayerType(View.LAYER_TYPE_NONE, null)
    }

    override fun onAnimationRepeat(animation: Animation?) {}
  })

  startAnimation(anim)
}

/**
 * Animate a view in from the right.
 */
fun View.animateSlideInFromRight() {
  // Use a hardware layer while the animation runs
  setLayerType(View.LAYER_TYPE_HARDWARE, null)
  
  val anim = AnimationUtils.loadAnimation(context, R.anim.onboarding_slide_in_right_medium)

  anim.setAnimationListener(object : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {
      // Visible from the first frame, as in the left variant.
      visibility = View.VISIBLE
    }

    override fun onAnimationEnd(animation: Animation?) {
      setLayerType(View.LAYER_TYPE_NONE, null)
    }

    override fun onAnimationRepeat(animation: Animation?) {}
  })

  startAnimation(anim)
}

/**
 * Animate a view out to the left.
 */
fun View.animateSlideOutToLeft() {
  // Use a hardware layer while the animation runs
  setLayerType(View.LAYER_TYPE_HARDWARE, null)
  
  val anim = AnimationUtils.loadAnimation(context, R.anim.onboarding_slide_out_left_medium)

  anim.setAnimationListener(object : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {}
    override fun onAnimationEnd(animation: Animation?) {
      // GONE is set only at the end, so the view stays visible while sliding out and then takes no
      // layout space.
      visibility = View.GONE
      setLayerType(View.LAYER_TYPE_NONE, null)
      // Detaches the finished animation from the now hidden view.
      clearAnimation()
    }
    override fun onAnimationRepeat(animation: Animation?) {}
  })

  startAnimation(anim)
}

/**
 * Animate a view out to the right.
 */
fun View.animateSlideOutToRight() {
  // Use a hardware layer while the animation runs
  setLayerType(View.LAYER_TYPE_HARDWARE, null)
  
  val anim = AnimationUtils.loadAnimation(context, R.anim.onboarding_slide_out_right_medium)

  anim.setAnimationListener(object : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {}
    override fun onAnimationEnd(animation: Animation?) {
      // Same end sequence as the left variant.
      visibility = View.GONE
      setLayerType(View.LAYER_TYPE_NONE, null)
      clearAnimation()
    }
    override fun onAnimationRepeat(animation: Animation?) {}
  })

  startAnimation(anim)
}
