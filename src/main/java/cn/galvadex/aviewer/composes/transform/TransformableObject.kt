/*
 * Wraps composable content in a container that can be moved, scaled and rotated, with double-tap
 * handling that either resets it or reports the tap. A single TransformState held in Compose state
 * is what gets drawn. Three Animatables mirror its offset, scale and rotation so that snap, fling
 * and reset animations can run on them; their per-frame blocks or completion copy the values back
 * into that state. updateTransform is the shared step that clamps scale, may snap rotation, keeps
 * the offset inside the container and then notifies listeners. The rotated bounding box of the
 * measured content is stored in the state and sizes both the boundary check and the invisible hit
 * area laid over the content.
 */
package cn.galvadex.aviewer.composes.transform

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.toSize
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * 可拖拽、缩放、旋转和轻触的内容容器组件
 * @param modifier 应用于容器的修饰符
 * @param config 控制手势行为和视觉反馈的配置
 * @param initialOffset 内容的初始偏移量
 * @param initialScale 内容的初始缩放
 * @param initialRotation 内容的初始旋转角度
 * @param showBorder 是否显示边框和删除按钮
 * @param onDelete 点击删除按钮时的回调
 * @param content 要显示和转换的Composable内容
 * @param onTransformEvent 当转换手势发生时的回调
 * @param onTapEvent 当轻触手势发生时的回调
 * @param onTransformChange 当转换状态变化时的回调
 */
