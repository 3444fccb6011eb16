/*
 * Animates a ProgressBar's progress and rotation together, from their current values to a target.
 * animateTo records the bar's present progress and rotation as the start and clamps the target
 * progress to 0..max. It then picks the rotation target from the direction flags and starts this
 * Animation on the bar. applyTransformation then interpolates both values on each frame. A null
 * bar turns every call into a no-op.
 */
package no.talrebex.bysykkel.ui.onboarding.profile

import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.ProgressBar

class SpinnerAnimation(private val progressBar: ProgressBar?, private val durationMs: Long) :
    Animation() {
    private var startProgress: Int = 0
    private var targetProgress: Int = 0
    private var startRotation: Float = 0.toFloat()
    private var targetRotation: Float = 0.toFloat()

    private var clockwise: Boolean = false
    private var counterClockwise: Boolean = false

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        // Both values move linearly with interpolatedTime. For example, start 20, target 80 at
        // time 0.5 gives progress 50.
        val progress = startProgress + (targetProgress - startProgress) * interpolatedTime
        val rotation = startRotation + (targetRotation - startRotation) * interpolatedTime

        if (progressBar != null) {
            progressBar.progress = progress.toInt()
            progressBar.rotation = rotation
        }
    }

    fun setClockwise(clockwise: Boolean) {
        this.clockwise = clockwise
        if (clockwise && counterClockwise) counterClockwise = false
    }

    fun animateTo(progress: Int, finalRotation: Float) {
        if (progressBar != null) {
            targetProgress = if (progress < 0) 0 else progress
            targetProgress =
                if (targetProgress > progressBar.max) progressBar.max else targetProgress


            // Kotlin's % keeps the sign. For the current angle, a negative value is shifted by 360
            // first, so -90 becomes 270 and 450 becomes 90.
            targetRotation = finalRotation % 360
            if (progressBar.rotation < 0) {
                progressBar.rotation += 360f
            }
            progressBar.rotation = progressBar.rotation % 360

            startProgress = progressBar.progress
            startRotation = progressBar.rotation

            // If clockwise flag is set, always move in the clockwise direction
            // If counterClockwise flag is set, always move in the counterClockwise direction
            if (clockwise && targetRotation < startRotation) {
                targetRotation += 360
            }
            if (counterClockwise && targetRotation > startRotation) {
                targetRotation -= 360
            }

            // The duration is applied on every call, before the animation restarts on the bar.
            duration = durationMs
            progressBar.startAnimation(this)
        }
    }

    fun animateToProgress(progress: Int) {
        if (progressBar != null) {
            // Reuses the current angle as the rotation target. For an angle already in 0..360,
            // only the progress moves.
            animateTo(progress, progressBar.rotation)
        }
    }
}
