/*
 * Draws a month as a Monday-first grid of six rows by seven day cells, each given the tracks that
 * started on that day. The date list comes from displayInfo.date and is split into weeks. Tapping
 * a day that has tracks stores them in selectedDayTracks and sets showEventPanel. One track
 * navigates straight to its track route. Several open a dialog listing them.
 */
package cn.galvadex.aviewer.composes.calendar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.navigation.NavController

import cn.galvadex.aviewer.config.TrackScreenRoute
import cn.galvadex.aviewer.data.entities.TrackEntity
import cn.galvadex.aviewer.modules.tracks.TrackListDialog
import cn.galvadex.aviewer.utils.navGo

import java.time.DayOfWeek
import java.time.LocalDate
import java.time.temporal.TemporalAdjusters

@Composable
fun CalendarGrid(
    displayInfo: CalendarDisplayInfo,
    cellHeight: Dp,
    navController: NavController,
    modifier: Modifier = Modifier
) {
    // Recomputed only when the display date changes. Any day within a month yields the same 42
    // dates.
    val dates = remember(displayInfo.date) { calculateCalendarDates(displayInfo.date) }
    // With 42 dates this always gives six rows of seven, whatever the month's length.
    val weeks = remember(dates) { dates.chunked(7) }

    var showEventPanel by remember { mutableStateOf(false) }
    // Holds the tapped day's tracks until the panel is dismissed or navigation runs.
    var selectedDayTracks by remember { mutableStateOf(listOf<TrackEntity>()) }

    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = 0.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        weeks.forEach { week ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(cellHeight),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top
            ) {
                week.forEach { date ->
                    val dayTracks = displayInfo.tracks.filter {
                        // Tracks are grouped by the calendar day of their start time only. A track
                        // running past midnight shows only on its starting day.
                        it.startTime.toLocalDate() == date
                    }

                    Box(
                        modifier = Modifier.weight(1f),
                        contentAlignment = Alignment.TopStart
                    ) {
                        CalendarDayCell(
                            date = date,
                            inCurrentMonth = date.month == displayInfo.month,
                            dailyTracks = dayTracks,
                            modifier = Modifier.fillMaxSize(),
                            onClick = { tracks ->
                                if (tracks.isNotEmpty()) {
                                    // Empty days fall through here, so tapping them does nothing.
                                    selectedDayTracks = tracks
                                    showEventPanel = true
                                }
                            }
                        )
                    }
                }
            }
        }
    }

    if (showEventPanel) {
        // 如果只有一个数据直接导航到详情页面
        if (selectedDayTracks.size == 1) {
            // Navigating inside a keyed effect runs it once rather than on every recomposition.
            // Resetting the flag afterwards removes the effect.
            LaunchedEffect(selectedDayTracks) {
                navGo("${TrackScreenRoute.route}/${selectedDayTracks[0].uuid}", navController)
                showEventPanel = false
            }
        }
        // 如果有多个数据显示列表选择
        else {
            // Both a tap outside and the list's own callback clear the flag. Disabling the
            // platform default width lets the list size itself.
            Dialog(
                onDismissRequest = { showEventPanel = false },
                properties = DialogProperties(usePlatformDefaultWidth = false)
            ) {
                TrackListDialog(selectedDayTracks, navController) {
                    showEventPanel = false
                }
            }
        }


    }
}

private fun calculateCalendarDates(displayDate: LocalDate): List<LocalDate> {
    val firstDayOfMonth = displayDate.withDayOfMonth(1)
    // If the first of the month is a Wednesday, this steps back two days to the preceding Monday.
    // If it is already a Monday, it stays.
    val start = firstDayOfMonth.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
    // Forty-two consecutive days fill six full weeks. This covers any month plus leading and
    // trailing days from neighbouring months.
    return (0 until 42).map { start.plusDays(it.toLong()) }
}
