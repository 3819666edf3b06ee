package cn.galvadex.aviewer.composes.transform

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween

/**
 * 恢复旋转动画
 */
suspend fun resetRotationAnimation(
    rotationAnimatable: Animatable<Float, AnimationVector1D>,
    targetRotation: Float,
    config: TransformConfig
) = rotationAnimatable.animateTo(
    targetValue = targetRotation,
    animationSpec = tween(
        durationMillis = config.resetAnimationDuration,
        easing = FastOutSlowInEasing
    )
)
