/*
 * Logs a template-save failure, then sets the export state to ERROR with the exception message. A
 * null message becomes the text "null".
 */
package cn.galvadex.aviewer.modules.poster

import android.util.Log

fun PosterViewModel.postSaveTemplateError(e: Exception) {
    Log.e("savePosterAsTemplate", e.message.toString())
    _exportState.value = ExportState.ERROR
    _exportMessage.value = e.message.toString()
}
