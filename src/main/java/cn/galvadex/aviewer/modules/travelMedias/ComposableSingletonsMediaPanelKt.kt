/*
 * Holds three fixed icon lambdas, each drawing an 18 dp Material3 Icon from a drawable resource.
 * Keeping them as fields of one object lets callers reuse the same instances instead of building a
 * new lambda on every recomposition.
 */
package cn.galvadex.aviewer.modules.travelMedias

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import cn.galvadex.aviewer.R

/**
 * The MagicNumber suppression covers the repeated 18 dp size literal.
 */
@Suppress("MagicNumber", "FunctionNaming")
internal object ComposableSingletonsMediaPanelKt {
    @JvmField
    val lambda1: @Composable (() -> Unit) = @Composable {
        Icon(
            imageVector = ImageVector.vectorResource(R.drawable.exclude),
            contentDescription = "移除",
            modifier = Modifier.size(18.dp)
        )
    }

    @JvmField
    val lambda2: @Composable (() -> Unit) = @Composable {
        Icon(
            imageVector = ImageVector.vectorResource(R.drawable.thum),
            contentDescription = "缩略图",
            modifier = Modifier.size(18.dp)
        )
    }

    /**
     * Unlike the other two, this icon loads its drawable through painterResource rather than
     * ImageVector.vectorResource. It is tinted with the theme's onSurface color, while the others
     * keep Icon's default content-color tint.
     */
    @JvmField
    val lambda3: @Composable (() -> Unit) = @Composable {
        Icon(
            painter = painterResource(R.drawable.import20),
            contentDescription = "导入",
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.onSurface
        )
    }
}
