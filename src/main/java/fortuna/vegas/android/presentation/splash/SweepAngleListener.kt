/*
 * In the spin's second half, regrows the arc clockwise from the top, from no sweep back to a full
 * circle.
 */
package fortuna.vegas.android.presentation.splash

import android.animation.ValueAnimator

internal class SweepAngleListener(private val animator: ValueAnimator, private val spinner: SplashSpinnerDrawable) : ValueAnimator.AnimatorUpdateListener {
  override fun onAnimationUpdate(animation: ValueAnimator) {
    spinner.startAngle = -90f
    spinner.sweepAngle = animator.animatedValue as Float
    spinner.invalidateSelf()
  }
}
