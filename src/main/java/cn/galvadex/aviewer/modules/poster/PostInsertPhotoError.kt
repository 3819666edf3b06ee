/*
 * Sets the error message to a photo-insert failure followed by the exception text.
 */
package cn.galvadex.aviewer.modules.poster

fun PosterViewModel.postInsertPhotoError(e: Exception) {
    _errorMessage.value = "插入图片失败: ${e.message}"
}
