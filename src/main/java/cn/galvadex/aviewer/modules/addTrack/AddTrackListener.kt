/*
 * Keeps a shared background flag current as the app changes state and, on each return to the
 * foreground, sends any queued locations to the web view in one "historyTrack" command.
 */
package cn.galvadex.aviewer.modules.addTrack

import android.webkit.WebView

import androidx.compose.runtime.MutableState

import cn.galvadex.aviewer.utils.AppStateDetector
import cn.galvadex.aviewer.utils.location.CurrentLocate
import cn.galvadex.aviewer.utils.sendCommandToWebView

class AddTrackListener internal constructor(
    private val pendingLocations: MutableList<CurrentLocate>,
    private val isAppInBackground: MutableState<Boolean>,
    private val webViewRef: MutableState<WebView?>
) : AppStateDetector.AppStateListener {
    override fun onAppEnteredForeground() {
        isAppInBackground.value = false
        // Flush locations collected while in background to the web view
        if (pendingLocations.isNotEmpty()) {
            // Each location becomes [longitude, latitude, altitude, time], so the payload is a
            // list of four-element lists in queue order.
            pendingLocations.map {
                listOf(
                    it.location.longitude,
                    it.location.latitude,
                    it.location.altitude,
                    it.location.time
                )
            }.also {
                sendCommandToWebView(webViewRef.value, "historyTrack", it)
            }
            // Emptied after sending so the same points are not sent again on the next return to
            // the foreground.
            pendingLocations.clear()
        }
    }

    override fun onAppEnteredBackground() {
        isAppInBackground.value = true
    }
}
