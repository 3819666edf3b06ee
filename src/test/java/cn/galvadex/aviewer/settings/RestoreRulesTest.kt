/*
 * Builds three bad backups as zip files and checks that RestoreUtil refuses each one with its own
 * message. A track seeded beforehand must survive unchanged: both its database row and its points
 * file. Each archive is written to a temp file in the cache directory and handed over as a file
 * Uri. The restore's result is taken from its completion callback.
 */
package cn.galvadex.aviewer.settings

import android.net.Uri
import cn.galvadex.aviewer.config.FilePathConfig
import cn.galvadex.aviewer.data.database.AppDatabase
import cn.galvadex.aviewer.resetAppState
import cn.galvadex.aviewer.utils.backup.RestoreUtil
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RestoreRulesTest {
    @Before fun fresh() = resetAppState()

    /**
     * Entries are written in the given order under the names exactly as given, so a name can point
     * outside the target directory.
     */
    private fun zip(vararg entries: Pair<String, String>): Uri {
        val file = File.createTempFile("backup", ".zip", app.cacheDir)
        ZipOutputStream(file.outputStream()).use { zos ->
            entries.forEach { (name, text) -> zos.putNextEntry(ZipEntry(name)); zos.write(text.toByteArray()); zos.closeEntry() }
        }
        return Uri.fromFile(file)
    }

    /**
     * runBlocking waits for performRestore, and the result comes only from the completion
     * callback. result!! therefore fails the test if that callback never ran. Progress reports are
     * ignored.
     */
    private fun restore(uri: Uri): Pair<Boolean, String?> = runBlocking {
        var result: Pair<Boolean, String?>? = null
        RestoreUtil(app).performRestore(uri, FilePathConfig.gpsFilePath, { _, _ -> }) { ok, error -> result = ok to error }
        result!!
    }

    @Test fun aDamagedBackupOrOneFromANewerAppIsRefusedAndTheDataStays() {
        val track = seedTrack("留下")
        val points = File(FilePathConfig.gpsFilePath, track.fileName).readText()
        // A backup with no tracks: had any of these been restored, the table would be empty, so
        // the seeded row still being there proves nothing was applied.
        val emptyDb = """{"db_version":1,"tracks":[]}"""

        // Without metadata.json the archive counts as damaged, even though it has a database file.
        assertEquals(false to "备份文件损坏：缺少元数据文件", restore(zip("database_backup.json" to emptyDb)))
        // database_version 2 is refused as too new, while version 1 passes this check in the next
        // case.
        assertEquals(false to "备份文件版本过高",
            restore(zip("metadata.json" to """{"database_version":2}""", "database_backup.json" to emptyDb)))
        // An entry name containing ../ is refused as an illegal path.
        assertEquals(false to "备份文件损坏：非法的文件路径",
            restore(zip("metadata.json" to """{"database_version":1}""", "../../outside.txt" to "x")))
        // The check looks for the escaped file beside the cache directory.
        assertFalse(File(app.cacheDir.parentFile, "outside.txt").exists())

        // The whole table is compared with the single seeded row, so any row a refused restore
        // added or changed fails the test.
        assertEquals(listOf(track), runBlocking { AppDatabase.getDatabase(app).trackDao().getSnapshoot() })
        assertEquals(points, File(FilePathConfig.gpsFilePath, track.fileName).readText())
    }
}
