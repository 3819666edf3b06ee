/*
 * Renders a first-launch consent screen with a logo header, a scrollable privacy notice built as
 * an AnnotatedString, and two buttons. AgreeScreen passes navigation lambdas into
 * buildClickablePrivacyText, so tapping either link span opens the agreement screen with an
 * "/eula" or "/privacy" suffix on AgreementScreenRoute.route. Agreeing first calls
 * model.sendDeviceInfoIfNeeded() and then navigates to the track list while clearing the back
 * stack. Declining finishes the hosting Activity. The ViewModel comes from Hilt by default, but a
 * caller can pass one in.
 */
package cn.galvadex.aviewer.modules.settings

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavController
import cn.galvadex.aviewer.R
import cn.galvadex.aviewer.config.AgreementScreenRoute
import cn.galvadex.aviewer.config.TrackListScreenRoute
import cn.galvadex.aviewer.ui.theme.bodyNormal
import cn.galvadex.aviewer.ui.theme.title7

/**
 * 初始协议页面 Screen
 * - 显示隐私政策内容（含可点击链接，跳转到用户协议/隐私政策页）
 * - 不同意：退出 App
 * - 同意：发送设备信息，跳转到主界面
 */
@Composable
fun AgreeScreen(
    navController: NavController,
    model: AppSettingViewModel = hiltViewModel(),
) {
    // Read during composition because the onClick lambdas below run outside composition and cannot
    // read composition locals themselves.
    val context = LocalContext.current
    // Resolved once and reused in the header and inside the notice text, so both show the same
    // name.
    val appName = stringResource(R.string.app_name)

    // 构建可点击的隐私声明文本，点击《用户协议》/《隐私政策》跳转到对应页面
    val privacyText = buildClickablePrivacyText(
        appName  = appName,
        onEula   = { navController.navigate(AgreementScreenRoute.route + "/eula") },
        onPrivacy = { navController.navigate(AgreementScreenRoute.route + "/privacy") }
    )

    // The Scaffold's paddingValues are applied before the extra 20.dp horizontal padding, so the
    // content stays inside whatever insets the Scaffold reports.
    Scaffold(
        modifier = Modifier.fillMaxSize()
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(horizontal = 20.dp)
        ) {
            // ---------- 顶部 Logo + App 名 ----------
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 32.dp, bottom = 24.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The logo is a fixed 48.dp square, and the 12.dp spacer after it sets the gap
                // before the title; the Row centers the pair horizontally.
                Image(
                    painter = painterResource(R.drawable.logo),
                    contentDescription = "App Logo",
                    modifier = Modifier.size(48.dp)
                )
                Spacer(modifier = Modifier.width(12.dp))
                Text(
                    text = appName,
                    color = MaterialTheme.colorScheme.primary,
                    style = title7()
                )
            }

            // ---------- 隐私声明正文 ----------
            Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
            ) {
                // The links in privacyText are LinkAnnotation spans that Text handles itself, so
                // no click modifier is needed here. The enclosing Column has weight(1f), so a long
                // notice scrolls within the leftover height while the buttons stay pinned below
                // it.
                Text(
                    text = privacyText,
                    modifier = Modifier.fillMaxWidth(),
                    style = bodyNormal()
                )
            }

            // Fixed gap between the scrollable notice and the button area; it is outside the
            // weighted Column, so it never scrolls away.
            Spacer(modifier = Modifier.height(24.dp))

            // ---------- 底部按钮区 ----------
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 32.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // 同意按钮
                Button(
                    onClick = {
                        // 同意：发送设备信息，跳转到主界面，清空返回栈
                        model.sendDeviceInfoIfNeeded()
                        navController.navigate(TrackListScreenRoute.route) {
                            // popUpTo(0) with inclusive = true removes every destination,
                            // including this screen, before the track list is shown, so Back from
                            // there cannot return to the consent screen. sendDeviceInfoIfNeeded()
                            // runs before this navigation starts.
                            popUpTo(0) { inclusive = true }
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(52.dp),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.primary
                    ),
                    content = { Text("我已阅读并同意") }
                )

                // Same 16.dp gap whichever button is pressed; both buttons share the 52.dp height
                // and 8.dp corner shape.
                Spacer(modifier = Modifier.height(16.dp))

                // 不同意按钮
                OutlinedButton(
                    onClick = {
                        // 不同意：退出 App
                        (context as? Activity)?.finish()
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(52.dp),
                    shape = RoundedCornerShape(8.dp),
                    content = { Text("不同意并退出") }
                )
            }
        }
    }
}

