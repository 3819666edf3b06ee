/*
 * Shows a modal dialog around MotionTypePicker. Picking a value passes it to onConfirm and then
 * closes the dialog through onDismiss. The Done button and a system dismiss request close it
 * without confirming anything.
 */
package cn.galvadex.aviewer.modules.addTrack

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Done
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.galvadex.aviewer.composes.MotionTypePicker

@Composable
fun MotionTypePickerDialog(
    selectedMotionType: Int,
    onConfirm:(Pair<String,Int>)->Unit,
    onDismiss: () -> Unit
) {
    androidx.compose.ui.window.Dialog(onDismissRequest = onDismiss) {
        Surface(shape = MaterialTheme.shapes.small) {
            // The column is fixed at 300dp wide, with 12dp of space between the picker and the
            // Done button.
            Column(
                modifier = Modifier
                    .background(MaterialTheme.colorScheme.surface)
                    .padding(16.dp)
                    .width(300.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // onConfirm runs before onDismiss, so the caller gets the chosen pair before it is
                // told to close.
                MotionTypePicker(selectedMotionType, {
                   onConfirm(it)
                    onDismiss()
                })
                // This button only calls onDismiss and never onConfirm, so it closes without
                // passing on a selection.
                IconButton(
                    modifier = Modifier.align(Alignment.End),
                    onClick = onDismiss
                ) { Icon(Icons.Default.Done,"") }
            }
        }
    }
}
