/*
 * Deletes one track's saved poster folder, or the whole posters directory when trackId is null,
 * and always clears the current poster directory. Failures are printed, not thrown.
 */
package cn.galvadex.aviewer.modules.poster

import java.io.File

fun PosterViewModel.deleteSavedPosterFiles(trackId: String?) {
    try {
        if (trackId == null) {
            _postersDir.deleteRecursively()
        }else {
            val targetDir = File(_postersDir, trackId)
            targetDir.deleteRecursively()
        }
        _currentPosterDir.deleteRecursively()
    }catch (e: Exception) {
        e.printStackTrace()
    }
}