@Composable
fun TransformableObject(
    modifier: Modifier = Modifier,
    config: TransformConfig = TransformConfig(),
    initialOffset: Offset = Offset.Zero,
    initialScale: Float = 1f,
    initialRotation: Float = 0f,
    showBorder: Boolean = false,
    content: @Composable BoxScope.() -> Unit,
    onTransformEvent: (TransformEvent) -> Unit = {},
    onTapEvent: (TapEvent) -> Unit = {},
    onTransformChange: (TransformState) -> Unit = {},
    onDelete: () -> Unit = {},
) {
    // 手势状态
    val activeGesture = remember { mutableStateOf(ActiveGesture.NONE) }
    // The only source the drawing reads. The Animatables below are kept in step with it but are
    // never drawn directly.
    val transformState = remember {
        mutableStateOf(
            TransformState(
                offset = initialOffset,
                scale = initialScale,
                rotation = initialRotation,
            )
        )
    }
    // 动画值
    val offsetAnimatable = remember {
        // Offset.VectorConverter lets the two-dimensional offset be animated as one value, as
        // fling and reset do.
        Animatable(initialValue = initialOffset, typeConverter = Offset.VectorConverter)
    }
    val scaleAnimatable = remember { Animatable(initialValue = initialScale) }
    val rotationAnimatable = remember { Animatable(initialValue = initialRotation) }
    // Remembered without keys, so it keeps the values from the first composition even if the
    // initial parameters change later; reset returns to these, and the double-tap ripple is drawn
    // at this offset.
    val savedInitialValues = remember { Triple(initialOffset, initialScale, initialRotation) }
    // 双击动画
    val doubleTapScale by animateFloatAsState(
        targetValue = if (transformState.value.isDoubleTapped) 1.5f else 0f,
        animationSpec = tween(durationMillis = 300)
    )
    // Both ripple values rise over 300 ms while isDoubleTapped is set. The ripple box is only
    // composed while the flag is set, so the fall back to 0 is never drawn.
    val doubleTapAlpha by animateFloatAsState(
        targetValue = if (transformState.value.isDoubleTapped) 0.3f else 0f,
        animationSpec = tween(durationMillis = 300)
    )
    // 尺寸
    val containerSize = remember { mutableStateOf(Size.Zero) }
    // Unspecified means the content has not been measured yet; the first onSizeChanged below
    // replaces it and later sizes are ignored.
    val contentSize = remember { mutableStateOf(Size.Unspecified) }
    // 速度追踪器
    val velocityTracker = remember { VelocityTracker() }
    // 旋转捕捉状态
    val isSnapping = remember { mutableStateOf(false) }
    // Holds the angle of the snap most recently started by applyRotationSnap.
    val snapTarget = remember { mutableFloatStateOf(0f) }
    // 双击状态
    val tapCount = remember { mutableIntStateOf(0) }
    val lastTapTime = remember { mutableLongStateOf(0L) }
    // Pending reset job shared with the tap handler; the DisposableEffect at the end cancels it
    // when this composable leaves.
    val resetJob = remember { mutableStateOf<Job?>(null) }
    // True from the start of resetTransform until its finally block, and it blocks a second reset
    // and the initial-value sync below.
    val isResetting = remember { mutableStateOf(false) }
    // 协程作用域，用于动画
    val scope = rememberCoroutineScope()
    // 初始值变化时同步动画值和状态
    LaunchedEffect(initialOffset, initialScale, initialRotation) {
        // A running reset owns the Animatables, so a parameter change arriving now is dropped
        // rather than snapping over the animation.
        if (isResetting.value) return@LaunchedEffect
        offsetAnimatable.snapTo(initialOffset)
        scaleAnimatable.snapTo(initialScale)
        rotationAnimatable.snapTo(initialRotation)
        // The state must be written as well, because drawing reads the state and not the
        // Animatables.
        transformState.value = transformState.value.copy(
            offset = initialOffset, scale = initialScale, rotation = initialRotation
        )
        // Runs on the first composition too, so listeners receive the initial state once.
        onTransformChange(transformState.value)
    }
    // 手势处理
    val onTransformGesture = TransformGestureHandler(
        config, onTransformEvent, activeGesture, scope, onTransformChange, transformState,
        isSnapping, snapTarget, rotationAnimatable, containerSize, offsetAnimatable,
        scaleAnimatable, contentSize
    )
    // 拖动、缩放、旋转手势检测器
    val gestureModifier = Modifier.pointerInput(
        config.enableDrag, config.enableScale, config.enableRotate, block = onTransformGesture
    )
    // 释放检测器
    val releaseDetectorModifier = Modifier.pointerInput(Unit) {
        // Keyed on Unit, so this detector is installed once and never restarted.
        awaitPointerEventScope { releaseDetector(onTransformEvent, activeGesture) }
    }
    // 点击检测器
    val pressDetectorModifier = if (config.enableTap) Modifier.pointerInput(
        Unit,
        TapGestureHandler(
            config,
            onTapEvent,
            scope,
            tapCount,
            lastTapTime,
            resetJob,
            isResetting,
            transformState,
            savedInitialValues,
            offsetAnimatable,
            scaleAnimatable,
            rotationAnimatable,
            contentSize
        )
    ) else Modifier
    // 内容尺寸改变时更新旋转后的尺寸
    LaunchedEffect(contentSize.value) {
        // Recomputes the rotated box once a measured size is present; the first measurement also
        // computes it directly in onSizeChanged.
        if (contentSize.value != Size.Unspecified) {
            updateRotatedContentSize(contentSize, transformState)
        }
    }

    Box(
        modifier = modifier
            .fillMaxSize().onSizeChanged { containerSize.value = it.toSize() },
        contentAlignment = Alignment.Center,
    ) {
        // Translation sits in its own outer layer so the offset moves content in container pixels,
        // unaffected by the rotation and scale applied inside.
        Box(modifier = Modifier.graphicsLayer {
            translationX = transformState.value.offset.x
            translationY = transformState.value.offset.y
        }, contentAlignment = Alignment.TopStart) {
            Box(
                modifier = Modifier
                    .graphicsLayer {
                        // Rotation and scale use the layer's default centre origin, which matches
                        // the centre-based bounding box in calculateRotatedContentSize.
                        rotationZ = transformState.value.rotation
                        scaleX = transformState.value.scale
                        scaleY = transformState.value.scale
                    }
                    .onSizeChanged { size ->
                        if (contentSize.value == Size.Unspecified) {
                            // graphicsLayer does not change layout size, so this is the unscaled,
                            // unrotated size, including the border padding when showBorder is on.
                            contentSize.value = size.toSize()
                            transformState.value = transformState.value.copy(
                                contentSize = size.toSize()
                            )
                            updateRotatedContentSize(contentSize, transformState)
                        }
                    }
                    .align(Alignment.Center)
                    .then(
                        if (showBorder) Modifier
                            .border(
                                width = 3.dp, color = Color.White.copy(alpha = 0.5f)
                            )
                            .padding(6.dp)
                        else Modifier
                    ), contentAlignment = Alignment.TopStart
            ) {
                content()
                if (showBorder) {
                    // Cancels the parent scale so the delete button keeps its on-screen size; a
                    // scale of 0 would divide by zero, so 1 is used instead.
                    val iconInverseScale =
                        if (transformState.value.scale > 0f) 1f / transformState.value.scale else 1f
                    Box(
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .offset((24).dp, (-24).dp)
                            .graphicsLayer {
                                scaleX = iconInverseScale
                                scaleY = iconInverseScale
                            }
                            .size(19.dp)
                            .clip(CircleShape)
                            .background(Color.Red)
                            .clickable(onClick = onDelete)
                            .padding(3.dp), contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            imageVector = Icons.Default.Close,
                            contentDescription = "删除",
                            modifier = Modifier.size(13.dp),
                            tint = Color.White
                        )
                    }
                }
            }
        }
        // 手势区域，占据内容旋转后的实际尺寸
        Box(
            modifier = Modifier
                .background(Color.Transparent)
                .graphicsLayer {
                    // Same translation as the drawn content, and placed before the pointer
                    // modifiers, so the hit area moves with the content.
                    translationX = transformState.value.offset.x
                    translationY = transformState.value.offset.y
                }
                .then(gestureModifier)
                .then(releaseDetectorModifier)
                .then(pressDetectorModifier)
                .then(
                    if (transformState.value.rotatedContentSize != Size.Zero) {
                        // Rotated size is in pixels, while Modifier.size takes dp. Until a size is
                        // known this box has no size of its own and so catches no touches.
                        val density = LocalDensity.current
                        val width = with(density) { transformState.value.rotatedContentSize.width.toDp() }
                        val height = with(density) { transformState.value.rotatedContentSize.height.toDp() }
                        Modifier.size(width, height)
                    } else Modifier
                ), contentAlignment = Alignment.TopStart
        ) {}
        // 双击动画效果
        if (transformState.value.isDoubleTapped) {
            Box(
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(120.dp)
                    .graphicsLayer {
                        // The ripple appears at the saved initial offset, the spot the reset
                        // animation returns to.
                        translationX = savedInitialValues.first.x
                        translationY = savedInitialValues.first.y
                        scaleX = doubleTapScale
                        scaleY = doubleTapScale
                        alpha = doubleTapAlpha
                    }
                    .background(Color.White.copy(alpha = 0.2f), CircleShape))
        }
    }
    // 清理双击重置任务
    DisposableEffect(Unit) {
        // Stops a pending reset job when the composable is disposed.
        onDispose { resetJob.value?.cancel() }
    }
}

