/*
 * Shows a settings screen that lists every MapSource as a selectable cell next to an API-key text
 * box. Stored settings arrive as state from the view model's appSettings and are copied into a
 * local editable map. Typing changes only that map until Save writes each key back through
 * updateMapSourceKey and pops the back stack. Tapping a cell calls setMapSource right away,
 * without waiting for Save.
 */
package cn.galvadex.aviewer.modules.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavController
import cn.galvadex.aviewer.composes.ExpenseTypeCell
import cn.galvadex.aviewer.composes.input.TextBox

@Composable
fun MapSourceScreen(
    isSelected: Boolean,
    isEnabled: Boolean,
    navController: NavController,
    model: AppSettingViewModel = hiltViewModel()
) {
    val appSettings by model.appSettings.collectAsState()
    val mapSource = appSettings.mapSource

    val mapSourceKeys = appSettings.mapSourceKeys

    // Remembered so typed text survives recomposition; it starts empty and is filled by the effect
    // below.
    val keys = remember { mutableStateMapOf<MapSource, String>() }

    // Copy the stored keys into the editable map whenever they change
    LaunchedEffect(key1 = mapSourceKeys) {
        MapSource.entries.forEach {
            // A source with no stored key gets an empty string. When mapSourceKeys changes, the
            // effect reruns and replaces any unsaved edits.
            keys[it] = mapSourceKeys[it].orEmpty()
        }
    }

    // The lambda reads keys when clicked, not when created, so it always saves the current edits
    // even though it is remembered.
    val onSave = remember(model, navController) {
        {
            MapSource.entries.forEach {
                model.updateMapSourceKey(it, keys[it].orEmpty())
            }
            navController.popBackStack()
            // popBackStack returns a Boolean, so the explicit Unit gives the lambda the () -> Unit
            // type that Button's onClick expects.
            Unit
        }
    }

    Scaffold(modifier = Modifier.fillMaxSize()) { innerPadding ->
        Column(modifier = Modifier.padding(innerPadding)) {
            // checked is true only for the source equal to the stored mapSource, so at most one
            // cell shows as selected.
            MapSource.entries.forEach { source ->
                MapSourceItem(
                    source = source,
                    isSelected = isSelected,
                    isEnabled = isEnabled,
                    checked = source == mapSource,
                    apiKey = keys[source].orEmpty(),
                    onClick = { model.setMapSource(source) },
                    onApiKeyChange = { keys[source] = it },
                )
            }
            Button(onClick = onSave) {
                Text("Save")
            }
        }
    }
}

@Composable
private fun MapSourceItem(
    source: MapSource,
    isSelected: Boolean,
    isEnabled: Boolean,
    checked: Boolean,
    apiKey: String,
    onClick: () -> Unit,
    onApiKeyChange: (String) -> Unit,
) {
    Row(
        modifier = Modifier.padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The screen's isSelected flag is passed as the cell's enabled state, and isEnabled is
        // passed as isDark.
        ExpenseTypeCell(
            source.displayName,
            selected = checked,
            enabled = isSelected,
            isDark = isEnabled,
            onClick = onClick,
        )
        Spacer(modifier = Modifier.width(10.dp))
        TextBox("api key", apiKey, onValueChange = onApiKeyChange)
    }
}
