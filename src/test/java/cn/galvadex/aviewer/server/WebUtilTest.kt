/*
 * Calls WebUtil directly against a stub server. checkLatestVersion must return the fields the
 * server was built with, and askForAllowUse must return true until the stub refuses the user. Once
 * the server is closed, both calls are repeated and must fail: a null version and false. resetUrl
 * restores SysConfig.appServerUrl after each test.
 */
package cn.galvadex.aviewer.server

import androidx.test.core.app.ApplicationProvider
import cn.galvadex.aviewer.config.SysConfig
import cn.galvadex.aviewer.utils.network.WebUtil
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.appserver.AppServer

@RunWith(RobolectricTestRunner::class)
class WebUtilTest {
    private val defaultUrl = SysConfig.appServerUrl

    @After fun resetUrl() {
        SysConfig.appServerUrl = defaultUrl
    }

    private fun webUtil() = WebUtil(ApplicationProvider.getApplicationContext())

    @Test fun answersAreReadAndAnUnreachableServerGivesNoVersionAndNoUse() = runBlocking {
        // use closes the server at the end of the block, which is why the calls after it cannot
        // connect.
        AppServer(3, "1.2.0", "说明", forceUpdate = true).use { server ->
            SysConfig.appServerUrl = server.url
            val info = webUtil().checkLatestVersion("k")!!
            assertEquals(listOf(3, "1.2.0", "说明", true), listOf(info.versionCode, info.versionName, info.updateDesc, info.forceUpdate))
            assertTrue(info.apkUrl.endsWith("/apk/AViewer_1.2.0.apk"))
            assertTrue(webUtil().askForAllowUse())
            // Adding userinfo to refusedUsers makes the stub refuse, so the same call now returns
            // false.
            server.refusedUsers += "userinfo"
            assertFalse(webUtil().askForAllowUse())
        }
        // the server closed: the same address now refuses the connection
        assertNull(webUtil().checkLatestVersion(""))
        assertFalse(webUtil().askForAllowUse())
    }
}
