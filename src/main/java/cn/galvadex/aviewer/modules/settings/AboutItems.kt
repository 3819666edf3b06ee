/*
 * Renders a full-size column with a heading in the title8 style, followed by four SettingItem rows
 * that all share the same view model. The first row moves to another screen through navGo, using a
 * route name and the given controller. Each of the other three rows builds a WebUtil from the
 * model's context and opens a web page.
 */
package cn.galvadex.aviewer.modules.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import cn.galvadex.aviewer.ui.theme.title8
import cn.galvadex.aviewer.utils.navGo
import cn.galvadex.aviewer.utils.network.WebUtil

@Composable
fun AboutItems(controller: NavController, model: AppSettingViewModel) {
    Column(Modifier.fillMaxSize()) {
        Text(
            text = "关于",
            modifier = Modifier.padding(vertical = 8.dp),
            style = title8()
        )
        // This row is the only one that stays inside the app: it hands the route string and
        // controller to navGo.
        SettingItem(
            title = "版本信息",
            onClick = { navGo("AppVersionScreen", controller) },
            viewModel = model
        )
        // A new WebUtil is built from model.context on every click, so no instance is kept between
        // taps.
        SettingItem(
            title = "隐私保护政策",
            onClick = {
                WebUtil(model.context).visitWeb("https://aviewer.example/privacy-policy")
            },
            viewModel = model
        )
        SettingItem(
            title = "终端用户许可",
            onClick = {
                WebUtil(model.context).visitWeb("https://aviewer.example/eula")
            },
            viewModel = model
        )
        SettingItem(
            title = "与我们对话",
            onClick = {
                WebUtil(model.context).visitWeb("https://aviewer.example/feedback")
            },
            viewModel = model
        )
    }
}
