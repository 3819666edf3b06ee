/*
 * Starts the app with a recorded track and opens it, then checks the WebView loaded the map page
 * URL and that the WebView's client answers a request for that URL with the bytes of the app's
 * index.html asset. It then feeds two console messages through the chrome client and watches the
 * info panel appear and go away. RecordingWebView is installed as WebView's shadow, so the console
 * helper can reach the client.
 */
package cn.galvadex.aviewer.view

import android.net.Uri
import android.webkit.WebResourceRequest
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import cn.galvadex.aviewer.startApp
import cn.galvadex.aviewer.waitFor
import cn.galvadex.aviewer.waitForText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class MapPageTest {
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * The map page is the app's asset index.html, served under /vue/ of the asset domain by the
     * WebView's client; its "dataInfo clicked." opens and closes the track's info panel.
     */
    @Test fun theMapPageIsServedFromTheAssetsAndItsInfoClickOpensTheInfoPanel() {
        grantLocation()
        rule.startApp().use { scenario ->
            seedTrack("地图测试", listOf(course(120.0, 30.0, 100.0, 1_700_000_000_000, 1000 to 3.0)))
            val webView = rule.openTrack(scenario, "地图测试")
            // Robolectric's shadow records the URL last passed to loadUrl; the query carries
            // type=2d and module=view_tracks.
            val url = shadowOf(webView).lastLoadedUrl
            assertEquals("https://appassets.androidplatform.net/vue/index.html?type=2d&module=view_tracks", url)
            // No real page load happens, so this request stands in for the main-frame GET the
            // WebView would make for that URL, with no headers.
            val request = object : WebResourceRequest {
                override fun getUrl() = Uri.parse(url)
                override fun isForMainFrame() = true
                override fun isRedirect() = false
                override fun hasGesture() = false
                override fun getMethod() = "GET"
                override fun getRequestHeaders() = emptyMap<String, String>()
            }
            // A null response would mean the client did not serve this URL, so the assertion here
            // is the non-null result.
            val page = shadowOf(webView).webViewClient.shouldInterceptRequest(webView, request)!!
            assertEquals("text/html", page.mimeType)
            val assets = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.content.Context>().assets
            // Both the asset and the response stream are read to the end and compared as text.
            assertEquals(assets.open("index.html").readBytes().decodeToString(), page.data.readBytes().decodeToString())

            // Goes through the chrome client's onConsoleMessage as if the page had logged it; the
            // first message opens the panel.
            webView.console("dataInfo clicked.")
            rule.waitForText("最高海拔")
            webView.console("dataInfo clicked.")
            // The second identical message closes it: the wait ends only once no node holds that
            // label.
            rule.waitFor { rule.onAllNodesWithText("最高海拔").fetchSemanticsNodes().isEmpty() }
        }
    }
}
