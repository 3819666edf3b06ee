/*
 * Exercises photo elements on the poster through the 插图 panel and reads back the saved poster.json
 * after each step. The first test adds a picture and checks the element's size, MediaStore id and
 * copied file. It then replaces the picture with the other one and fades it with the slider. The
 * second test deletes the copied file, reopens the poster and changes the ratio to get a fresh
 * save. It then expects the element to point at the bundled transparent asset. Pictures go into
 * the test gallery before startApp so the grid lists them.
 */
package cn.galvadex.aviewer.poster

import android.content.ContentUris
import android.graphics.Color
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.*
import cn.galvadex.aviewer.startApp
import cn.galvadex.aviewer.waitFor
import java.io.File
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
class PosterPhotoTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun photosAreAddedReplacedAndFaded() {
        val gallery = gallery()
        // Two pictures of different shapes, 4:3 and 1:2, let the saved height show which one an
        // element holds.
        val red = gallery.add("red.png", 400, 300, Color.RED)
        val green = gallery.add("green.png", 300, 600, Color.GREEN)
        rule.startApp().use {
            val t = addTrack("湖边骑行")
            rule.openPoster(t)
            rule.tap("插图")
            // added: 60 dp wide, as high as the picture's ratio, copied into the poster's folder
            rule.pickPicture(2, 1)
            rule.tap("添加")
            var photo = rule.saved(t) { it.obj("photoElements").size() == 1 }.obj("photoElements").entrySet().single().value.asJsonObject
            // 45 = 60 × 300 / 400, the 60 dp width scaled by the red picture's height over its
            // width.
            assertEquals(listOf(60f, 45f, ContentUris.parseId(red)), listOf(photo["width"].asFloat, photo["height"].asFloat, photo["mediaStoreId"].asLong))
            val copy = File(photo["photoFilePath"].asString)
            assertEquals(File(app.filesDir, "poster/posters/${t.uuid}"), copy.parentFile)
            assertTrue(copy.length() > 0)
            // the new photo is the one picked: replaced by another picture (its MediaStore id too: the
            // export draws a photo by it), then faded
            rule.pickPicture(2, 0)
            rule.tap("替换")
            rule.slide(0, 0.5f)
            photo = rule.saved(t) { it.obj("photoElements").entrySet().single().value.asJsonObject["alpha"].asFloat == 0.5f }
                .obj("photoElements").entrySet().single().value.asJsonObject
            assertEquals(
                listOf(green.toString(), 60f, 120f, ContentUris.parseId(green)),
                listOf(photo["photoFilePath"].asString, photo["width"].asFloat, photo["height"].asFloat, photo["mediaStoreId"].asLong)
            )
        }
    }

    @Test fun aPhotoWhosePictureIsGoneComesBackAsTheBundledTransparentPicture() {
        gallery().add("red.png", 400, 300, Color.RED)
        rule.startApp().use {
            val t = addTrack("湖边骑行")
            rule.openPoster(t)
            rule.tap("插图")
            rule.pickPicture(1)
            rule.tap("添加")
            val photo = rule.saved(t) { it.obj("photoElements").size() == 1 }.obj("photoElements").entrySet().single()
            assertTrue(File(photo.value.asJsonObject["photoFilePath"].asString).delete())
            rule.onNodeWithContentDescription("关闭").performClick()
            // null skips picking a track, since the track's view is still open under the closed
            // editor.
            rule.openPoster(null)
            rule.tap("比例")
            rule.tap("1:1")
            // The ratio change gives a write to wait for; the photo is then read back under the
            // same key as before.
            val back = rule.saved(t) { it["posterScaleRatio"].asFloat == 1f }.obj("photoElements", photo.key)
            assertEquals(listOf("file:///android_asset/files/images/transparent.png", 60f), listOf(back["photoFilePath"].asString, back["width"].asFloat))
            val placeholder = app.assets.open("files/images/transparent.png").use { android.graphics.BitmapFactory.decodeStream(it) }
            // The asset is a single pixel whose alpha is 0.
            assertEquals(listOf(1, 1, 0), listOf(placeholder.width, placeholder.height, Color.alpha(placeholder.getPixel(0, 0))))
        }
    }
}
