/*
 * Imports each URI in order and publishes progress after every file. It then refreshes the track
 * list, keeps the final result shown for a while, and resets progress to null.
 */
package cn.galvadex.aviewer.modules.tracks

import android.net.Uri
import kotlinx.coroutines.delay

/**
 * 批量导入多个轨迹文件，通过 [importProgress] 上报进度
 */
internal suspend fun TrackListViewModel.importMultipleTracks(
    uris: List<Uri>, motionType: Int, motionName: String
) {
    _importProgress.value = TrackListViewModel.ImportProgress(total = uris.size, processed = 0)
    for ((index, uri) in uris.withIndex()) {
        val fileName = uri.lastPathSegment ?: "轨迹 $index"
        _importProgress.value = _importProgress.value?.copy(currentFileName = fileName)
        val success = importTrackFileInternal(uri, motionType, motionName)
        val current = _importProgress.value
        if (current != null) {
            // processed rises on every file and failed only when the import returns false. For
            // example, 3 files with one failure end at processed 3, failed 1.
            _importProgress.value = current.copy(
                processed = current.processed + 1,
                failed = if (success) current.failed else current.failed + 1
            )
        }
    }
    refreshList()
    val finished = _importProgress.value
    if (finished != null) {
        // 有失败时结果保留更久
        delay(if (finished.failed > 0) 5000 else 1000)
    }
    _importProgress.value = null
}
