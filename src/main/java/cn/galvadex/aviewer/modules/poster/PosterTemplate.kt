/*
 * Shows the saved poster templates as a grid of thumbnail tiles, or an empty-state icon and label
 * when the view model's template id list is empty. PosterTemplate asks the view model to load the
 * list once, then builds one tile per id. A tap on a tile sends that id to applyTemplate, and a
 * tap on a tile's delete button sends it to deleteTemplate. A single local delete-mode flag covers
 * every tile: a long press turns it on, and a tap on a tile, on the grid background or on a delete
 * button turns it off. TemplateItem only draws one tile from the path and flag it is given.
 */
package cn.galvadex.aviewer.modules.poster

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.crossfade
import cn.galvadex.aviewer.R

@Composable
fun PosterTemplate(posterViewModel: PosterViewModel) {
    val templateIds by posterViewModel.templateIdsFlow.collectAsState()
    // Held with remember only, so delete mode starts off again whenever this composable re-enters
    // composition, including after a configuration change.
    var isDeleteMode by remember { mutableStateOf(false) }
    val templateUpdateEvent by posterViewModel.templateUpdateEvent.collectAsState()

    // Keyed on Unit, so the list is requested once when the screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) {
        posterViewModel.loadTemplateList()
    }
    //模板有更新时，重置更新事件
    LaunchedEffect(templateUpdateEvent) {
        // The effect also reruns when the event value changes back to null; this check skips the
        // reset call in that case.
        if (templateUpdateEvent != null) {
            posterViewModel.resetTemplateUpdateEvent()
        }
    }

    // An empty list shows only the placeholder, so there is no grid and no delete mode to leave.
    if (templateIds.isEmpty()) {
        // 显示空状态
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp),
            contentAlignment = Alignment.Center
        ) {
            Column(
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Icon(
                    painter = painterResource(R.drawable.template22),
                    contentDescription = null,
                    modifier = Modifier
                        .size(48.dp),
                    tint = Color.Gray.copy(alpha = 0.5f)
                )

                Spacer(modifier = Modifier.height(8.dp))

                Text(
                    text = "暂无模板",
                    color = Color.Gray.copy(alpha = 0.7f),
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
    } else {
        // The click handler is enabled only in delete mode, so a tap on empty space around the
        // tiles just leaves delete mode. Outside delete mode this box takes no clicks.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Transparent)
                .clickable(
                    enabled = isDeleteMode,
                    onClick = {
                        if (isDeleteMode) isDeleteMode = false
                    }
                ),
            contentAlignment = Alignment.TopStart
        ) {
            // Adaptive columns fit as many 80dp cells as the width allows and then stretch them.
            // For example, 336dp of inner width with 12dp gaps gives (336 + 12) / (80 + 12) =
            // 3.78, which rounds down to 3 columns.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(minSize = 80.dp),
                modifier = Modifier
                    .fillMaxSize()
                    .padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Each id is used as the item key, so ids must be unique, because lazy grids
                // reject duplicate keys. Keys also keep each tile tied to its template when
                // entries are removed.
                items(templateIds, key = { it }) { catId ->

                    val thumbnailPath = posterViewModel.getTemplateThumbnailPath(catId)

                    // 每个模板图标容器
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(5.dp))
                            .height(80.dp)
                            .combinedClickable(
                                onLongClick = {
                                    isDeleteMode = true
                                },
                                onClick = {
                                    if (isDeleteMode) {
                                        // In delete mode a tap only leaves the mode; the template
                                        // is applied only on a tap made outside delete mode.
                                        isDeleteMode = false
                                    } else {
                                        // 使用模板
                                        posterViewModel.applyTemplate(catId)
                                    }
                                }
                            ),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // The same flag is passed to every tile, so a long press on one tile shows
                        // the delete buttons on all of them. Deleting any template also leaves
                        // delete mode.
                        TemplateItem(
                            id = templateUpdateEvent.toString(),
                            thumbnailPath = thumbnailPath,
                            selected = isDeleteMode,
                            onDeleteClick = {
                                posterViewModel.deleteTemplate(catId)
                                isDeleteMode = false
                            },
                            onLongClick = {
                                isDeleteMode = true
                            }
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws a single tile: the thumbnail when a path is given, or else a gray box with a template
 * icon. When selected is true, the tile is dimmed and a red close button is laid over it.
 */
@Composable
fun TemplateItem(
    id: String,
    thumbnailPath: String? = null,
    selected: Boolean = false,
    onDeleteClick: () -> Unit = {},
    onLongClick: () -> Unit = {},
) {
    // 使用 rememberUpdatedState 确保路径变化时更新
    val currentThumbnailPath by rememberUpdatedState(thumbnailPath)

    Box(
        modifier = Modifier
            .fillMaxSize()
            .clip(RoundedCornerShape(5.dp))
            .background(MaterialTheme.colorScheme.surface),
        contentAlignment = Alignment.Center
    ) {
        // A null path skips image loading entirely and shows the static fallback box.
        if (thumbnailPath != null) {
            val context = LocalContext.current

            // The request is rebuilt on each recomposition from the latest path, and it fades the
            // image in once it has loaded.
            val imageRequest = ImageRequest.Builder(context)
                .data(currentThumbnailPath)
                .crossfade(true)
                .build()

            // The template icon shows while the image loads, and the help icon shows if loading
            // fails. The thumbnail drops to half opacity in delete mode.
            AsyncImage(
                model = imageRequest,
                contentDescription = "模板缩略图",
                modifier = Modifier
                    .fillMaxSize()
                    .padding(5.dp)
                    .alpha(if (selected) 0.5f else 1f),
                placeholder = painterResource(id = R.drawable.template22),
                error = painterResource(id = R.drawable.help),
                contentScale = ContentScale.Fit
            )
        } else {
            // The fallback box dims less, to 0.7 alpha, when selected.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(color = Color.Gray.copy(alpha = 0.2f))
                    .alpha(if (selected) 0.7f else 1f),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    painter = painterResource(id = R.drawable.template22),
                    contentDescription = "模板",
                    modifier = Modifier.size(32.dp),
                    tint = Color.Gray.copy(alpha = 0.5f)
                )
            }
        }

        // The overlay is declared after the image, so it is drawn on top of the image.
        if (selected) {
            // The close button is 32dp with 8dp padding. Because clip, background and clickable
            // all come after the padding, the red circle and its touch area are 16dp across, and
            // the 16dp corner radius makes that square fully round.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(8.dp)),
                contentAlignment = Alignment.TopStart
            ) {
                // 关闭按钮
                Box(
                    modifier = Modifier
                        .size(32.dp)
                        .align(Alignment.TopEnd)
                        .padding(8.dp)
                        .clip(RoundedCornerShape(16.dp))
                        .background(Color.Red)
                        .clickable(onClick = onDeleteClick),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = "删除模板",
                        modifier = Modifier.size(20.dp),
                        tint = Color.White
                    )
                }
            }
        }
    }
}
