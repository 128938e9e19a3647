package fortuna.vegas.android.animation

import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import fortuna.vegas.android.cp.R

class AnimationFactory {

    companion object{

        fun loadFadeInAccountAnimation(context: Context): Animation{
            return AnimationUtils.loadAnimation(context, R.anim.fade_in_account_animation)
        }

        fun loadFadeInAnimation(context: Context): Animation{
            return AnimationUtils.loadAnimation(context, R.anim.fade_in_animation)
        }

        fun loadSlideDownAnimation(context: Context): Animation{
            return AnimationUtils.loadAnimation(context, R.anim.slide_down_animation)
        }

        fun loadSlideUpBottomAnimation(context: Context): Animation{
            return AnimationUtils.loadAnimation(context, R.anim.slide_up_bottom_animation)
        }

        /**
         * Animate any android view to new height
         *
         * @param startHeight current height of view being animated
         * @param endHeight required height to animate to
         * @param view view that is being animated
         * @param duration time in ms animation should take place
         */
        fun animateHeight(startHeight: Int, endHeight: Int, view: View,
                          duration: Long) {

            // Emits every intermediate int each frame, e.g. 100 to 300 over 300 ms passes through
            // about 200 halfway.
            val anim = ValueAnimator.ofInt(startHeight, endHeight)
            anim.duration = duration
            anim.addUpdateListener(ViewHeightUpdateListener(view))
            anim.start()
        }

        /**
         * Reassigning layoutParams requests a new layout; changing height alone would not
         * re-measure the view.
         */
        private class ViewHeightUpdateListener(private val view: View) : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                // The cast holds because the animator is always built with ofInt.
                val value = valueAnimator.animatedValue as Int
                // Assumes the view already has layout params, as it does once added to a parent.
                val layoutParams = view.layoutParams
                layoutParams.height = value
                view.layoutParams = layoutParams
            }
        }

    }
}
