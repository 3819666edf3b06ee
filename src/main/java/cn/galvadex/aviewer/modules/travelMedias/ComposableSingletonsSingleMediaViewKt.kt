/*
 * Holds five fixed 24 dp icon lambdas built from vector drawables and kept as shared single
 * instances. The first draws a close glyph described "返回". The other four all reuse one arrow
 * drawable and differ only in rotation and description, so a single asset serves both directions.
 */
package cn.galvadex.aviewer.modules.travelMedias

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import cn.galvadex.aviewer.R

/**
 * The MagicNumber suppression covers the 24 dp size and the ±90 degree rotation literals.
 */
@Suppress("FunctionNaming", "MagicNumber")
internal object ComposableSingletonsSingleMediaViewKt {
    @JvmField
    val lambda1: @Composable (() -> Unit) = @Composable {
        Icon(
            imageVector = ImageVector.vectorResource(R.drawable.close14),
            contentDescription = "返回",
            modifier = Modifier.size(24.dp)
        )
    }

    /**
     * size is applied before rotate, so the arrow turns about the centre of its 24 dp square.
     * Because the box is square, a quarter turn leaves its layout bounds unchanged.
     */
    @JvmField
    val lambda2: @Composable (() -> Unit) = @Composable {
        Icon(
            imageVector = ImageVector.vectorResource(R.drawable.arrow14),
            contentDescription = "上一张",
            modifier = Modifier
                .size(24.dp)
                .rotate(90f)
        )
    }

    /**
     * A rotation of -90f turns the same arrow a quarter turn opposite to lambda2's 90f, so the two
     * point in opposite directions.
     */
    @JvmField
    val lambda3: @Composable (() -> Unit) = @Composable {
        Icon(
            imageVector = ImageVector.vectorResource(R.drawable.arrow14),
            contentDescription = "下一张",
            modifier = Modifier
                .size(24.dp)
                .rotate(-90f)
        )
    }

    /**
     * lambda4 and lambda5 reuse the descriptions of lambda2 and lambda3 with the rotation signs
     * swapped. Here "上一张" gets -90f, where lambda2 uses 90f.
     */
    @JvmField
    val lambda4: @Composable (() -> Unit) = @Composable {
        Icon(
            imageVector = ImageVector.vectorResource(R.drawable.arrow14),
            contentDescription = "上一张",
            modifier = Modifier
                .size(24.dp)
                .rotate(-90f)
        )
    }

    /**
     * This one pairs "下一张" with 90f, the angle lambda2 uses.
     */
    @JvmField
    val lambda5: @Composable (() -> Unit) = @Composable {
        Icon(
            imageVector = ImageVector.vectorResource(R.drawable.arrow14),
            contentDescription = "下一张",
            modifier = Modifier
                .size(24.dp)
                .rotate(90f)
        )
    }
}
