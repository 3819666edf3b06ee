/*
 * Draws one row of a Compose settings screen. Two public overloads both forward to one private
 * composable. The first serves rows that are tapped or that open a dropdown. The second serves
 * switch rows and passes a non-null checked value. The private composable reads progress,
 * backing-up and restoring state from AppSettingViewModel, then picks what goes on the right: a
 * Switch, an icon, a theme-mode dropdown, or plain text, each with an optional arrow. Under the
 * row it adds an optional description, a progress bar while a backup or restore row is busy, and a
 * divider. Every dropdown row offers the same three theme choices, whatever its title.
 */
package cn.galvadex.aviewer.modules.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import cn.galvadex.aviewer.R
import cn.galvadex.aviewer.ui.theme.bodyNormal
import cn.galvadex.aviewer.ui.theme.bodySmall

/**
 * 标准设置项组件，用于普通导航或功能调用（包含点击回调）
 * key 值包括 backup 和 restore 用来获取对应的加载进度
 */
@Composable
fun SettingItem(
    title: String,
    icon: Int? = null,
    value: String? = null,
    showArrow: Boolean = true,
    isDropdown: Boolean = false,
    onClick: () -> Unit,
    description: String? = null,
    key: String = "",
    viewModel: AppSettingViewModel,
) {
    // Leaves checked at its default of null, so the internal composable uses its non-switch
    // layout. The whole row is clickable unless isDropdown is true.
    SettingItemInternal(
        title = title,
        icon = icon,
        value = value,
        showArrow = showArrow,
        isDropdown = isDropdown,
        onClick = onClick,
        description = description,
        key = key,
        viewModel = viewModel,
    )
}

/**
 * 开关设置项组件，专门用于布尔值设置（包含开关切换回调）
 */
@Composable
fun SettingItem(
    title: String,
    checked: Boolean,
    onSwitchChange: (Boolean) -> Unit,
    description: String? = null,
    viewModel: AppSettingViewModel
) {
    // Passing a non-null checked selects the Switch branch and removes the row-level clickable, so
    // the empty onClick is never attached and only the Switch responds to taps. key keeps its
    // default, so switch rows never show the progress bar.
    SettingItemInternal(
        title = title,
        checked = checked,
        showArrow = false,
        onCheckedChange = onSwitchChange,
        onClick = {}, // 开关模式不需要点击回调
        description = description,
        viewModel = viewModel
    )
}

