/*
 * Sets the switcher's B on each animation frame by interpolating linearly between two shared float
 * references: from 0 to 40 at progress 0.25, B becomes 10.
 */
package app.switcher.listener

import android.animation.ValueAnimator

import com.bitvale.switcher.SwitcherX

import kotlin.jvm.internal.Ref

class IconTranslateListener(
        val switcher: SwitcherX,
        val iconTranslateA: Ref.FloatRef,
        val iconTranslateB: Ref.FloatRef
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val progress = animation.animatedValue as Float
        val iconStartX = iconTranslateA.element
        switcher.B = (iconTranslateB.element - iconStartX) * progress + iconStartX
    }
}