// 规范化角度到[-180, 180)范围
private fun normalizeAngle(angle: Float): Float {
    // Kotlin % keeps the sign of the left operand, so negative inputs can fall below -180. For
    // example, -200 gives -20 % 360 = -20, then -200, and the correction below yields 160. Input
    // 190 gives 370 % 360 - 180 = -170.
    var result = (angle + 180f) % 360f - 180f
    if (result < -180f) {
        result += 360f
    }
    return result
}

// 查找最接近当前角度的捕捉角度
private fun findNearestSnapAngle(config: TransformConfig, currentAngle: Float): Float? {
    // With snapping off, or an empty snapAngles list (minByOrNull gives null), there is no snap.
    if (!config.enableRotationSnap) return null
    // Distance is measured the short way round, so 358° is 2° from 0° and not 358°.
    val nearestAngle = config.snapAngles.minByOrNull { snapAngle ->
        abs(normalizeAngle(currentAngle - snapAngle))
    } ?: return null
    // Only a candidate within the threshold counts. With angles 0, 90, 180 and 270 and a threshold
    // of 5, 93° snaps to 90 but 80° returns null.
    return if (abs(normalizeAngle(currentAngle - nearestAngle)) <= config.snapAngleThreshold) {
        nearestAngle
    } else {
        null
    }
}

