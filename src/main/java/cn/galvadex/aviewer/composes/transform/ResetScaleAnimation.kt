package cn.galvadex.aviewer.composes.transform

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween

/**
 * 恢复缩放动画
 */
suspend fun resetScaleAnimation(
    scaleAnimatable: Animatable<Float, AnimationVector1D>, targetScale: Float,
    config: TransformConfig
) = scaleAnimatable.animateTo(
    targetValue = targetScale, animationSpec = tween(
        durationMillis = config.resetAnimationDuration,
        easing = FastOutSlowInEasing
    )
)