/**
 * 构建含可点击链接的隐私声明文本。
 */
@Composable
private fun buildClickablePrivacyText(
    appName: String,
    onEula: () -> Unit,
    onPrivacy: () -> Unit
): androidx.compose.ui.text.AnnotatedString {
    // Read once so both link spans share the theme's primary color, the same color the header
    // title uses.
    val primaryColor = MaterialTheme.colorScheme.primary
    val linkStyle = TextLinkStyles(
        style = SpanStyle(
            color = primaryColor,
            textDecoration = TextDecoration.Underline
        )
    )

    // The notice reads in exactly the order segments are appended, and each span covers only the
    // text appended inside its block.
    return buildAnnotatedString {
        append("温馨提示\n\n")
        append("感谢您使用${appName}！我们非常重视您的个人信息和隐私保护。在使用我们的产品前，请您阅读完整版")

        // Only "《用户协议》" appended inside this block carries the clickable annotation. Tapping it
        // calls onEula, which AgreeScreen wires to navigate to AgreementScreenRoute.route +
        // "/eula".
        withLink(
            LinkAnnotation.Clickable(
                tag = "eula",
                styles = linkStyle,
                linkInteractionListener = { onEula() }
            )
        ) {
            append("《用户协议》")
        }

        // This separator sits between the two link spans, so tapping it triggers neither callback.
        append(" 和 ")

        // Mirrors the first link, but with the "privacy" tag and the onPrivacy callback, which
        // AgreeScreen wires to the "/privacy" suffix.
        withLink(
            LinkAnnotation.Clickable(
                tag = "privacy",
                styles = linkStyle,
                linkInteractionListener = { onPrivacy() }
            )
        ) {
            append("《隐私政策》")
        }

        append("的所有条款，包括：\n\n")
        append(
            "1、为向您提供账户注册、行程导航、轨迹记录、交易支付等基本功能，我们可能基于" +
                "具体业务场景收集您的个人信息；\n\n"
        )
        append("2、我们将基于您的授权为您提供更完善的行程管理服务。相关授权包括：")
        // The bold span wraps only the permission name, so the explanation appended in parentheses
        // afterwards stays in the regular bodyNormal style.
        withStyle(SpanStyle(fontWeight = androidx.compose.ui.text.font.FontWeight.Bold)) {
            append("定位权限")
        }
        append("（用于导航及记录行程轨迹）、")
        withStyle(SpanStyle(fontWeight = androidx.compose.ui.text.font.FontWeight.Bold)) {
            append("设备信息权限")
        }
        // Plain text between two bold spans; the closing "、" separates it from the next permission
        // name.
        append("（用于保障账户与交易安全，并在 GPS 信号不佳时辅助定位，可能获取 IMEI、IMSI 等设备标识符）、")
        withStyle(SpanStyle(fontWeight = androidx.compose.ui.text.font.FontWeight.Bold)) {
            append("存储空间权限")
        }
        append(
            "（用于在轨迹中添加图片、导出海报、导入及备份/恢复轨迹数据）。" +
                "您有权随时拒绝或取消上述授权；\n\n"
        )
        append(
            "3、除非您主动分享，您的轨迹数据仅保存在本地设备，我们不会将其存储至云端；\n\n"
        )
        // The last paragraph has no trailing newline, so the scrollable text ends without blank
        // lines below it.
        append(
            "4、我们依托第三方地图服务商提供地图服务。在去除可识别您个人身份的信息后，" +
                "我们可能向该等服务商提供您的定位数据。由于此类数据无法关联到您的个人身份，" +
                "因此可最大程度降低对您隐私的影响。"
        )
    }
}