// 计算边界偏移量，确保内容不会超出容器边界
private fun calculateBoundaryOffset(
    config: TransformConfig,
    containerSize: MutableState<Size>,
    transformState: MutableState<TransformState>,
    offset: Offset
): Offset {
    // Without a measured container or content there is nothing to clamp against, so the offset
    // passes through unchanged.
    if (!config.enableBoundary || containerSize.value == Size.Zero || transformState.value.rotatedContentSize == Size.Zero) {
        return offset
    }
    val rotatedWidth = transformState.value.rotatedContentSize.width
    val rotatedHeight = transformState.value.rotatedContentSize.height
    // The offset is measured from the container centre, so half the free space is the travel each
    // way. A 1000×800 container, a 400×200 box and padding 20 give ±280 on x and ±280 on y.
    // Content larger than the space gets 0 and is held centred.
    val maxAllowedX =
        ((containerSize.value.width - rotatedWidth) / 2 - config.boundaryPadding).coerceAtLeast(0f)
    val maxAllowedY =
        ((containerSize.value.height - rotatedHeight) / 2 - config.boundaryPadding).coerceAtLeast(0f)
    val minBoundX = -maxAllowedX
    val maxBoundX = maxAllowedX
    val minBoundY = -maxAllowedY
    val maxBoundY = maxAllowedY
    return Offset(
        x = offset.x.coerceIn(minimumValue = minBoundX, maximumValue = maxBoundX),
        y = offset.y.coerceIn(minimumValue = minBoundY, maximumValue = maxBoundY)
    )
}

// 计算旋转后的内容实际尺寸
private fun calculateRotatedContentSize(
    contentSize: Size,
    scale: Float,
    rotation: Float
): Size {
    // Zero content stays zero. Callers treat a zero rotated size as unknown and skip bounds and
    // hit sizing.
    if (contentSize == Size.Zero) return Size.Zero

    // 应用缩放
    val scaledWidth = contentSize.width * scale
    val scaledHeight = contentSize.height * scale
    // 计算旋转边界框
    val rotationRad = rotation * PI / 180.0
    // Absolute values give the axis-aligned box of the rotated rectangle in every quadrant. For
    // example, 200×100 at scale 2 and 90° gives 200×400, and at 45° about 424×424.
    val cosRot = abs(cos(rotationRad))
    val sinRot = abs(sin(rotationRad))
    val rotatedWidth = (scaledWidth * cosRot + scaledHeight * sinRot).toFloat()
    val rotatedHeight = (scaledWidth * sinRot + scaledHeight * cosRot).toFloat()
    return Size(rotatedWidth, rotatedHeight)
}

// 更新旋转后的内容尺寸
private fun updateRotatedContentSize(
    contentSize: MutableState<Size>, transformState: MutableState<TransformState>
) {
    if (contentSize.value == Size.Unspecified) return
    val rotatedSize = calculateRotatedContentSize(
        contentSize.value, transformState.value.scale, transformState.value.rotation
    )
    // Writing only on change avoids a needless state change and recomposition when scale and
    // rotation leave the box unchanged.
    if (transformState.value.rotatedContentSize != rotatedSize) {
        transformState.value = transformState.value.copy(rotatedContentSize = rotatedSize)
    }
}

// 执行旋转捕捉动画
private fun applyRotationSnap(
    scope: CoroutineScope,
    isSnapping: MutableState<Boolean>,
    snapTarget: MutableFloatState,
    rotationAnimatable: Animatable<Float, AnimationVector1D>,
    config: TransformConfig,
    onTransformEvent: (TransformEvent) -> Unit,
    onTransformChange: (TransformState) -> Unit,
    transformState: MutableState<TransformState>,
    snapAngle: Float
) {
    // The flag is set before the coroutine starts, so a following updateTransform call in the same
    // frame does not start a second snap.
    isSnapping.value = true
    snapTarget.floatValue = snapAngle
    scope.launch {
        rotationAnimatable.animateTo(
            targetValue = snapAngle, animationSpec = tween(
                durationMillis = config.snapAnimationDuration, easing = FastOutSlowInEasing
            )
        ) {
            // Each animation frame copies the current angle into the state and reports it, so the
            // event carries intermediate values and not only the target.
            transformState.value = transformState.value.copy(rotation = value)
            onTransformEvent(TransformEvent.Rotation(RotationEvent.SnapToAngle(value)))
            onTransformChange(transformState.value)
        }
    }
}

