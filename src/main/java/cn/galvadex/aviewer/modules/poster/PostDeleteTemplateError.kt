/*
 * Sets the error message to a template-delete failure followed by the exception text.
 */
package cn.galvadex.aviewer.modules.poster

fun PosterViewModel.postDeleteTemplateError(e: Exception) {
    _errorMessage.value = "删除模板失败: ${e.message}"
}
