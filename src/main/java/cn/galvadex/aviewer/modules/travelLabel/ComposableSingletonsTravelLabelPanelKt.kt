package cn.galvadex.aviewer.modules.travelLabel

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import cn.galvadex.aviewer.R
import cn.galvadex.aviewer.ui.theme.labelBig

/**
 * A place to store `@Composable` singleton lambdas for use with
 * [@Composable][androidx.compose.runtime.Composable].
 */
internal object ComposableSingletonsTravelLabelPanelKt {
    // Delete icon
    internal val `lambda-1`: @Composable () -> Unit = {
        Icon(imageVector = ImageVector.vectorResource(R.drawable.delete20),
            contentDescription="删除",Modifier.size(18.dp))
    }

    // Placeholder row shown when there are no labels
    internal val `lambda-2`: @Composable LazyItemScope.() -> Unit = {
            Text(text = "无标签", Modifier.fillMaxWidth(), textAlign = TextAlign.Center,
                style = labelBig())
    }
}
