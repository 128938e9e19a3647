/*
 * Draws a splash loader: a background fill, a white dot and a black ring whose arc is animated.
 * fadeOut clears any running animation and starts the dot shrinking. After that the arc repeatedly
 * empties and refills, and one shared end listener chains each animator to the next. requestStop
 * sets a flag that this listener reads, so the current step finishes, the dot grows back, and then
 * the stored callback runs. Geometry is recomputed from the bounds, and the angle fields are
 * written by two update listeners in other files.
 */
package fortuna.vegas.android.presentation.splash

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.core.content.ContextCompat
import fortuna.vegas.android.cp.R
import fortuna.vegas.android.utils.dipToPx

class SplashSpinnerDrawable(context: Context) : Drawable() {

  /**
   * Pixel size reported as the intrinsic width and height, and also the cap on the square actually
   * drawn.
   */
  private val size = dipToPx(context, 160)
  private val fadeDuration = 300L
  private val rotateDuration = 800L

  /**
   * Current dot radius. onBoundsChange sets it to the full stroke width, and the shrink and grow
   * animators scale it between that and zero.
   */
  private var dotRadius = 1f

  private var centerX = 0f
  private var centerY = 0f
  private var arcRadius = 0f
  private var strokeWidth = 0f
  /**
   * Read by draw and written by StartAngleListener and SweepAngleListener. -90 is the top of the
   * circle, and a 360 sweep closes the ring.
   */
  internal var startAngle = -90f
  internal var sweepAngle = 360f

  private val backgroundPaint: Paint
  /**
   * Set when a stop is asked for while an animation runs. The end listener then routes to
   * growAnimator and, after it, to onFinished.
   */
  private var stopRequested = false
  private val shrinkAnimator: ValueAnimator
  private val growAnimator: ValueAnimator
  private val spinSet: AnimatorSet
  private val arcPaint: Paint
  private val dotPaint: Paint
  private val arcBounds = RectF()

  /**
   * Replaced by requestStop. DefaultCallback only logs.
   */
  private var onFinished: () -> Unit = DefaultCallback

  /**
   * If nothing is running, the callback fires at once, so a stop before fadeOut does not wait for
   * an animation.
   */
  @Suppress("MemberVisibilityCanBePrivate")
  fun requestStop(callback: () -> Unit) {
    onFinished = callback
    if (shrinkAnimator.isRunning || growAnimator.isRunning || spinSet.isRunning) {
      stopRequested = true
    } else {
      stopRequested = false
      callback.invoke()
    }
  }

  @Suppress("MemberVisibilityCanBePrivate")
  fun resetAnimations() {
    // The listeners come off before end() so that ending each animator does not fire
    // onAnimationEnd and chain into the next start. They are added back so the next run is chained
    // again.
    shrinkAnimator.removeListener(animatorListener)
    growAnimator.removeListener(animatorListener)
    spinSet.removeListener(animatorListener)

    shrinkAnimator.end()
    growAnimator.end()
    spinSet.end()

    shrinkAnimator.addListener(animatorListener)
    growAnimator.addListener(animatorListener)
    spinSet.addListener(animatorListener)

    stopRequested = false
  }

  fun fadeOut() {
    // Each fadeOut starts from the shrink step with no pending stop, so calling it twice does not
    // run two chains at once.
    resetAnimations()
    shrinkAnimator.start()
  }

  override fun onBoundsChange(bounds: Rect?) {
    super.onBoundsChange(bounds)
    if (bounds != null) {
      // The square side is the smaller bound edge, capped by size. Example: 400x300 bounds with
      // size 480 give 300, so the stroke is 75 and the radius 112.5. The ring's outer edge then
      // reaches 112.5 + 37.5 = 150, which is half the side. Its inner edge, at 75, equals the
      // stroke width, so the full-size dot fills the hole exactly.
      var calculatedSize = minOf(minOf(bounds.width(), bounds.height()), size).toFloat()

      strokeWidth = 0.25f * calculatedSize
      arcRadius = 0.375f * calculatedSize
      arcPaint.strokeWidth = strokeWidth
      centerX = bounds.centerX().toFloat()
      centerY = bounds.centerY().toFloat()
      arcBounds.set(
          centerX - arcRadius,
          centerY - arcRadius,
          centerX + arcRadius,
          centerY + arcRadius
      )
    } else {
      arcRadius = 0f
      strokeWidth = 0f
      centerX = 0f
      centerY = 0f
    }
    // Whatever the animation was showing, a bounds change shows the closed ring and the full dot.
    startAngle = -90f
    sweepAngle = 360f
    dotRadius = strokeWidth
  }