// 释放旋转捕捉
private fun releaseSnap(
    onTransformEvent: (TransformEvent) -> Unit, isSnapping: MutableState<Boolean>
) {
    // Clears the flag checked by updateTransform, so snapping can trigger again.
    isSnapping.value = false
    onTransformEvent(TransformEvent.Rotation(RotationEvent.ReleaseSnap))
}

// 应用甩动动画
private fun applyFlingAnimation(
    config: TransformConfig,
    scope: CoroutineScope,
    offsetAnimatable: Animatable<Offset, AnimationVector2D>,
    containerSize: MutableState<Size>,
    transformState: MutableState<TransformState>,
    onTransformChange: (TransformState) -> Unit,
    velocity: Offset
) {
    // Slow releases and disabled fling leave the offset where the drag ended.
    if (!config.enableFling || velocity.getDistance() < config.flingVelocityThreshold) return

    scope.launch {
        val velocityMagnitude = velocity.getDistance()
        val decayRate = config.flingDeceleration
        // Constant deceleration: time to stop is v / a and distance is v·t/2. For example,
        // velocity (1200, 0) and deceleration 2000 give 0.6 s and a 360 px shift on x, with the
        // tween capped at the smaller of the config duration and 600 ms.
        val duration = velocityMagnitude / decayRate
        val flingDistance = velocity * duration * 0.5f
        // The end point is clamped to the container before animating, so the fling stops at the
        // edge instead of passing it.
        val targetOffset = calculateBoundaryOffset(
            config, containerSize, transformState, offsetAnimatable.value + flingDistance
        )
        offsetAnimatable.animateTo(
            targetValue = targetOffset, animationSpec = tween(
                durationMillis = min(config.flingAnimationDuration, (duration * 1000).toInt()),
                easing = LinearOutSlowInEasing
            )
        ) {
            transformState.value = transformState.value.copy(offset = value)
            onTransformChange(transformState.value)
        }
    }
}

// 重置转换状态，使内容回到初始状态
private fun resetTransform(
    scope: CoroutineScope,
    isResetting: MutableState<Boolean>,
    transformState: MutableState<TransformState>,
    savedInitialValues: Triple<Offset, Float, Float>,
    offsetAnimatable: Animatable<Offset, AnimationVector2D>,
    scaleAnimatable: Animatable<Float, AnimationVector1D>,
    rotationAnimatable: Animatable<Float, AnimationVector1D>,
    config: TransformConfig,
    contentSize: MutableState<Size>
) {
    // Blocks a second double tap from starting overlapping reset animations.
    if (isResetting.value) return
    isResetting.value = true
    // Setting this flag starts the ripple animation in TransformableObject.
    transformState.value = transformState.value.copy(isDoubleTapped = true)
    scope.launch {
        val (initialOffset, initialScale, initialRotation) = savedInitialValues
        // The three animations run at the same time and share one duration, so they finish
        // together.
        val offsetJob = async {
            // These animations have no per-frame block, so the drawn state keeps its old values
            // until all three finish and are copied in together below.
            offsetAnimatable.animateTo(
                targetValue = initialOffset, animationSpec = tween(
                    durationMillis = config.resetAnimationDuration,
                    easing = FastOutSlowInEasing
                )
            )
        }
        val scaleJob = async {
            scaleAnimatable.animateTo(
                targetValue = initialScale, animationSpec = tween(
                    durationMillis = config.resetAnimationDuration,
                    easing = FastOutSlowInEasing
                )
            )
        }
        val rotationJob = async {
            rotationAnimatable.animateTo(
                targetValue = initialRotation, animationSpec = tween(
                    durationMillis = config.resetAnimationDuration,
                    easing = FastOutSlowInEasing
                )
            )
        }
        try {
            offsetJob.await()
            scaleJob.await()
            rotationJob.await()
            transformState.value = transformState.value.copy(
                offset = offsetAnimatable.value,
                scale = scaleAnimatable.value,
                rotation = rotationAnimatable.value
            )
            // Scale and rotation have changed, so the stored bounding box must be recomputed for
            // bounds and hit sizing.
            updateRotatedContentSize(contentSize, transformState)
            // isDoubleTapped and isResetting stay set for 100 ms after the end. During that
            // window the initial-value effect still returns early.
            delay(100)
        } finally {
            transformState.value =
                transformState.value.copy(isDoubleTapped = false)
            isResetting.value = false
        }
    }
}

