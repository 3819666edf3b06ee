/*
 * Shows a panel for marking a travel label, either a new one at the current position or an
 * existing one being edited. The user picks a pin icon, enters content and an expense amount. A
 * LaunchedEffect seeds currentLabel, either from the label passed in or from AddTrackViewModel's
 * current track and location. The pin grid and the two text boxes then replace currentLabel with
 * copies. OK saves it through TravelLabelViewModel, and a new label is also sent to the WebView
 * and written to the GPX recording before the panel is dismissed.
 */
package cn.galvadex.aviewer.composes

import android.webkit.WebView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import cn.galvadex.aviewer.R
import cn.galvadex.aviewer.composes.input.TextBox
import cn.galvadex.aviewer.data.entities.TravelLabelEntity
import cn.galvadex.aviewer.modules.addTrack.AddTrackViewModel
import cn.galvadex.aviewer.modules.travelLabel.TravelLabelViewModel
import cn.galvadex.aviewer.ui.theme.backgroundColorByThemeOrLight
import cn.galvadex.aviewer.ui.theme.foregroundColorByThemeOrLight
import cn.galvadex.aviewer.ui.theme.labelNormal
import cn.galvadex.aviewer.utils.sendCommandToWebView
import cn.galvadex.aviewer.utils.location.GpxUtils
import kotlin.text.Regex
import kotlin.text.toDoubleOrNull

/**
 * A null travelLabel means a new label is created; otherwise that entity is edited. mapLight picks
 * the colour palette and is also passed to each cell as isDark, and view may be null when handed
 * to sendCommandToWebView.
 */
