/*
 * Holds the immutable poster editing state: track, text and photo elements keyed by id, one
 * selection id per element kind, background settings and preview sizing. Getters derive the
 * element the editor works on. Each returns the selected element when its id is found in the
 * matching map. Otherwise it returns a shared public element used for global edits.
 */
package cn.galvadex.aviewer.modules.poster

import android.net.Uri
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.core.net.toUri
import cn.galvadex.aviewer.data.entities.TrackEntity
import cn.galvadex.aviewer.ui.theme.C177_2
import cn.galvadex.aviewer.utils.MediaUtil
import java.time.LocalDateTime
import java.util.UUID

/**
 * Default arguments are evaluated per construction, so each state built without a trackEntity gets
 * a new random UUID and the current time.
 */
data class PosterState(
    val trackEntity: TrackEntity = TrackEntity(UUID.randomUUID(), "", 7, LocalDateTime.now()),
    // 预览尺寸
    val previewSize: Size = Size(1080f, 1440f),
    // 预览缩放比例
    val posterScaleRatio: Float = 0f,

    val backgroundColor: Color = C177_2,
    // 背景图片的uri
    val backgroundImageUri: String? = null,
    // 背景图片的透明度
    val backgroundImageAlpha: Float = 1f,
    val backgroundImageMediaStoreId: Long? = null,
    val backgroundImageVersion: Long = 0,

    // 各类要素信息
    val trackElements: Map<String, TrackElement> = emptyMap(),
    val textElements: Map<String, TextElement> = emptyMap(),
    val photoElements: Map<String, PhotoElement> = emptyMap(),

    val selectedTextElementId: String? = null,
    val selectedPhotoElementId: String? = null,
    val selectedTrackElementId: String? = null,

    // 用于无选中对象时的全局编辑
    val publicTrackElement: TrackElement = TrackElement(),
    val publicTextElement: TextElement = TextElement(),
    val publicPhotoElement: PhotoElement = PhotoElement(),
) {
    val activeTrackElement: TrackElement get() {
        // A selected id that is absent from the map falls back to publicTrackElement, so callers
        // never receive null.
        return if (selectedTrackElementId != null) {
            // 如果有选中本身id，到 trackElements 取自身的属性
            trackElements[selectedTrackElementId] ?: publicTrackElement
        } else {
            // 如果没选中，用 public 属性
            publicTrackElement
        }
    }

    val activeTextElement: TextElement get() {
        return if (selectedTextElementId != null) {
            // The same fallback rule applies here as for track elements.
            textElements[selectedTextElementId!!] ?: publicTextElement
        } else {
            publicTextElement
        }
    }

    val activePhotoElement: PhotoElement get() {
        return if (selectedPhotoElementId != null) {
            photoElements[selectedPhotoElementId!!] ?: publicPhotoElement
        } else {
            publicPhotoElement
        }
    }

    // 用于给前台提供背景图片 Uri
    val backgroundImagetUri: Uri? get() {
        // The media store id takes priority. If the lookup returns null, the stored uri string is
        // parsed instead. If both are null, the result is null.
        return if (backgroundImageMediaStoreId != null){
            MediaUtil.getMediaStoreUri("images", backgroundImageMediaStoreId) ?: backgroundImageUri?.toUri()
        }else{
            backgroundImageUri?.toUri()
        }
    }
}
