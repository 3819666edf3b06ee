/*
 * Draws a centered vertical stack of at most two motion icons for a list of tracks. It reads each
 * track's motionType and maps it to a drawable resource through getMotionImageId. When the list is
 * empty, nothing is drawn.
 */
package cn.galvadex.aviewer.composes.calendar

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import cn.galvadex.aviewer.data.entities.TrackEntity
import cn.galvadex.aviewer.utils.getMotionImageId

/**
 * 事件图标组 - 显示最多 2 个事件图标，垂直排列
 */
@Composable
fun EventGroup(
    tracks: List<TrackEntity>,
    modifier: Modifier = Modifier
) {
    // 取前 2 个轨迹的运动类型
    val motionTypes by remember(tracks) {
        derivedStateOf {
            tracks.take(2).map { it.motionType }
        }
    }

    // Returning before the Box means an empty list occupies no layout space, even when the
    // caller's modifier sets a size.
    if (motionTypes.isEmpty()) return

    Box(
        modifier = modifier
        , contentAlignment = Alignment.Center
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Icons follow the list order, so the first track's icon is on top. Two icons of 30dp
            // with 2dp spacing give a 62dp tall column.
            motionTypes.forEachIndexed { index, motionType ->
                EventIcon(motionType,index)
            }
        }
    }
}

@Composable
private fun EventIcon(motionType: Int, index: Int) {
    // 使用 remember 避免重复计算图标映射
    val imageId = remember(motionType, index) { getMotionImageId(motionType) }

    Image(
        painter = painterResource(imageId),
        contentDescription = null, // 装饰性图标
        modifier = Modifier.size(30.dp)
    )
}