/**
 * 内部通用设置项组件，支持文本、箭头、图标和开关三种模式
 * @param title 设置项标题
 * @param icon 可选的图标资源
 * @param value 可选的右侧文本值
 * @param showArrow 是否显示右箭头
 * @param isDropdown 是否为下拉菜单模式
 * @param checked 可选的开关状态，null表示非开关模式
 * @param onCheckedChange 开关状态变化回调
 * @param onClick 点击回调
 * @param description 可选的描述文本
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SettingItemInternal(
    title: String,
    icon: Int? = null,
    value: String? = null,
    checked: Boolean? = null,
    showArrow: Boolean = true,
    isDropdown: Boolean = false,
    onCheckedChange: ((Boolean) -> Unit)? = null,
    onClick: () -> Unit = {},
    description: String? = null,
    key: String = "",
    viewModel: AppSettingViewModel,
) {
    // Every row collects all three flows, even rows whose key matches neither case. A change in
    // any of them therefore recomposes each row.
    val progress by viewModel.progress.collectAsState()
    val isBackingUp by viewModel.isBackingUp.collectAsState()
    val isRestoring by viewModel.isRestoring.collectAsState()

    // Only the exact keys "backup" and "restore" map to their flags. Any other key, including the
    // default, gives false, which keeps the progress bar hidden.
    val isLoading = when (key) {
        "backup" -> isBackingUp
        "restore" -> isRestoring

        else -> false
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The clickable is added only when the row is neither a switch nor a dropdown. In dropdown
        // mode the inner row opens the menu, so tapping the title there does nothing.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 8.dp)
                .then(if (checked == null && !isDropdown) Modifier.clickable(onClick = onClick) else Modifier),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(text = title, maxLines = 1, style = bodyNormal())
            // weight(1f) lets this box take all the width the title leaves. CenterEnd then pushes
            // its content to the right edge.
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.CenterEnd) {
                // 根据是否有开关状态显示不同的控件
                if (checked != null) {
                    // 开关模式：显示Switch组件
                    Switch(
                        checked = checked,
                        onCheckedChange = onCheckedChange ?: {},
                        modifier = Modifier.height(10.dp)
                    )
                } else {
                    // 普通模式：显示文本、图标和箭头
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // 显示图标（如果有）
                        if (icon != null) {
                            // A non-null icon takes priority over both the dropdown and the value
                            // text, so neither is shown for that row. The trailing arrow box below
                            // is still laid out.
                            Icon(
                                painter = painterResource(id = icon),
                                contentDescription = null,
                                modifier = Modifier.size(16.dp)
                            )
                        } else {
                            when {
                                // 下拉菜单模式
                                isDropdown -> {
                                    // expanded is remembered in this row's composition, so it
                                    // returns to false if the row leaves composition and comes
                                    // back.
                                    var expanded by remember { mutableStateOf(false) }
                                    ExposedDropdownMenuBox(
                                        expanded = expanded,
                                        onExpandedChange = { expanded = it },
                                    ) {
                                        Box(contentAlignment = Alignment.TopStart) {
                                            // This visible row opens the menu itself by setting
                                            // expanded, so the tap is not left to the menu box.
                                            // The row holds the current value and a rotating
                                            // arrow.
                                            Row(
                                                modifier = Modifier
                                                    .fillMaxWidth()
                                                    .clickable { expanded = true }
                                                    .align(Alignment.CenterEnd),
                                                horizontalArrangement = Arrangement.End,
                                                verticalAlignment = Alignment.CenterVertically
                                            ) {
                                                if (value != null) {
                                                    Text(
                                                        text = value,
                                                        modifier = Modifier.padding(end = 10.dp),
                                                        maxLines = 1,
                                                        style = bodyNormal().copy(color = MaterialTheme.colorScheme.primary)
                                                    )
                                                }
                                                // Rotated -90f while the menu is open and 180f while
                                                // it is closed. The trailing arrow uses the same
                                                // drawable and a fixed 180f rotation.
                                                Icon(
                                                    painter = painterResource(R.drawable.arrow14),
                                                    contentDescription = null,
                                                    modifier = Modifier.rotate(if (expanded) -90f else 180f).size(8.dp)
                                                )
                                            }
                                        }
                                        // 添加透明的TextField作为菜单锚点
                                        val textFieldModifier = Modifier
                                            .fillMaxWidth()
                                            .height(10.dp)
                                            .alpha(0f)
                                            .menuAnchor(MenuAnchorType.PrimaryNotEditable, enabled = true)
                                        // This field is read-only, 10dp high and fully
                                        // transparent. It exists only to carry menuAnchor, so the
                                        // menu is placed against it. onValueChange is empty
                                        // because the field never takes input.
                                        TextField(
                                            value = value ?: "",
                                            onValueChange = {},
                                            modifier = textFieldModifier,
                                            readOnly = true,
                                            textStyle = bodyNormal(),
                                        )
                                        // exposedDropdownSize makes the menu as wide as the anchor
                                        // field, which fills the row's width. Dismissing the menu,
                                        // for example by tapping outside it, sets expanded back to
                                        // false.
                                        DropdownMenu(
                                            expanded = expanded,
                                            onDismissRequest = { expanded = false },
                                            modifier = Modifier.exposedDropdownSize()
                                        ) {
                                            // Each item saves its theme mode through the view
                                            // model and then closes the menu. The label shown in
                                            // the row comes only from value, so it changes only
                                            // when the caller passes a new value.
                                            DropdownMenuItem(text = { Text("浅色模式") }, onClick = {
                                                viewModel.setThemeMode(ThemeMode.LIGHT)
                                                expanded = false
                                            })
                                            DropdownMenuItem(text = { Text("深色模式") }, onClick = {
                                                viewModel.setThemeMode(ThemeMode.DARK)
                                                expanded = false
                                            })
                                            DropdownMenuItem(text = { Text("跟随系统") }, onClick = {
                                                viewModel.setThemeMode(ThemeMode.SYSTEM)
                                                expanded = false
                                            })
                                        }
                                    }
                                }
                                // 普通文本值
                                else -> if (value != null) {
                                    Text(
                                        text = value,
                                        maxLines = 1,
                                        style = bodyNormal().copy(color = MaterialTheme.colorScheme.primary)
                                    )
                                }
                            }
                        }
                        // 显示箭头逻辑
                        Box(modifier = Modifier.size(8.dp), contentAlignment = Alignment.TopStart) {
                            // The 8dp box is laid out even when it is empty, so rows with and
                            // without an arrow keep the same right-edge spacing. Dropdown rows
                            // draw their own rotating arrow, so this one is skipped for them.
                            if (showArrow && !isDropdown) {
                                Icon(
                                    painter = painterResource(R.drawable.arrow14),
                                    contentDescription = "",
                                    modifier = Modifier.rotate(180f).size(8.dp)
                                )
                            }
                        }
                    }
                }
            }
        }
        // 显示描述文本（如果有）
        if (!description.isNullOrBlank()) {
            // The isNullOrBlank check lets description be used here as a non-null String. An empty
            // or whitespace-only description adds no text and no top padding.
            Text(
                text = description,
                modifier = Modifier.padding(start = 16.dp, top = 8.dp, end = 16.dp),
                style = bodySmall().copy(color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.4f))
            )
        }
        // The bar appears only while the flag chosen by key is true. Backup and restore rows read
        // the same progress value, so whichever is running shows the shared figure.
        // LinearProgressIndicator draws it as a fraction from 0 to 1.
        if (isLoading) {
            LinearProgressIndicator(
                progress = { progress },
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .fillMaxWidth()
            )
        }
        // Each row ends with a divider, the last row included. The 16dp top padding keeps it clear
        // of the description or progress bar above.
        HorizontalDivider(
            modifier = Modifier.padding(top = 16.dp),
            color = MaterialTheme.colorScheme.outline
        )

    }
}
