/*
 * A single-line outlined search field that reports every edit to the caller and offers a clear
 * button while it holds text.
 */
package cn.galvadex.aviewer.composes.input

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * 搜索栏：每次输入变化都把当前文本交给 onSearch，清除按钮交回空文本
 */
@Composable
fun SearchBar(onSearch: (String) -> Unit, modifier: Modifier = Modifier) {
    // rememberSaveable keeps the typed text across configuration changes and activity recreation;
    // onSearch is not called again when the text is restored.
    var query by rememberSaveable { mutableStateOf("") }
    // The field shows query, so each keystroke must update it here, or the typed character would
    // not appear.
    OutlinedTextField(
        value = query,
        onValueChange = {
            query = it
            onSearch(it)
        },
        modifier = modifier.padding(horizontal = 8.dp),
        placeholder = { Text("搜索") },
        leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
        trailingIcon = {
            if (query.isNotEmpty()) {
                // Appears only for a non-empty query; resetting the local state and notifying the
                // caller together keeps the field and the caller in step.
                IconButton(onClick = {
                    query = ""
                    onSearch("")
                }) {
                    Icon(Icons.Filled.Clear, contentDescription = "清除")
                }
            }
        },
        singleLine = true,
        shape = RoundedCornerShape(8.dp),
    )
}
