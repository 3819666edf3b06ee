/*
 * Renders one day of a month calendar as a bordered surface whose colors, border width and text
 * color come from a DayCellConfig built from the date, month membership and that day's tracks. The
 * day number sits at the top-left. When the day has tracks, an EventGroup is drawn beneath the
 * number, and tapping the cell hands the day's track list to onClick. Days without tracks are not
 * clickable.
 */
package cn.galvadex.aviewer.composes.calendar

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cn.galvadex.aviewer.data.entities.TrackEntity
import java.time.DayOfWeek
import java.time.LocalDate

@Composable
fun CalendarDayCell(
    date: LocalDate,
    inCurrentMonth: Boolean,
    dailyTracks: List<TrackEntity>,
    modifier: Modifier = Modifier,
    onClick: (List<TrackEntity>) -> Unit
) {
    // Recomputed only when date, inCurrentMonth or dailyTracks change, so across other
    // recompositions the same config, including isToday, is reused.
    val config = remember(date, inCurrentMonth, dailyTracks) {
        // trackTypes keeps the motionType of at most the first two tracks, so three tracks yield
        // two types, while hasTracks still reflects the whole list.
        DayCellConfig(
            isCurrentMonth = inCurrentMonth,
            isSunday = date.dayOfWeek == DayOfWeek.SUNDAY,
            isSaturday = date.dayOfWeek == DayOfWeek.SATURDAY,
            isToday = date == LocalDate.now(),
            hasTracks = dailyTracks.isNotEmpty(),
            trackTypes = dailyTracks.take(2).map { it.motionType }
        )
    }

    // The 60dp minimum height keeps empty and busy days the same height unless the content needs
    // more.
    Surface(
        modifier = modifier.defaultMinSize(minHeight = 60.dp),
        shape = MaterialTheme.shapes.small,
        color = config.backgroundColor,
        border = BorderStroke(config.borderWidth, config.borderColor)
    ) {
        // 只有在有轨迹时才添加 clickable 修饰符
        val clickModifier = if (dailyTracks.isNotEmpty()) {
            Modifier
                .fillMaxSize()
                .clickable {
                    // The callback receives the same list that drives hasTracks, never a filtered
                    // subset.
                    onClick.invoke(dailyTracks)
                }
        } else {
            Modifier.fillMaxSize()
        }

        Box(
            modifier = clickModifier,
            contentAlignment = Alignment.TopStart
        ) {
            // The day number is bold only when isToday is set in the config.
            Text(
                text = date.dayOfMonth.toString(),
                modifier = Modifier.padding(4.dp),
                color = config.textColor,
                style = MaterialTheme.typography.bodySmall.copy(
                    fontWeight = if (config.isToday)FontWeight.Bold else FontWeight.Normal
                )
            )

            // 轨迹事件展示
            if (config.hasTracks) {
                // Box stacks children at TopStart, so the 20dp top padding pushes the events below
                // the day number instead of over it.
                EventGroup(
                    tracks = dailyTracks,
                    modifier = Modifier.fillMaxSize()
                        .padding(top = 20.dp, bottom = 2.dp)
                )
            }
        }
    }
}
