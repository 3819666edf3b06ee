/*
 * Renders the poster's text panel: a single-line input with a submit button, a wrapping grid of
 * toggle buttons for track statistics, and a switch for the active text element's layout
 * direction. Typed text stays in local state until the button passes it to onSubmit and then
 * clears it. Each property tap is passed by its id to onPropertyToggle. Selection highlights and
 * the switch position are read from the model's posterState flow, so they redraw whenever the
 * model publishes a new state. On first composition the input asks for focus, and each time it
 * gains focus its row is scrolled into view.
 */
package cn.galvadex.aviewer.modules.poster

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import cn.galvadex.aviewer.R
import cn.galvadex.aviewer.composes.VerticalButton
import cn.galvadex.aviewer.composes.text.LayoutDirection
import cn.galvadex.aviewer.data.entities.TrackEntity
import kotlinx.coroutines.delay

/**
 * Submit and property toggles are only forwarded to the callers. The layout switch is the one
 * control here that calls the model directly.
 */
@Composable
fun PosterTextContent(
    entity: TrackEntity,
    model: PosterViewModel,
    onPropertyToggle: (String) -> Unit,
    onSubmit: (String) -> Unit,
    modifier: Modifier = Modifier
) {

    // collectAsState subscribes to the flow, so each new posterState recomposes this panel with
    // fresh selection and switch values.
    val posterState by model.posterState.collectAsState()
    // Each "id" must match a key used in posterState.textElements, or its button never shows as
    // selected. The array order sets the button order in the grid.
    val dataProperties = arrayOf(
        mapOf("id" to "distance", "name" to "行程距离", "icoId" to R.drawable.distance100),
        mapOf("id" to "duration", "name" to  "全程时间", "icoId" to R.drawable.time7),
        mapOf("id" to  "averageSpeed", "name" to  "平均速度", "icoId" to R.drawable.speed80),
        mapOf("id" to  "maxSpeed", "name" to  "最快速度", "icoId" to R.drawable.max_speed),
        mapOf("id" to  "cumulativeClimb", "name" to  "累计爬升", "icoId" to R.drawable.climb26),
        mapOf("id" to  "maxAltitude", "name" to  "最高海拔", "icoId" to R.drawable.mountain20),
        mapOf("id" to  "maxUpSlope", "name" to  "最大上坡", "icoId" to R.drawable.slop1),
        mapOf("id" to  "maxDownSlope", "name" to  "最大下坡", "icoId" to R.drawable.slop2),
    )
    // Held with remember, so the typed text survives recomposition but not a configuration change.
    var text by remember { mutableStateOf("") }

    // 全局焦点设置[输入框]和滚动到可见区域
    val requester = remember { FocusRequester() }
    // Attached to the Box around the whole input row, so bringIntoView reveals the submit button
    // as well as the field.
    val bringIntoViewRequester = remember { BringIntoViewRequester() }
    // Written only by onFocusChanged. It drives both the border colour and the scroll effect
    // below.
    var isFocused by remember { mutableStateOf(false) }
    // 使用 LaunchedEffect 来初始化并请求焦点
    LaunchedEffect(Unit) {
        // The short wait lets the focusRequester modifier attach before requestFocus runs.
        delay(100L)
        requester.requestFocus()

    }
    // Keyed on isFocused, so the effect restarts on every change. Losing focus within the delay
    // cancels a pending scroll.
    LaunchedEffect(isFocused) {
        if (isFocused) {
            // Waits briefly so layout can settle before the scroll is measured.
            delay(100L)
            bringIntoViewRequester.bringIntoView() // 手动滚动到可见区域
        }
    }

    Column(modifier = modifier.fillMaxSize()) {
        Box(
            modifier = Modifier.fillMaxWidth()
                .bringIntoViewRequester(bringIntoViewRequester)
        ) {
            Row(
                modifier = Modifier
                    .padding(vertical = 3.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Background and border come before padding in the chain, so the padding sits
                // inside the border. weight(1f) gives the field all the row width the icon button
                // leaves.
                BasicTextField(
                    value = text,
                    onValueChange = { text = it },
                    modifier = Modifier
                        .background(
                            MaterialTheme.colorScheme.surface.copy(alpha = 0.5f),
                            shape = MaterialTheme.shapes.extraSmall
                        )
                        .weight(1f)
                        .border(
                            1.dp,
                            if (isFocused)
                                MaterialTheme.colorScheme.primary
                            else
                                MaterialTheme.colorScheme.outline,
                            shape = MaterialTheme.shapes.extraSmall
                        )
                        .padding(horizontal = 6.dp, vertical = 6.dp)
                        .focusable()
                        .focusRequester(requester)
                        .onFocusChanged { focusState ->
                            isFocused = focusState.isFocused
                        },
                    textStyle = MaterialTheme.typography.bodyMedium.copy(color = MaterialTheme.colorScheme.onSurface),
                    singleLine = true,
                    cursorBrush = SolidColor(MaterialTheme.colorScheme.primary)
                )
                // Sends whatever is typed, including an empty string, then resets the field to "".
                IconButton(
                    onClick = {
                        onSubmit(text)
                        text = ""
                    },
                ) {
                    Icon(
                        painter = painterResource(R.drawable.arrow12),
                        contentDescription = "提交",
                        tint = MaterialTheme.colorScheme.onSurface,
                        modifier = Modifier.size(16.dp)
                    )
                }
            }
        }
        FlowRow(
            modifier = Modifier.fillMaxSize().padding(top= 8.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // These casts rely on every map holding all three keys with those exact types. A
            // missing key or a wrong type throws during composition.
            dataProperties.map {
                val id = it["id"] as String;
                val name = it["name"] as String;
                val icoId = it["icoId"] as Int;
                // 判断当前属性状是否存在激活状态
                val isSelected = posterState.textElements.containsKey(id)
                VerticalButton(
                    title = name,
                    iconRes = icoId,
                    onClick = remember(onPropertyToggle, id) { { onPropertyToggle(id) } },
                    selected = isSelected
                )
            }
        }

        // 布局方向控制
        Row(
            modifier = Modifier.padding(start = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("竖排", style = MaterialTheme.typography.bodySmall)
            // The switch keeps no state of its own: checked is worked out from the active element.
            // For example, flipping it on writes Vertical_KEY_VALUE for that element's id, then
            // savePoster is called. The thumb moves only once posterState reflects the change.
            Switch(
                checked = posterState.activeTextElement.layoutDirection == LayoutDirection.Vertical_KEY_VALUE,
                modifier = Modifier.padding(start = 16.dp),
                onCheckedChange = { checked ->
                        model.updateTextElement(
                            posterState.activeTextElement.id,
                            layoutDirection = if (checked) LayoutDirection.Vertical_KEY_VALUE else LayoutDirection.Horizontal_KEY_VALUE
                        )
                        model.savePoster()
                })
        }



    }

}
