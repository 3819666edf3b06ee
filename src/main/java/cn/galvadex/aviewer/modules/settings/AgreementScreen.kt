/*
 * Shows one of two agreement pages inside the app. A header row holds a back button and a title,
 * and a WebView below it loads the chosen page. The agreement argument picks the title and the
 * address together, and the back button pops the navigation stack.
 */
package cn.galvadex.aviewer.modules.settings

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronLeft
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavController
import cn.galvadex.aviewer.ui.theme.title8

/**
 * 协议详情页面：agreement 为 "eula" 时显示《用户协议》，否则显示《隐私政策》
 */
@Composable
fun AgreementScreen(agreement: String, navController: NavController) {
    // Only the exact string "eula" picks the user agreement; any other value, including an empty
    // one or different letter case, shows the privacy policy.
    val isEula = agreement == "eula"
    val title = if (isEula) "用户协议" else "隐私政策"
    // Both addresses are fixed; nothing from agreement is put into them.
    val url = if (isEula) "https://aviewer.example/eula" else "https://aviewer.example/privacy-policy"
    Scaffold(
        modifier = Modifier.fillMaxSize(),
    ) { innerPadding ->
        Column(
            modifier = Modifier.padding(innerPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(
                    onClick = { navController.popBackStack() },
                    content = {
                        Icon(
                            imageVector = Icons.Outlined.ChevronLeft,
                            contentDescription = "返回",
                        )
                    },
                )
                Text(
                    text = title,
                    modifier = Modifier.padding(start = 8.dp),
                    style = title8(),
                )
            }
            // 协议正文为网页，在页面内加载
            AndroidView(
                factory = { ctx ->
                    WebView(ctx).apply {
                        // A plain WebViewClient keeps link clicks loading in this WebView instead
                        // of passing them to an outside browser app.
                        webViewClient = WebViewClient()
                        // The factory runs only when the view is created, so the page loads once
                        // rather than on every recomposition.
                        loadUrl(url)
                    }
                },
                modifier = Modifier.fillMaxSize(),
            )
        }
    }
}