  /**
   * Shared by all three animators; which one ended decides the next step. It is declared before
   * init so that it is already set when init adds it.
   */
  private val animatorListener = object : Animator.AnimatorListener {
    private var lastEventTime = System.currentTimeMillis()

    override fun onAnimationStart(animation: Animator) = Unit

    override fun onAnimationRepeat(animation: Animator) = Unit

    override fun onAnimationEnd(animation: Animator) {
      if (animation == shrinkAnimator) {
        // Without a stop, the shrunken dot leads into the spin. With a stop, the dot grows back
        // instead.
        if (stopRequested) {
          growAnimator.start()
        } else {
          spinSet.start()
        }
      } else if (animation == growAnimator) {
        // Grow is started only after a stop request, so here the callback runs.
        if (stopRequested) onFinished()
        else shrinkAnimator.start()
      } else if (animation == spinSet) {
        if (stopRequested) {
          growAnimator.start()
        } else {
          // Restart the spin only if the previous end was at least 100 ms ago
          val currentTime = System.currentTimeMillis()
          if (currentTime - lastEventTime >= 100) {
            spinSet.start()
          }
          lastEventTime = currentTime
        }
      }
    }

    override fun onAnimationCancel(animation: Animator) {
    }
  }
  /**
   * Shared by shrink (1 to 0) and grow (0 to 1). For example, at 0.5 the dot radius is half the
   * stroke width.
   */
  private val updateListener = ValueAnimator.AnimatorUpdateListener { animation ->
    dotRadius = strokeWidth * (animation.animatedValue as Float)
    invalidateSelf()
  }

  init {
    shrinkAnimator = ValueAnimator.ofFloat(1f, 0f)
        .setDuration(fadeDuration)
        .also {
          it.interpolator = AccelerateDecelerateInterpolator()
          it.addUpdateListener(updateListener)
          it.addListener(animatorListener)
        }
    growAnimator = ValueAnimator.ofFloat(0f, 1f)
        .setDuration(fadeDuration)
        .also {
          it.interpolator = AccelerateDecelerateInterpolator()
          it.addUpdateListener(updateListener)
          it.addListener(animatorListener)
        }
    // The start-angle pass empties the arc and the sweep-angle pass then refills it, 800 ms each,
    // so one spin lasts 1.6 s. Only the set carries the end listener.
    spinSet = AnimatorSet()
        .also {
          val startAngleAnimator = ValueAnimator.ofFloat(0f, 360f)
              .setDuration(rotateDuration)
              .also {
                it.interpolator = AccelerateDecelerateInterpolator()
                it.addUpdateListener(StartAngleListener(it, this@SplashSpinnerDrawable))
              }
          val sweepAngleAnimator = ValueAnimator.ofFloat(0f, 360f)
              .setDuration(rotateDuration)
              .also {
                it.interpolator = AccelerateDecelerateInterpolator()
                it.addUpdateListener(SweepAngleListener(it, this@SplashSpinnerDrawable))
              }
          it.playSequentially(startAngleAnimator, sweepAngleAnimator)
          it.addListener(animatorListener)
        }
    arcPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        .also {
          it.color = Color.BLACK
          it.style = Paint.Style.STROKE
          it.strokeJoin = Paint.Join.MITER
          it.strokeCap = Paint.Cap.BUTT
        }
    dotPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        .also {
          it.color = Color.WHITE
          it.style = Paint.Style.FILL
        }
    backgroundPaint = Paint()
        .also {
          it.color = ContextCompat.getColor(context, R.color.logoBgColor)
          it.style = Paint.Style.FILL
        }
  }

  override fun draw(canvas: Canvas) {
    // The background fills the whole bounds first, which is why getOpacity reports OPAQUE while
    // no alpha below 255 is set.
    canvas.drawRect(bounds, backgroundPaint)
    // The dot is drawn before the arc, so the ring stays on top where they meet.
    canvas.drawCircle(centerX, centerY, dotRadius, dotPaint)
    canvas.drawArc(arcBounds, startAngle, sweepAngle, false, arcPaint)
  }

  override fun setAlpha(alpha: Int) {
    // Alpha also goes to the background paint, which makes getOpacity report translucent below
    // 255.
    arcPaint.alpha = alpha
    dotPaint.alpha = alpha
    backgroundPaint.alpha = alpha
    invalidateSelf()
  }

  override fun setColorFilter(colorFilter: ColorFilter?) = Unit

  override fun getOpacity(): Int = if (backgroundPaint.alpha == 255) PixelFormat.OPAQUE else PixelFormat.TRANSLUCENT

  override fun getIntrinsicWidth(): Int = size

  override fun getIntrinsicHeight(): Int = size
}
