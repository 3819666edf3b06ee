/*
 * Sets the error message to a save failure followed by the exception text.
 */
package cn.galvadex.aviewer.modules.poster

fun PosterViewModel.postSaveError(e: Exception) {
    _errorMessage.value = "保存失败: ${e.message}"
}
