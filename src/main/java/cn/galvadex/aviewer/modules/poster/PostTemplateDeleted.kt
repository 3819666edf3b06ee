/*
 * Shows a template-deleted notice through the export message and leaves the export state
 * unchanged.
 */
package cn.galvadex.aviewer.modules.poster

fun PosterViewModel.postTemplateDeleted() {
    _exportMessage.value = "模板已删除"
}
