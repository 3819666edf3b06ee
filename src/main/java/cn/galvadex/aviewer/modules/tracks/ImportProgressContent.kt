/*
 * Renders the batch-import progress card: a title, a bar filled to the share of files processed,
 * and a count line with the current file name. A failure line appears only when some import
 * failed. Everything is read from the single progress value passed in.
 */
package cn.galvadex.aviewer.modules.tracks

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * 批量导入进度卡片内容
 */
@Composable
internal fun ColumnScope.ImportProgressContent(progress: TrackListViewModel.ImportProgress) {
    Column(
        modifier = Modifier.padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "正在导入轨迹",
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.titleMedium
        )
        Spacer(modifier = Modifier.height(12.dp))
        // processed is converted to Float before dividing, so the bar gets a fraction rather than
        // a truncated integer. For example, 2 of 5 gives 0.4.
        LinearProgressIndicator(
            progress = { progress.processed.toFloat() / progress.total },
            modifier = Modifier
                .fillMaxWidth()
                .height(6.dp),
        )
        Spacer(modifier = Modifier.height(8.dp))
        // Reads like "2/5 - a.gpx". With no current file name the suffix is dropped, leaving
        // "2/5".
        Text(
            text = "${progress.processed}/${progress.total}${progress.currentFileName?.let { " - $it" } ?: ""}",
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyMedium
        )
        // This line is drawn in the error colour and only when at least one file failed, so a run
        // with no failures shows no failure row.
        if (progress.failed > 0) {
            Text(
                text = "失败: ${progress.failed}",
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}
