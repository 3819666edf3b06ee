package cn.galvadex.aviewer.modules.travelMedias

import android.net.Uri
import android.widget.MediaController
import android.widget.VideoView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

/**
 * Plays one video with the framework's VideoView and its MediaController. A new uri builds a new
 * player; the player is stopped when it leaves the composition.
 */
@Composable
fun VideoPlayer(
    uri: Uri,
    autoPlay: Boolean = false,
    onVideoEnded: () -> Unit = {},
    onError: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    val currentOnVideoEnded by rememberUpdatedState(onVideoEnded)
    val currentOnError by rememberUpdatedState(onError)

    key(uri) {
        AndroidView(
            factory = { context ->
                VideoView(context).apply {
                    val controller = MediaController(context)
                    controller.setAnchorView(this)
                    setMediaController(controller)
                    setOnPreparedListener { if (autoPlay) start() }
                    setOnCompletionListener { currentOnVideoEnded() }
                    // Returning true marks the error as handled, so VideoView shows no dialog.
                    setOnErrorListener { _, _, _ ->
                        currentOnError()
                        true
                    }
                    setVideoURI(uri)
                }
            },
            onRelease = { it.stopPlayback() },
            modifier = modifier
        )
    }
}
