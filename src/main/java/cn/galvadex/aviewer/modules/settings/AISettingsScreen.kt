/*
 * Renders the AI assistant settings page, with a back bar, an API key field, a field for adding
 * prompt words and the list of saved prompt words. The key is edited in local state that is seeded
 * from the view model's settings flow. It is written back through setAIAPIKey in two places: when
 * the settings column goes from focused to unfocused, and when the screen leaves composition with
 * an unsaved change. Prompt words are sent to the view model at once through addAIWord and
 * removeAIWord. The list shows only what appSettings currently holds, so it changes once the view
 * model publishes a new value.
 */
package cn.galvadex.aviewer.modules.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavController
import cn.galvadex.aviewer.R
import cn.galvadex.aviewer.composes.IconButtonNormal
import cn.galvadex.aviewer.composes.TextLabelCard
import cn.galvadex.aviewer.composes.input.TextBox
import cn.galvadex.aviewer.ui.theme.labelNormal

/**
 * AI 设置页面的主要界面组件。
 *
 * 此组合函数负责展示和处理与 AI 功能相关的设置，包括：
 * - DeepSeek API Key 的输入和保存。
 * - AI 提示词的添加和删除。
 * - 显示当前已保存的 AI 提示词列表。
 *
 * @param navController 用于页面导航的 [NavController]。
 * @param viewModel 与此界面关联的 [AppSettingViewModel]，用于管理应用设置数据和业务逻辑。
 *              默认为通过 Hilt 注入的 ViewModel 实例。
 */
@Composable
fun AISettingsScreen(
    navController: NavController,
    viewModel: AppSettingViewModel = hiltViewModel(),
) {
    // 从 ViewModel 收集应用设置状态
    val appSettings by viewModel.appSettings.collectAsState()

    // DeepSeek API Key 输入框的状态
    var apiKeyText by remember { mutableStateOf(appSettings.aiAPIKey) }
    // 记住当前 apiKeyText 的值，以便在组合卸载时访问最新的值
    val currentApiKeyText by rememberUpdatedState(apiKeyText)

    // 新 AI 提示词输入框的状态
    var newPromptText by remember { mutableStateOf("") }

    // 焦点请求器和焦点管理器
    val requester = remember { FocusRequester() }
    // The add button uses this to drop keyboard focus after a word has been added.
    val focusManager = LocalFocusManager.current
    // 标记设置区域上一次是否处于焦点状态
    var hadFocus by remember { mutableStateOf(false) }

    // 当从 ViewModel 加载的 AppSettings 中的 aiAPIKey 变化时，同步到 UI 状态
    LaunchedEffect(appSettings.aiAPIKey) {
        // This is keyed on the stored key, so it runs on first composition and again each time the
        // saved value changes, replacing whatever is in the field at that moment.
        apiKeyText = appSettings.aiAPIKey
    }

    // 当组合界面被销毁时，执行清理操作
    DisposableEffect(Unit) {
        // This runs once, when the screen leaves composition. The lambda is created a single time
        // because the key is Unit, so it reads the text through currentApiKeyText rather than
        // apiKeyText to get the latest edit instead of the first value.
        onDispose {
            // 如果当前输入的 API Key 与已保存的不同，则更新
            if (currentApiKeyText != appSettings.aiAPIKey) {
                // The write only happens when the text differs from the stored key, so leaving the
                // screen without editing issues no save.
                viewModel.setAIAPIKey(currentApiKeyText)
            }
        }
    }

    // The content padding from Scaffold is passed into the column below as padding(it).
    Scaffold(modifier = Modifier.fillMaxSize()) {
        Column(modifier = Modifier.padding(it).fillMaxSize()) {
            Row (
                modifier = Modifier.Companion
                    .fillMaxWidth()
                    .padding(vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Going back pops the back stack, and the dispose handler above then saves a
                // changed key.
                IconButton(onClick = { navController.popBackStack() }) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back")
                }
                Text(
                    "设置 AI 助手",
                    modifier = Modifier.Companion.padding(start = 8.dp),
                    style = MaterialTheme.typography.titleMedium,
                )
            }
            // The focus handler on this column is one of the two places where the typed key gets
            // saved.
            Column(modifier = Modifier
                .fillMaxSize()
                .padding(16.dp)
                .onFocusChanged { state ->
                    // 当有焦点时记录下来，失去焦点时保存数据
                    if (hadFocus && !state.isFocused) {
                        // hadFocus holds the previous state, so a save fires only on a change from
                        // focused to unfocused. Callbacks that report unfocused twice in a row,
                        // such as an initial unfocused report, do not save.
                        viewModel.setAIAPIKey(apiKeyText)
                    }
                    // This is updated after the comparison so the next callback compares against
                    // the current state.
                    hadFocus = state.isFocused
                }
            ) {
                // DeepSeek API Key 设置部分
                Text("DeepSeek API Key", modifier = Modifier.padding(bottom = 8.dp))
                // Typing only changes local state, and nothing is saved per keystroke.
                TextBox(
                    value = apiKeyText,
                    label = "API Key",
                    onValueChange = { apiKeyText = it }
                )

                // Entered words are appended to the saved list, and the field below is emptied
                // after each add.
                Text("AI 提示词", modifier = Modifier.padding(bottom = 8.dp))
                Row(
                    modifier = Modifier.Companion.fillMaxWidth(),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // This field holds only the word being drafted and is independent of the saved
                    // list.
                    TextBox(
                        value = newPromptText,
                        label = "提示词",
                        onValueChange = { newPromptText = it }
                    )
                    // The button is disabled for empty or whitespace-only text, and onClick
                    // repeats the same check before adding.
                    IconButtonNormal(
                        iconId = R.drawable.add20,
                        text = "添加",
                        enabled = newPromptText.isNotBlank(),
                        onClick = {
                            if (newPromptText.isNotBlank()) {
                                // The text is passed exactly as typed, without trimming.
                                viewModel.addAIWord(newPromptText)
                                // The field is cleared only after the word has been handed to the
                                // view model.
                                newPromptText = ""
                                focusManager.clearFocus()
                            }
                        },
                        modifier = Modifier.Companion.align(Alignment.Companion.CenterVertically).height(56.dp)
                    )
                }

                // AI 提示词列表部分
                Text(
                    "提示词列表 (${appSettings.aiWords.size} 个)",
                    modifier = Modifier.Companion.padding(top = 24.dp, bottom = 8.dp)
                )

                // An empty list shows a placeholder instead of creating the LazyColumn.
                if (appSettings.aiWords.isEmpty()) {
                    Box(
                        modifier = Modifier.Companion
                            .fillMaxWidth()
                            .padding(vertical = 32.dp),
                        contentAlignment = Alignment.Companion.Center
                    ) {
                        Text(
                            "暂无提示词，请添加",
                            style = labelNormal()
                        )
                    }
                } else {
                    // 使用 LazyColumn 展示提示词列表
                    LazyColumn(
                        modifier = Modifier.Companion
                            .fillMaxWidth()
                            .weight(1f),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Each card deletes by position, sending the word's index in the list as
                        // currently rendered; for example, deleting the second card calls
                        // removeAIWord(1). The weight(1f) above gives the list the remaining
                        // column height so it scrolls within it.
                        itemsIndexed(
                            items = appSettings.aiWords
                        ) { index, word ->
                            TextLabelCard(
                                text = word,
                                onDelete = { viewModel.removeAIWord(index) },
                            )
                        }
                    }
                }
            }
        }
    }
}