@Composable
fun MarkPanel(
    travelLabel: TravelLabelEntity? = null,
    addTrackViewModel: AddTrackViewModel = hiltViewModel(),
    travelLabelViewModel: TravelLabelViewModel = hiltViewModel(),
    mapLight: Boolean,
    view: WebView?,
    onDismiss: () -> Unit
) {
    // Stays null until the effect first runs; every edit copies it with ?., so input made while it
    // is null is dropped.
    var currentLabel by remember { mutableStateOf<TravelLabelEntity?>(null) }
    // Holds -1 for no pin; otherwise it is an index into both pngs and pngTexts and mirrors the
    // label's pinType.
    var selectedPinIndex by remember { mutableIntStateOf(-1) }
    // Kept apart from the label's Double expense so partial input such as "12." stays on screen
    // instead of becoming "12.0".
    var expenseText by remember { mutableStateOf("") }

    // Re-runs whenever travelLabel changes. An edited label keeps its stored pin, while a new one
    // takes the current track and location with no pinType and no selected pin.
    LaunchedEffect(travelLabel) {
        currentLabel = if (travelLabel != null) {
            selectedPinIndex = travelLabel.pinType ?: -1
            travelLabel
        } else {
            selectedPinIndex = -1

            TravelLabelEntity(
                trackId = addTrackViewModel.trackEntity.value.uuid,
                lat = addTrackViewModel.currentLocate.value.location.latitude,
                lng = addTrackViewModel.currentLocate.value.location.longitude,
                content = "",
                pinType = null,
                expense = 0.0
            )
        }
        // An expense of null or 0.0 shows an empty box; 12.5 shows "12.5".
        expenseText = currentLabel?.expense?.takeIf { it > 0.0 }?.toString() ?: ""
    }

    // Saves only a label with content, a non-zero expense or a chosen pin. With empty content,
    // expense 0.0 and index -1, nothing is stored, but onDismiss still runs either way.
    val onOk = {
        currentLabel?.takeIf { it.content.isNotEmpty() || (it.expense != null && it.expense != 0.0) || selectedPinIndex != -1 }
            ?.let {
                // Chooses insert or update by the travelLabel parameter, not by currentLabel,
                // which is never null at this point.
                if (travelLabel == null) {
                    travelLabelViewModel.insertEntity(it)
                    // 手动新增标签时 保存到gpx文件中.
                    val locate = addTrackViewModel.currentLocate.value
                    // The payload is longitude, latitude, altitude and pin index, in that order,
                    // with 0 when no pin is set; pin 4 at lng 116.4, lat 39.9, alt 50.0 gives
                    // "116.4,39.9,50.0,4".
                    sendCommandToWebView(
                        view,
                        "mark",
                        "${locate.location.longitude},${locate.location.latitude},${locate.location.altitude},${it.pinType ?: 0}"
                    )
                    // Records the same location at once and stores its fix time in
                    // GpxUtils.lastLabelTimeStam.
                    GpxUtils.recordeCurrentLocationAtOnce(locate)
                    GpxUtils.lastLabelTimeStam = locate.location.time

                } else {
                    // An edit only updates the stored row; no WebView command or GPX write
                    // happens.
                    travelLabelViewModel.updateEntity(it)
                }
            }
        onDismiss()
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 20.dp),
        contentAlignment = Alignment.Center
    ) {
        // Fixed 300×460 dp card drawn 130 dp above the centre of the outer box.
        Box(
            modifier = Modifier
                .width(300.dp)
                .height(460.dp)
                .offset(y = (-130).dp)
                .clip(MaterialTheme.shapes.medium)
                .background(backgroundColorByThemeOrLight(false, useBright = mapLight)),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                Modifier
                    .fillMaxSize()
                    .padding(horizontal = 20.dp, vertical = 30.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                Text(
                    "标记",
                    color = foregroundColorByThemeOrLight(false, useInverse = mapLight),
                    style = labelNormal()
                )
                // The position in this list is the pinType stored in labels and sent to the
                // WebView, so reordering it changes what saved pins show. pngTexts must keep the
                // same length and order.
                val pngs = listOf(
                    R.drawable.mstraight18,
                    R.drawable.mleft18,
                    R.drawable.mright18,
                    R.drawable.mmark18,
                    R.drawable.meat18,
                    R.drawable.mrest18,
                    R.drawable.mbed18,
                    R.drawable.mtent18,
                    R.drawable.mcharity16,
                    R.drawable.mtraffic18,
                    R.drawable.mpark18,
                    R.drawable.moil18,
                    R.drawable.mbuy18,
                    R.drawable.mtoilet18,
                    R.drawable.mgame16,
                    R.drawable.mmountain18,
                    R.drawable.maccident18,
                    R.drawable.mmedical16,
                    R.drawable.mphoto18,
                    R.drawable.mmedia18
                )
                val pngTexts = listOf<String>(
                    "直行",
                    "左转",
                    "右转",
                    "标记",
                    "吃饭",
                    "休息",
                    "住宿",
                    "露营",
                    "祭拜、礼佛",
                    "交通费",
                    "停车场",
                    "加油/充电",
                    "商店购物",
                    "卫生间",
                    "娱乐",
                    "山峰",
                    "事故",
                    "救援",
                    "照片",
                    "视频"
                )
                LazyVerticalGrid(
                    columns = GridCells.Fixed(4),
                    // The pins scroll in the room the fixed-height panel leaves, so the text
                    // boxes and the OK button below always show.
                    modifier = Modifier.fillMaxWidth().weight(1f),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // The cell count comes from pngs, but the click reads pngTexts[index], so a
                    // shorter pngTexts would throw on those cells.
                    items(pngs.size) { index ->
                        ExpenseTypeCell(
                            iconRes = pngs[index],
                            selected = (selectedPinIndex == index),
                            enabled = true,
                            isDark = mapLight,
                            onClick = {

                                if (selectedPinIndex == index) {
                                    // Deselecting clears pinType but keeps whatever content
                                    // the pin had filled in.
                                    selectedPinIndex = -1
                                    currentLabel =
                                        currentLabel?.copy(pinType = null)
                                } else {
                                    // Choosing a pin overwrites any typed content with that pin's
                                    // caption.
                                    selectedPinIndex = index
                                    currentLabel =
                                        currentLabel?.copy(
                                            content = pngTexts[index],
                                            pinType = index
                                        )
                                }
                            }
                        )
                    }

                }
                TextBox(
                    label = "内容",
                    value = currentLabel?.content ?: "",
                    textColor = foregroundColorByThemeOrLight(false, useInverse = mapLight),
                    onValueChange = {
                        currentLabel = currentLabel?.copy(content = it)
                    },
                    isNumber = false,
                    modifier = Modifier.fillMaxWidth()
                )
                TextBox(
                    label = "金额",
                    value = expenseText,
                    textColor = foregroundColorByThemeOrLight(false, useInverse = mapLight),
                    onValueChange = {
                        val filtered = it.replace(Regex("[^0-9.]"), "")
                        val dotCount = filtered.count { i -> i == '.' }
                        if (dotCount <= 1) {
                            expenseText = filtered
                            currentLabel =
                                currentLabel?.copy(expense = if (filtered.isEmpty()) 0.0 else filtered.toDoubleOrNull() ?: 0.0)
                        }
                    },
                    isNumber = true,
                    modifier = Modifier.fillMaxWidth()
                )
                // Confirm runs onOk, which calls onDismiss itself after saving, while cancel
                // dismisses with no save.
                OkCancelButton(onConfirm = { onOk.invoke() }, onDismiss = onDismiss)
            }
        }
    }
}
