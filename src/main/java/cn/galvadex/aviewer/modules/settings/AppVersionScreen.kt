/*
 * Shows a full-screen "about" page with the app logo, name and current version, a slogan, a
 * scan-prompt image and a tappable link to the product website. The outer Column stacks a header
 * row above a centered content column. The header row pairs a back button, which pops the
 * navigation back stack, with a title. The version name is read once from the context and reused
 * across recompositions.
 */
package cn.galvadex.aviewer.modules.settings

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronLeft
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import cn.galvadex.aviewer.R
import cn.galvadex.aviewer.ui.theme.bodyNormal
import cn.galvadex.aviewer.ui.theme.bodySmall
import cn.galvadex.aviewer.ui.theme.title6
import cn.galvadex.aviewer.ui.theme.title8
import cn.galvadex.aviewer.utils.getAppVersionName
import cn.galvadex.aviewer.utils.network.WebUtil

@Composable
fun AppVersionScreen(navController: NavController) {
  val context = LocalContext.current
  // remember has no keys, so getAppVersionName runs only on first composition and later
  // recompositions reuse the cached string.
  val versionName = remember { getAppVersionName(context) }
  Scaffold(
    modifier = Modifier.fillMaxSize(),
  ) { innerPadding ->
    Column(
      modifier = Modifier.padding(innerPadding),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start,
    ) {
      Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
      ) {
        // popBackStack returns to the destination that opened this screen; if nothing is below it
        // on the stack, the call pops nothing and returns false.
        IconButton(
          onClick = {
            navController.popBackStack()
          },
          content = {
            Icon(
              imageVector = Icons.Outlined.ChevronLeft,
              contentDescription = "返回",
            )
          },
        )

        Text(
          text = "版本信息",
          modifier = Modifier.padding(start = 8.dp),
          style = title8(),
        )
      }

      // Column hands this child the height left under the header row, so Arrangement.Center
      // centers the stack within that area rather than the whole screen.
      Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
      ) {
        // offset shifts drawing only, not layout, so the 240dp slot stays in place and the logo is
        // drawn 80dp higher, leaving a gap below it.
        Image(
          painter = painterResource(R.drawable.logo_color),
          contentDescription = "应用图标",
          modifier = Modifier.size(240.dp).offset(y = (-80).dp),
        )
        // The -30dp offset pulls the name up into the logo's gap without moving later items, so
        // the 8dp spacer still measures from the name's unshifted slot.
        Text(
          text = stringResource(R.string.app_name),
          modifier = Modifier.offset(y = (-30).dp),
          style = title6(),
        )
        Spacer(modifier = Modifier.height(8.dp))
        Text(
          text = "当前版本 v$versionName",
          style = bodySmall(),
        )
        Spacer(modifier = Modifier.height(24.dp))
        Text(
          text = "踏遍山河 屹立巅峰",
          style = title8(),
        )
        Spacer(modifier = Modifier.height(36.dp))
        Text(
          text = "使用浏览器扫码了解详情",
          style = bodyNormal(),
        )
        Spacer(modifier = Modifier.height(8.dp))
        // A static drawable shown at 180dp under the scan prompt; unlike the text below, it has no
        // tap handler.
        Image(
          painter = painterResource(R.drawable.aviewer_cn_c_s),
          contentDescription = "访问官网",
          modifier = Modifier.size(180.dp),
        )
        Spacer(modifier = Modifier.height(16.dp))
        // Each tap builds a new WebUtil from the composition's context and passes it the fixed
        // site URL.
        Text(
          text = "访问官网",
          modifier = Modifier.clickable {
            WebUtil(context).visitWeb("https://product-site.example/?c=ca")
          },
          textDecoration = TextDecoration.Underline,
          style = bodyNormal(),
        )
      }
    }
  }
}
