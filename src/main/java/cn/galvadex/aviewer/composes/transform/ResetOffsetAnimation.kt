package cn.galvadex.aviewer.composes.transform

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.ui.geometry.Offset

/**
 * 恢复偏移动画
 *
 */
suspend fun resetOffsetAnimation(
    offsetAnimatable: Animatable<Offset, AnimationVector2D>,
    targetOffset: Offset,
    config: TransformConfig
) = offsetAnimatable.animateTo(
    targetValue = targetOffset,
    animationSpec = tween(
        durationMillis = config.resetAnimationDuration,
        easing = FastOutSlowInEasing
    )
)
