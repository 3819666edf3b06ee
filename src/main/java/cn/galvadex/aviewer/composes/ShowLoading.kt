/*
 * Shows an indeterminate circular progress indicator while content loads.
 */
package cn.galvadex.aviewer.composes

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * 加载中：在父容器中居中显示进度圈
 */
@Composable
fun ShowLoading() {
    // fillMaxSize takes all the space the parent allows, so Center puts the spinner in its middle.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator()
    }
}
