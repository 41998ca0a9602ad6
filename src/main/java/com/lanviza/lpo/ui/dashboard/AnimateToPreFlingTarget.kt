/*
 * Gives long-press haptic feedback, then animates a scroll state to a target offset over 400 ms.
 */
package com.lanviza.lpo.ui.dashboard

import androidx.compose.animation.core.tween
import androidx.compose.foundation.ScrollState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

private suspend fun animateToPreFlingTarget(
    haptic: HapticFeedback,
    scrollState: ScrollState,
    target: Int
) {
    // The haptic fires first because the scroll call suspends until the animation ends.
    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
    scrollState.animateScrollTo(
        value = target,
        animationSpec = tween(durationMillis = 400)
    )
}
