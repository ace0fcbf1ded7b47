/*
 * Forwards each animation frame to the switcher, casting the animated value to Float for mode 0
 * and to Int otherwise. The animator's value type must therefore match the mode, or the cast
 * throws.
 */
package app.switcher.listener

import android.animation.ValueAnimator

import com.bitvale.switcher.SwitcherX

class SwitcherModeListener(
        val target: SwitcherX,
        val mode: Int
) : ValueAnimator.AnimatorUpdateListener {

    // Mode 0 animates the icon, any other mode animates the color
    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (mode) {
            0 -> {
                target.setIconProgress(animation.animatedValue as Float)
            }
            else -> {
                target.setCurrentColor(animation.animatedValue as Int)
            }
        }
    }
}
