/*
 * Emits the saved trackId as a template update, then marks the export SUCCESS with a saved notice.
 */
package cn.galvadex.aviewer.modules.poster

fun PosterViewModel.postTemplateSaved(trackId: String) {
    _templateUpdateEvent.value = trackId
    _exportState.value = ExportState.SUCCESS
    _exportMessage.value = "模板已保存"
}
