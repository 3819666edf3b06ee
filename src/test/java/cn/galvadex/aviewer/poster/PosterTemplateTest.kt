/*
 * Covers poster templates: applying the one bundled template, and saving, listing and deleting a
 * template made from the current poster. Tiles are found by their 模板缩略图 content description
 * through the tiles getter. It builds a new query on each read, so counts follow the current tree.
 * Each test checks poster.json or the template folder on disk, then the screen.
 */
package cn.galvadex.aviewer.poster

import android.graphics.BitmapFactory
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
class PosterTemplateTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val tiles get() = rule.onAllNodesWithContentDescription("模板缩略图", useUnmergedTree = true)

    @Test fun theBundledTemplateIsListedAndAppliedToTheTrack() {
        rule.startApp().use { screen ->
            val t = addTrack("湖边骑行")
            rule.openPoster(t)
            val area = screen.capture().poster() // the 3:4 poster is as tall as the preview area
            rule.waitFor { tiles.fetchSemanticsNodes().size == 1 }
            tiles[0].performClick()
            // Waiting on 9:16 means the template's fields have been written; the others are read
            // from that same JSON.
            val saved = rule.saved(t) { it["posterScaleRatio"].asFloat == 9f / 16 }
            val track = saved.obj("trackElements", t.uuid.toString())
            val distance = saved.obj("textElements", "distance")
            // Colours are stored as the decimal text of a 64-bit value whose top 32 bits are ARGB,
            // so shifting right by 32 and printing in hex gives e.g. ff1b1b1b; 12345 m from
            // addTrack shows as 12.3.
            assertEquals(
                listOf("ff1b1b1b", "ffffb300", 1.2f, 700, "Vertical_KEY_VALUE", "12.3 (km)"),
                listOf(saved["backgroundColor"].asString.toULong().shr(32).toString(16), track["colorValue"].asString.toULong().shr(32).toString(16),
                    track["scale"].asFloat, distance["fontWeight"].asInt, distance["layoutDirection"].asString, distance["text"].asString)
            )
            // Searched only inside the earlier 3:4 area, which the narrower 9:16 background fits
            // within.
            rule.waitFor { screen.capture().find(0xFF1B1B1B.toInt(), area) != null }
            val poster = screen.capture().find(0xFF1B1B1B.toInt(), area)!!
            assertEquals(9f / 16, poster.width().toFloat() / poster.height(), 0.01f)
        }
    }

    @Test fun savingATemplateKeepsItsConfigPicturesAndThumbAndALongPressDeletesIt() {
        val gallery = gallery()
        gallery.add("red.png", 400, 300, Color.RED)
        rule.startApp().use {
            val t = addTrack("湖边骑行")
            rule.openPoster(t)
            rule.tap("插图")
            rule.pickPicture(1)
            rule.tap("添加")
            rule.tap("背景")
            rule.tap("添加")
            rule.pickPicture(1)
            rule.done()
            // Waiting on both fields puts the photo and the background picture in poster.json
            // before the template is saved from it.
            rule.saved(t) { it.has("backgroundImageUri") && it.obj("photoElements").size() == 1 }
            rule.onNodeWithContentDescription("保存为模板", useUnmergedTree = true).performClick()
            // the template: config.json naming its own copies of the pictures, and a 200 px wide thumb
            val dir = File(app.filesDir, "poster/templates/${t.uuid}")
            // Null until thumb.png exists, so the wait below ends once it is written.
            fun thumb() = File(dir, "thumb.png").takeIf { it.exists() }?.readBytes()?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
            rule.waitFor { thumb() != null }
            val config = com.google.gson.JsonParser.parseString(File(dir, "config.json").readText()).asJsonObject
            val photo = config.obj("photoElements").entrySet().single().value.asJsonObject["photoFilePath"].asString
            // Picture paths in config.json are resolved against the template folder, so both
            // copies must sit inside dir.
            assertEquals(listOf(true, true), listOf(File(dir, photo).length() > 0, File(dir, config["backgroundImageUri"].asString).length() > 0))
            assertEquals(0.75f, config["posterScaleRatio"].asFloat)
            // 266 is 200 / 0.75 = 266.67 rounded down, keeping the 3:4 ratio.
            assertEquals(listOf(200, 266), thumb()!!.let { listOf(it.width, it.height) })
            // listed beside the bundled one, by id; a long press shows a delete button on each
            rule.tap("模板")
            rule.waitFor { tiles.fetchSemanticsNodes().size == 2 }
            // Tiles are expected in id order, so sorting this track's id with default gives the
            // position of the saved template.
            val index = listOf(t.uuid.toString(), "default").sorted().indexOf(t.uuid.toString())
            tiles[index].performTouchInput { longClick() }
            rule.waitFor { true }
            // After the long press each tile has its own delete button, so the same index hits
            // this template's.
            rule.onAllNodesWithContentDescription("删除模板", useUnmergedTree = true)[index].performClick()
            rule.waitFor { tiles.fetchSemanticsNodes().size == 1 }
            // The folder goes with its config, pictures and thumb.
            assertFalse(dir.exists())
        }
    }
}
