/*
 * Lets subclasses override only onAnimationEnd; the start and repeat callbacks do nothing.
 */
package fortuna.vegas.android.utils

import android.view.animation.Animation

abstract class AnimationListenerAdapter : Animation.AnimationListener {

    override fun onAnimationRepeat(animation: Animation?) {}

    override fun onAnimationStart(animation: Animation?) {}
}
