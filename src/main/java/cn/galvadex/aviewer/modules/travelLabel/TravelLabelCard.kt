/*
 * Renders one travel label as a card: a pin-type icon and formatted time at the top, the label
 * text collapsed to two lines with an optional expand arrow, and an expense line when the amount
 * is positive. Taps and long presses on the inner surface pass the whole label to the caller's
 * callbacks. In selection mode a select mark is layered on top, and its own click calls the same
 * onClick. Expansion state is kept locally with remember, and the text's layout result decides
 * whether the arrow is shown.
 */
package cn.galvadex.aviewer.modules.travelLabel

import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import cn.galvadex.aviewer.R
import cn.galvadex.aviewer.composes.SelectMark
import cn.galvadex.aviewer.composes.SelectMarkPosition
import cn.galvadex.aviewer.data.entities.TravelLabelEntity
import cn.galvadex.aviewer.ui.theme.bodyNormal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Both callbacks receive the label itself. isSelectionMode and isSelected only affect the overlay
 * mark; the card never changes selection on its own, so the caller must update isSelected in
 * onClick.
 */
@Composable
fun TravelLabelCard(
    label: TravelLabelEntity,
    isSelectionMode: Boolean = false,
    isSelected: Boolean = false,
    onClick: (TravelLabelEntity) -> Unit,
    onLongClick: (TravelLabelEntity) -> Unit = { }
) {
    // maxlines is the collapsed line limit. displayedMaxlines starts equal to it and is only read
    // below, so the collapsed view always shows at most two lines.
    val maxlines = 2
    // Local UI state is held with remember, so it resets to collapsed whenever this card leaves
    // composition and is created again.
    var isExpanded by remember { mutableStateOf(false) }
    var displayedMaxlines by remember { mutableIntStateOf(maxlines) }
    val showExpandTips = remember { mutableStateOf(false) }
    
    // Keyed on labelTime, so the date is reformatted only when the timestamp changes. Date treats
    // the value as epoch milliseconds, and the text follows the default locale and the device time
    // zone.
    val formattedTime = remember(label.labelTime) {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        sdf.format(Date(label.labelTime))
    }

    // The list is indexed directly by pinType, so its order is the mapping: pinType 0 selects the
    // first drawable and 3 selects mmark18. Because it is not remembered, it is rebuilt on every
    // recomposition.
    val icoids = listOf(R.drawable.mstraight18, R.drawable.mleft18, R.drawable.mright18, R.drawable.mmark18,
            R.drawable.meat18, R.drawable.mrest18, R.drawable.mbed18, R.drawable.mtent18,
            R.drawable.mcharity16, R.drawable.mtraffic18, R.drawable.mpark18, R.drawable.moil18,
            R.drawable.mbuy18, R.drawable.mtoilet18, R.drawable.mgame16, R.drawable.mmountain18,
            R.drawable.maccident18, R.drawable.mmedical16, R.drawable.mphoto18, R.drawable.mmedia18)
    // IntrinsicSize.Min makes the card only as tall as its content's minimum intrinsic height.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min),
        shape = RoundedCornerShape(8.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant
        )
    ) {
        // Inner content handles both click and long click
        Surface(
            modifier = Modifier.combinedClickable(
                onLongClick = { onLongClick(label) },
                onClick = { onClick(label) }
            ),
            shape = MaterialTheme.shapes.small
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 12.dp)
            ) {
                // Top Row: Icon and Time
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 8.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Pin type icon
                    val pinType = label.pinType ?: 0
                    // A null pinType becomes 0 and gets the first icon. Out-of-range values such
                    // as -1 or 20 fall back to mmark18, the same icon that index 3 uses.
                    val iconResId = if (pinType in icoids.indices) {
                        icoids[pinType]
                    } else {
                        R.drawable.mmark18 // Default marker icon
                    }
                    
                    Icon(
                        painter = painterResource(id = iconResId),
                        contentDescription = "标签图标",
                        modifier = Modifier.size(18.dp),
                        tint = MaterialTheme.colorScheme.primary
                    )

                    Spacer(modifier = Modifier.width(12.dp))

                    // Time
                    Text(
                        text = formattedTime,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurface,
                        modifier = Modifier.weight(1f)
                    )
                }

                // Content Column
                Column(
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // Content Text
                    if (label.content.isNotEmpty()) {
                        // In the collapsed state, hasVisualOverflow turns true when the text is
                        // cut at two lines. In the expanded state, lineCount > 2 keeps the arrow
                        // visible so the text can be collapsed again. For example, five lines of
                        // content overflow while collapsed and have lineCount 5 while expanded, so
                        // the arrow shows in both states. The bottom padding drops to 0 when an
                        // expense row follows, because that row adds its own 8dp spacer.
                        Text(
                            text = label.content,
                            style = bodyNormal(),
                            color = MaterialTheme.colorScheme.onSurface,
                            maxLines = if (isExpanded) Int.MAX_VALUE else displayedMaxlines,
                            overflow = if (isExpanded) TextOverflow.Clip else TextOverflow.Ellipsis,
                            modifier = Modifier.padding(
                                bottom = if (label.expense != null && label.expense!! > 0) 0.dp else 4.dp
                            ),
                            onTextLayout = { textLayout: androidx.compose.ui.text.TextLayoutResult ->
                                showExpandTips.value = textLayout.hasVisualOverflow || textLayout.lineCount > displayedMaxlines
                            }
                        )

                        // Expand/Collapse Button
                        if (showExpandTips.value) {
                            // Toggling isExpanded changes maxLines, and the new layout runs
                            // onTextLayout again to refresh showExpandTips.
                            IconButton(
                                onClick = { isExpanded = !isExpanded },
                                modifier = Modifier.align(Alignment.End)
                            ) {
                                // A single arrow drawable serves both states: it is rotated 90
                                // degrees when expanded and -90 degrees when collapsed.
                                Icon(
                                    painter = painterResource(id = R.drawable.arrow14),
                                    contentDescription = if (isExpanded) "收起" else "展开",
                                    modifier = Modifier
                                        .rotate(if (isExpanded) 90f else -90f)
                                        .size(8.dp)
                                )
                            }
                        }
                    }
                    
                    // Expense row (show only if expense > 0)
                    val expense = label.expense
                    // A null, zero or negative expense hides the whole row. Reading it into a
                    // local val allows a smart cast, so the > 0 check needs no !!.
                    if (expense != null && expense > 0) {
                        Spacer(modifier = Modifier.height(8.dp))
                        Text(
                            text = buildAnnotatedString {
                                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                                    append("支出：")
                                }
                                // String.format uses the default locale, so 12.5 becomes "¥12.50"
                                // in many locales but may show a comma as the decimal separator in
                                // others.
                                append("¥" + "%.2f".format(expense))
                            },
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurface
                        )
                    }
                }
            }
            // The mark is placed inside the same Surface after the content column. Tapping it
            // calls onClick with this label, just like tapping the card body.
            if (isSelectionMode) {
                SelectMark(
                    selected = isSelected,
                    onClick = { onClick(label) },
                    position = SelectMarkPosition.TOP_END
                )
            }
        }
    }
}
