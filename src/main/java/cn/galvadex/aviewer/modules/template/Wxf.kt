/*
 * Builds a full-screen column that stacks two images from the top-left corner. The first is always
 * the launcher background drawable at 700dp. The second takes its drawable resource id from the
 * view model's rid flow and is drawn at 350dp.
 */
package cn.galvadex.aviewer.modules.template

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import cn.galvadex.aviewer.R

/**
 * The view model defaults to one supplied by Hilt, so callers only pass one to substitute their
 * own.
 */
@Composable
fun wxf(
    model: WxfViewModel = hiltViewModel()
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        val context = LocalContext.current
        val painter = painterResource(id = R.drawable.ic_launcher_background)
        Image(
            painter = painter,
            contentDescription = "照片描述",
            modifier = Modifier.size(700.dp), // 设置图片的大小
        )
        // Reads the flow's current value; with the view model's initial value this is the same
        // launcher background as above.
        val p2 = painterResource(id = model.rid.value)
        Image(
            painter = p2,
            contentDescription = "照片描述",
            modifier = Modifier.size(350.dp), // 设置图片的大小
        )
    }
}
