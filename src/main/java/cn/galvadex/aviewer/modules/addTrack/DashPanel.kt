/*
 * Lays out the track dashboard as a fixed-size card centred on screen. The top of the card is a
 * swipeable three-page pager of gauges, and the motion data scrolls below it. Every gauge and the
 * motion data read from one AddTrackViewModel, which Hilt supplies unless a caller passes one.
 * Only the duration page gets a plain value: the track's start time, collected from the model's
 * trackEntity flow. The card's colours follow isLightTheme.
 */
package cn.galvadex.aviewer.modules.addTrack

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavController
import cn.galvadex.aviewer.ui.theme.backgroundColorByThemeOrLight

/**
 * 仪表盘面板：上方左右滑动切换速度、时长、坡度仪表盘，下方是可滚动的运动数据
 *
 * @param isLightTheme 地图是否为浅色，决定面板和仪表盘的颜色
 */
@Composable
fun DashPanel(
    isLightTheme: Boolean,
    navController: NavController,
    model: AddTrackViewModel = hiltViewModel(),
) {
    // collectAsState re-runs this composable whenever trackEntity emits, so the duration page
    // always gets the current start time.
    val trackEntity by model.trackEntity.collectAsState()
    // Speed, duration and slope, in that order.
    val pagerState = rememberPagerState(pageCount = { 3 })

    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 20.dp),
        contentAlignment = Alignment.Center
    ) {
        // The card is fixed at 300×460dp and drawn 130dp above centre; offset moves only where it
        // is drawn, not the space the Box lays out for it.
        Column(
            modifier = Modifier
                .width(300.dp)
                .height(460.dp)
                .offset(y = (-130).dp)
                .clip(MaterialTheme.shapes.medium)
                .background(backgroundColorByThemeOrLight(false, false, isLightTheme))
                .padding(horizontal = 10.dp)
        ) {
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxWidth()
            ) { page ->
                Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    // Any page index above 1 falls to slope; with a page count of 3 that can only
                    // be page 2.
                    when (page) {
                        0 -> SpeedDashBoard(model, isLightTheme)
                        1 -> DurationDashBoard(trackEntity.startTime, isLightTheme)
                        else -> SlopeDashBoard(model, isLightTheme)
                    }
                }
            }
            // The pager is measured first at its own height, and this column gets what is left of
            // the 460dp card, scrolling inside it.
            Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                MotionData(model, isLightTheme)
            }
        }
    }
}
