/*
 * Private helpers that wrap the Compose state holders behind SingleMediaView. They include plain
 * read and write accessors for flags, bitmaps, swipe offsets, direction, index and media entities,
 * and click wrappers that set the overlay flag before running a callback. Two graphics-layer
 * blocks move and fade the background and foreground from a shared drag offset. Those blocks read
 * dragOffset, dismissing and dismissProgress, so any value written through writeDragOffset,
 * writeIsDismissing or writeDismissProgress changes their translation and alpha the next time the
 * layer block runs.
 */
package cn.galvadex.aviewer.modules.travelMedias

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.ImageBitmap
import cn.galvadex.aviewer.data.entities.TravelMediaEntity
import cn.galvadex.aviewer.utils.DragDirection
import kotlin.math.abs

// State accessors used by SingleMediaView

private fun readIsZoomed(state: MutableState<Boolean>): Boolean = state.value

private fun writeIsZoomed(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readIsOverlayShown(state: MutableState<Boolean>): Boolean = state.value

private fun writeIsOverlayShown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readPrimaryBitmap(state: MutableState<ImageBitmap>): ImageBitmap = state.value

private fun readSecondaryBitmap(state: MutableState<ImageBitmap>): ImageBitmap = state.value

private fun readIsLoading(state: MutableState<Boolean>): Boolean = state.value

private fun writeIsLoading(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readIsDragging(state: MutableState<Boolean>): Boolean = state.value

private fun writeIsDragging(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Reads floatValue, the primitive accessor of MutableFloatState, so no boxed Float is created on
 * each read.
 */
private fun readSwipeOffsetX(state: MutableFloatState): Float = state.floatValue

private fun readSwipeOffsetY(state: MutableFloatState): Float = state.floatValue

private fun readIsDraggingPeek(state: MutableState<Boolean>): Boolean = state.value

private fun writeIsDraggingPeek(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readSwipeDir(state: MutableState<DragDirection>): DragDirection = state.value

private fun readDragOffset(state: MutableFloatState): Float = state.floatValue

private fun readIsSwitching(state: MutableState<Boolean>): Boolean = state.value

private fun writeIsSwitching(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readCurrentIndex(state: MutableIntState): Int = state.intValue

private fun readIsDismissing(state: MutableState<Boolean>): Boolean = state.value

private fun writeIsDismissing(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readDismissProgress(state: MutableFloatState): Float = state.floatValue

private fun readDisplayedEntity(state: MutableState<TravelMediaEntity>): TravelMediaEntity = state.value

private fun readPendingEntity(state: MutableState<TravelMediaEntity>): TravelMediaEntity = state.value

private fun readTargetEntity(state: MutableState<TravelMediaEntity>): TravelMediaEntity = state.value

// Click handlers: toggle the overlay flag, then run the callback

private fun hideOverlayAndInvoke(action: () -> Unit, overlayShown: MutableState<Boolean>) {
    // The overlay flag is cleared before the callback runs, so the callback already observes the
    // overlay as hidden.
    writeIsOverlayShown(overlayShown, false)
    action()
}

private fun hideOverlayAndInvokeSecondary(action: () -> Unit, overlayShown: MutableState<Boolean>) {
    // Same order as hideOverlayAndInvoke: hide first, then invoke.
    writeIsOverlayShown(overlayShown, false)
    action()
}

// Graphics-layer blocks: follow the vertical drag and fade out while dismissing

private fun GraphicsLayerScope.applyBackgroundDragLayer(
    factor: Float,
    dragOffset: MutableFloatState,
    dismissing: MutableState<Boolean>,
    dismissProgress: MutableFloatState
) {
    // The background follows the drag at 30 percent of offset times factor; for an offset of 100
    // and a factor of 1, translationY is 30.
    translationY = readDragOffset(dragOffset) * factor * 0.3f
    // While dismissing, alpha is driven only by dismissProgress (progress 0.4 gives 0.6).
    // Otherwise it falls by 0.7 per unit of absolute offset, so offsets of 0.5 and -0.5 both give
    // 0.65. The drag direction does not affect the fade.
    alpha = 1.0f - (if (readIsDismissing(dismissing)) readDismissProgress(dismissProgress)
    else abs(readDragOffset(dragOffset)) * 0.7f)
}

private fun showOverlayAndInvoke(action: () -> Unit, overlayShown: MutableState<Boolean>) {
    // The overlay flag is set to true before the callback, the reverse of the hide wrappers.
    writeIsOverlayShown(overlayShown, true)
    action()
}

private fun showOverlayAndInvokeNested(action: () -> Unit, overlayShown: MutableState<Boolean>) {
    writeIsOverlayShown(overlayShown, true)
    action()
}

private fun showOverlayAndInvokeTrailing(action: () -> Unit, overlayShown: MutableState<Boolean>) {
    writeIsOverlayShown(overlayShown, true)
    action()
}

private fun GraphicsLayerScope.applyForegroundDragLayer(
    factor: Float,
    dragOffset: MutableFloatState,
    dismissing: MutableState<Boolean>,
    dismissProgress: MutableFloatState
) {
    // The foreground moves at half the offset times factor, so it travels farther than the
    // background's 0.3 share for the same drag. An offset of 100 with a factor of 1 gives 50 here
    // against 30 for the background.
    translationY = readDragOffset(dragOffset) * factor * 0.5f
    // The non-dismissing fade uses a 0.5 slope, gentler than the background's 0.7; an offset of
    // 0.5 leaves alpha at 0.75. While dismissing, both layers share the same 1 minus progress
    // alpha.
    alpha = if (readIsDismissing(dismissing)) 1.0f - readDismissProgress(dismissProgress)
    else 1.0f - abs(readDragOffset(dragOffset)) * 0.5f
}

/**
 * Replaces the held bitmap; Compose readers of this state are invalidated on the change.
 */
private fun writePrimaryBitmap(state: MutableState<ImageBitmap>, bitmap: ImageBitmap) {
    state.value = bitmap
}

private fun writeSecondaryBitmap(state: MutableState<ImageBitmap>, bitmap: ImageBitmap) {
    state.value = bitmap
}

private fun writeSwipeOffsetX(state: MutableFloatState, value: Float) {
    state.floatValue = value
}

private fun writeSwipeOffsetY(state: MutableFloatState, value: Float) {
    state.floatValue = value
}

private fun writeSwipeDir(state: MutableState<DragDirection>, direction: DragDirection) {
    state.value = direction
}

private fun writeDragOffset(state: MutableFloatState, value: Float) {
    state.floatValue = value
}

/**
 * Writes through intValue, the primitive setter, so no boxed Int is created.
 */
private fun writeCurrentIndex(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun writeDismissProgress(state: MutableFloatState, value: Float) {
    state.floatValue = value
}

/**
 * The displayed, pending and target entity writers each replace only their own state holder and
 * touch no other state.
 */
private fun writeDisplayedEntity(state: MutableState<TravelMediaEntity>, entity: TravelMediaEntity) {
    state.value = entity
}

private fun writePendingEntity(state: MutableState<TravelMediaEntity>, entity: TravelMediaEntity) {
    state.value = entity
}

private fun writeTargetEntity(state: MutableState<TravelMediaEntity>, entity: TravelMediaEntity) {
    state.value = entity
}
