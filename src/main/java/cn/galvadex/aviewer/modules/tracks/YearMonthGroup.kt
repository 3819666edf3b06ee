/*
 * Renders the two levels of collapsible headers for a list grouped by year and then month. Each
 * header is a full-width clickable surface that calls onToggle and holds no state of its own, so
 * the caller keeps the expanded flags and passes them back in. Each header shows an arrow whose
 * angle and spoken description follow isExpanded, then a text label.
 */
package cn.galvadex.aviewer.modules.tracks

import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import cn.galvadex.aviewer.R
import cn.galvadex.aviewer.ui.theme.title8
import cn.galvadex.aviewer.ui.theme.title9

/**
 * Stateless year header: the arrow only turns once the caller flips isExpanded in response to
 * onToggle.
 */
@Composable
fun YearHeader(
    year: Int,
    isExpanded: Boolean,
    onToggle: () -> Unit,
) {

    Surface(
        modifier = Modifier.fillMaxWidth().combinedClickable(onClick = onToggle), color = MaterialTheme.colorScheme.background) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The arrow sits at -90° when expanded and -180° when collapsed, a quarter turn apart.
            // The description names the action a click will perform: collapse when open, expand
            // when closed.
            Icon(painter = painterResource(R.drawable.arrow14),
                modifier = Modifier.rotate(if (isExpanded) -90f else -180f).size(8.dp),
                contentDescription = if (isExpanded) "收起" else "展开"
            )

            Spacer(Modifier.width(8.dp))

            // Year 0 holds the pinned entries
            Text(
                text = if (year == 0) "置顶" else "$year 年",
                style = title8()
            )
        }
    }

}


/**
 * Same layout as YearHeader, but the label joins both values: year 2023 and month 5 give "2023 年 5
 * 月", with month shown as passed.
 */
@Composable
fun MonthHeader(
    year: Int,
    month: Int,
    isExpanded: Boolean,
    onToggle: () -> Unit,
) {

    Surface(
        modifier = Modifier.fillMaxWidth().combinedClickable(onClick = onToggle), color = MaterialTheme.colorScheme.background) {
        Row(
            modifier = Modifier.padding(horizontal = 32.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Icon(painter = painterResource(R.drawable.arrow14),
                modifier = Modifier.rotate(if (isExpanded) -90f else -180f).size(8.dp),
                contentDescription = if (isExpanded) "收起" else "展开"
            )

            Spacer(Modifier.width(8.dp))

            Text(
                text = "$year 年 $month 月",
                style = title9()
            )
        }
    }

}