// 处理双击事件，根据配置行为执行相应操作
internal fun handleDoubleTap(
    config: TransformConfig,
    onTapEvent: (TapEvent) -> Unit,
    scope: CoroutineScope,
    isResetting: MutableState<Boolean>,
    transformState: MutableState<TransformState>,
    savedInitialValues: Triple<Offset, Float, Float>,
    offsetAnimatable: Animatable<Offset, AnimationVector2D>,
    scaleAnimatable: Animatable<Float, AnimationVector1D>,
    rotationAnimatable: Animatable<Float, AnimationVector1D>,
    contentSize: MutableState<Size>,
    position: Offset
) {
    when (config.doubleTapBehavior) {
        // RESET_ONLY does not call onTapEvent here. Only NONE reports the double tap.
        DoubleTapBehavior.RESET_ONLY -> {
            // resetTransform ignores the call while a reset is already running.
            resetTransform(
                scope,
                isResetting,
                transformState,
                savedInitialValues,
                offsetAnimatable,
                scaleAnimatable,
                rotationAnimatable,
                config,
                contentSize
            )
        }

        DoubleTapBehavior.NONE -> {
            onTapEvent(
                TapEvent.DoubleTap(position)
            )
        }
    }
}

// 更新变换，处理边界和吸附
internal fun updateTransform(
    config: TransformConfig,
    scope: CoroutineScope,
    onTransformChange: (TransformState) -> Unit,
    transformState: MutableState<TransformState>,
    isSnapping: MutableState<Boolean>,
    snapTarget: MutableFloatState,
    rotationAnimatable: Animatable<Float, AnimationVector1D>,
    onTransformEvent: (TransformEvent) -> Unit,
    containerSize: MutableState<Size>,
    offsetAnimatable: Animatable<Offset, AnimationVector2D>,
    scaleAnimatable: Animatable<Float, AnimationVector1D>,
    contentSize: MutableState<Size>,
    offsetChange: Offset = Offset.Zero,
    scaleChange: Float = 1f,
    rotationChange: Float = 0f,
    isGesture: Boolean = false
) {
    var newOffset = transformState.value.offset
    var newScale = transformState.value.scale
    var newRotation = transformState.value.rotation
    // Scale changes multiply, then clamp. For example, 1.8 × 1.5 = 2.7 with a maximum of 2 gives
    // 2.
    newScale = newScale * scaleChange
    newScale = newScale.coerceIn(minimumValue = config.minScale, maximumValue = config.maxScale)
    newRotation = newRotation + rotationChange
    // Snapping is only tried outside an active gesture and while no snap is running, so a drag can
    // rotate freely past snap angles.
    if (!isGesture && config.enableRotationSnap && !isSnapping.value) {
        val snapAngle = findNearestSnapAngle(config, newRotation)
        if (snapAngle != null) {
            applyRotationSnap(
                scope,
                isSnapping,
                snapTarget,
                rotationAnimatable,
                config,
                onTransformEvent,
                onTransformChange,
                transformState,
                snapAngle
            )
            // The state takes the snap angle at once, while applyRotationSnap animates the
            // Animatable towards it.
            newRotation = snapAngle
        }
    }
    newOffset = newOffset + offsetChange
    // The limits use the rotated size already stored in state; the size for the new scale and
    // rotation is only computed at the end of this function.
    newOffset = calculateBoundaryOffset(config, containerSize, transformState, newOffset)
    transformState.value = transformState.value.copy(
        offset = newOffset,
        scale = newScale,
        rotation = newRotation,
        isDragging = offsetChange != Offset.Zero && isGesture,
        isRotating = rotationChange != 0f && isGesture,
        isScaling = scaleChange != 1f && isGesture
    )
    // Keeps the Animatables in step so later animations start from the current values. snapTo also
    // stops any animation running on that Animatable.
    scope.launch {
        offsetAnimatable.snapTo(newOffset)
        scaleAnimatable.snapTo(newScale)
        rotationAnimatable.snapTo(newRotation)
    }
    // The listener is called after this, so it sees the updated rotated size.
    updateRotatedContentSize(contentSize, transformState)
    onTransformChange(transformState.value)
}
