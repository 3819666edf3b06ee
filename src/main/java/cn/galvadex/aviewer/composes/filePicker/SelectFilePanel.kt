/*
 * Shows a full-screen file picker with a top bar holding dismiss, title and confirm, an optional
 * path bar, and a thumbnail grid. The selection and the directory path live in the view model as
 * state flows, and they are collected here so each change recomposes the panel. The grid gets the
 * same view model along with the collected selection, while the confirm button reads that
 * selection only when it is tapped.
 */
package cn.galvadex.aviewer.composes.filePicker

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Done
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import cn.galvadex.aviewer.utils.file.FileType

@Composable
fun SelectFilePanel(
    title: String = "",
    fileType: FileType = FileType.Images,
    isSelectionMode: Boolean = false,
    isSingleSelect: Boolean = true,
    allowedExtensions: List<String>? = null,
    selectFileViewModel: SelectFileViewModel = hiltViewModel(),
    onSelected: (List<Uri>) -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Because these are delegated State reads, the confirm lambda below reads the current
    // selection at the moment of the click, not the value from when it was built.
    val selectedUris by selectFileViewModel.selectedUris.collectAsState()
    val pathStack by selectFileViewModel.pathStack.collectAsState()
    // Keyed on the view model, so passing a different instance disposes the old effect and starts
    // a new one; the result from ClearSelectionOnDispose also runs its disposal when the panel
    // leaves composition.
    DisposableEffect(selectFileViewModel) { ClearSelectionOnDispose(selectFileViewModel) }
    Surface(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(onClick = { onDismiss() }, modifier = Modifier.clip(CircleShape)) {
                    Icon(Icons.Default.Close, contentDescription = null)
                }
                Text(title)
                Spacer(Modifier.weight(1f))
                // The button is never disabled, so onSelected can receive an empty list; toList
                // hands over a separate List rather than the collected value itself.
                IconButton(
                    onClick = { onSelected(selectedUris.toList()) },
                    modifier = Modifier.clip(CircleShape)
                ) {
                    Icon(Icons.Default.Done, contentDescription = null)
                }
            }
            // Only File and Zip browsing show the path bar, and tapping an entry passes its index
            // in pathStack to the view model.
            if (fileType == FileType.File || fileType == FileType.Zip) {
                PathNavigationBar(pathStack, { selectFileViewModel.navigateToPathIndex(it) })
            }

            // selectable mirrors isSelectionMode, so with its default of false the grid is told
            // not to allow selection, yet confirm still sends whatever selectedUris holds.
            FileThumbnailGrid(
                fileType,
                90.dp,
                selectFileViewModel,
                selectable = isSelectionMode,
                isSingleSelect = isSingleSelect,
                allowedExtensions = allowedExtensions,
                selectedUris = selectedUris,
            )
        }
    }
}
