/*
 * In the spin's first half, moves the arc's start clockwise from the top while shortening its
 * sweep by the same amount, so its far end stays at the top.
 */
package fortuna.vegas.android.presentation.splash

import android.animation.ValueAnimator

internal class StartAngleListener(private val animator: ValueAnimator, private val spinner: SplashSpinnerDrawable) : ValueAnimator.AnimatorUpdateListener {
  override fun onAnimationUpdate(animation: ValueAnimator) {
    spinner.startAngle = (animator.animatedValue as Float) - 90
    spinner.sweepAngle = 360 - (animator.animatedValue as Float)
    spinner.invalidateSelf()
  }
}
