/*
 * Truncates a recorded ITP file in place at a cut offset derived from its last point record. A
 * missing or empty file, no last point, or a cut of -1 leaves the file untouched, and errors are
 * only logged.
 */
package cn.galvadex.aviewer.modules.addTrack

import android.util.Log
import cn.galvadex.aviewer.config.FilePathConfig
import cn.galvadex.aviewer.config.SysConfig
import java.io.File
import java.io.RandomAccessFile

internal fun AddTrackViewModel.optimizeIgnoreNearbyEnd(trackId: String) {
    val file = File(FilePathConfig.gpsFilePath, "$trackId.itp")
    if (!file.exists() || file.length() == 0L) return

    try {
        val aFile = RandomAccessFile(file, "rw")
        try {
            val (lastPoint, lastPointRecordNum) = findLastPoint(aFile) ?: return

            val (lastNearbyIdx, _) = findCutPosition(aFile, lastPoint, lastPointRecordNum)
                .takeIf { it != -1L }
                ?.let { it to Unit }
                ?: return

            // Truncation drops every byte from lastNearbyIdx onward, and the finally block closes
            // the file on early returns too.
            aFile.setLength(lastNearbyIdx)
        } finally {
            aFile.close()
        }
    } catch (e: Exception) {
        Log.e(SysConfig.TAG, "AddTrackViewModel Failed to process IgnoreNearbyEnd: ${e.message}", e)
    }
}
