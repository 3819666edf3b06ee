package cn.galvadex.aviewer.modules.travelLabel

import androidx.annotation.DrawableRes
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource

/**
 * A small decorative icon drawn at the drawable's own size.
 */
@Composable
fun Minicon(@DrawableRes id: Int) {
    Icon(painter = painterResource(id), contentDescription = null)
}
