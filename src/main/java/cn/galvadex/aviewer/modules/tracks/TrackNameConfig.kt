/*
 * Shows a dialog for choosing a track name and a motion type, then passes both to onConfirm. The
 * entered text and the picked type live in local state that is seeded from the parameters and read
 * only when the user confirms. Confirming calls onConfirm first and then onDismiss, so the dialog
 * closes after the result is handed back.
 */
package cn.galvadex.aviewer.modules.tracks

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import cn.galvadex.aviewer.composes.MotionTypePicker
import cn.galvadex.aviewer.composes.OkCancelButton
import cn.galvadex.aviewer.composes.input.TextBox
import cn.galvadex.aviewer.utils.getMotionTypeName

@Composable
fun TrackNameConfig(
    isTextFieldVisible: Boolean = true,
    trackName: String? = null,
    motionType: Int = 0,
    onConfirm: (String, Int) -> Unit,
    onDismiss: () -> Unit
) {
    // remember has no keys, so these states take trackName and motionType only on first
    // composition and ignore later changes to those parameters.
    var trackInput by remember { mutableStateOf(trackName) }
    var motionTypeValue by remember { mutableIntStateOf(motionType) }
    var motionNameText by remember { mutableStateOf("") }
    // 弹窗
    Dialog(onDismissRequest = onDismiss) {
        Surface(
            shape = MaterialTheme.shapes.small,
            color = MaterialTheme.colorScheme.surface,
            contentColor = contentColorFor(MaterialTheme.colorScheme.surface)
        ) {
            Column(
                modifier = Modifier
                    .background(MaterialTheme.colorScheme.surface)
                    .padding(16.dp)
                    .width(300.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // When the text box is hidden, trackInput stays equal to trackName, so confirming
                // reports that name or the fallback.
                if (isTextFieldVisible) {
                    // 只有需要时才显示文本框
                    TextBox(
                        label = "行程标识",
                        placeholder = trackInput ?: "",
                        onValueChange = { trackInput = it })
                }
                // Only the second element of the selected pair is kept as the motion type.
                MotionTypePicker(
                    motionType = motionTypeValue,
                    onIconSelected = { motionType ->
                        motionTypeValue = motionType.second
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(64.dp)
                )
                // stringResource must be called during composition, so the label is refreshed on
                // every recomposition to be ready for the onConfirm lambda.
                motionNameText = stringResource(getMotionTypeName(motionTypeValue))
                // A null or empty input falls back to the type label, while typed text "ab" is
                // sent as-is as ("ab", motionTypeValue).
                OkCancelButton(
                    onConfirm = {
                        // 没有行程标识时使用运动类型名称
                        onConfirm(trackInput?.takeUnless { it.isEmpty() } ?: motionNameText, motionTypeValue)
                        onDismiss()
                    },
                    onDismiss = onDismiss
                )
            }
        }
    }
}
