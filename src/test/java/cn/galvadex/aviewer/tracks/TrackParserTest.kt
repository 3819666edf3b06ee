/*
 * Parses GPX and KML that TrackFiles builds from the same 21 points, then checks the TrackEntity
 * each parser returns and the .itp point file it writes into the GPS folder. The default time zone
 * is forced to Asia/Shanghai before each test and restored after, so expected local times are
 * UTC+8. The second test covers totals read from GPX extensions and input that is not XML.
 */
package cn.galvadex.aviewer.tracks

import android.app.Application
import android.location.Location
import androidx.test.core.app.ApplicationProvider
import cn.galvadex.aviewer.config.FilePathConfig
import cn.galvadex.aviewer.utils.location.GpxParser
import cn.galvadex.aviewer.utils.location.KmlParser
import java.io.File
import java.time.LocalDateTime
import java.util.TimeZone
import java.time.ZoneOffset
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.xml.sax.SAXException

@RunWith(RobolectricTestRunner::class)
class TrackParserTest {
    private val dir = ApplicationProvider.getApplicationContext<Application>().cacheDir
    private val start = LocalDateTime.of(2024, 5, 1, 8, 0)
    private val zone = TimeZone.getDefault()
    /**
     * The parsers turn the files' UTC times into local times of the default zone, so the zone is
     * fixed.
     */
    @Before fun inChina() = TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"))
    @After fun restoreZone() = TimeZone.setDefault(zone)
    /**
     * Blank lines are dropped, so only point lines are counted.
     */
    private fun itp(uuid: Any) = File(FilePathConfig.gpsFilePath, "$uuid.itp").readLines().filter { it.isNotBlank() }

    @Test fun gpxIsReadIntoATrackAndItsPointsAndKmlOfTheSameTrackGivesTheSame() {
        val gpx = GpxParser.parse(File(dir, "a.gpx").apply { writeText(TrackFiles.gpx(start)) }, 8, "徒步")
        // 08:00 UTC is 16:00 in China
        assertEquals(LocalDateTime.of(2024, 5, 1, 16, 0), gpx.startTime)
        assertEquals(LocalDateTime.of(2024, 5, 1, 16, 20), gpx.endTime)
        // The name is built from the day of the month, the part of the day and the motion label
        // passed in.
        assertEquals("1 日 下午 徒步", gpx.trackName)
        assertEquals(8, gpx.motionType)
        // The expected distance sums Location.distanceBetween over the 20 consecutive pairs of
        // points.
        val metres = TrackFiles.points.zipWithNext { a, b ->
            FloatArray(1).also { Location.distanceBetween(a.first, a.second, b.first, b.second, it) }[0].toDouble()
        }.sum()
        assertEquals(metres, gpx.distance!!, 0.01)
        assertTrue(gpx.cumulativeClimb!! > 0 && gpx.cumulativeDecrease!! > 0)
        assertTrue(gpx.maxAltitude!! > gpx.minAltitude!!)
        // the app's point file: lon,lat,time,alt,speed,slope,bearing per point
        val lines = itp(gpx.uuid)
        assertEquals(21, lines.size)
        val first = lines[0].split(",")
        // The time field is epoch milliseconds of the UTC start, and 10.0 is the first point's
        // elevation.
        assertEquals(listOf("120.15", "30.25", (start.toEpochSecond(ZoneOffset.UTC) * 1000).toString(), "10.0"), first.take(4))

        val kml = KmlParser.parse(File(dir, "a.kml").apply { writeText(TrackFiles.kml(start)) }, 8, "徒步")
        // Only uuid and fileName may differ, because each parse makes its own uuid and names the
        // file after it.
        assertEquals(gpx.copy(uuid = kml.uuid, fileName = "${kml.uuid}.itp"), kml)
        assertEquals(lines, itp(kml.uuid))
    }

    @Test fun totalsTheAppWritesIntoItsGpxExtensionsAreTakenAndAFileThatIsNoTrackThrows() {
        // Inserts an extensions block after the track name. Its 5000 m replaces the roughly 2.8 km
        // the points would give.
        val withTotals = TrackFiles.gpx(start).replace("<trk><name>t</name>",
            "<trk><name>t</name><extensions><totalTime>3600</totalTime><cumulativeClimb>120.5</cumulativeClimb>" +
                "<cumulativeDecrease>80</cumulativeDecrease><totalDistance>5000</totalDistance></extensions>")
        val track = GpxParser.parse(File(dir, "b.gpx").apply { writeText(withTotals) }, 7, "骑行")
        assertEquals(5000.0, track.distance!!, 0.0)
        assertEquals(3600L, track.motionDuration)
        assertEquals(120.5, track.cumulativeClimb!!, 0.0)
        assertEquals(80.0, track.cumulativeDecrease!!, 0.0)

        val notATrack = File(dir, "notes.gpx").apply { writeText("not a track") }
        // Plain text is not XML, so both parsers throw SAXException.
        assertThrows(SAXException::class.java) { GpxParser.parse(notATrack, 7, "骑行") }
        assertThrows(SAXException::class.java) { KmlParser.parse(notATrack, 7, "骑行") }
    }
}
