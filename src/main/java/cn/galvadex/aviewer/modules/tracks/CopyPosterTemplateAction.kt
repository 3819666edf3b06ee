/*
 * Casts the Context to Activity and passes it to copyPosterTemplateToDir; a non-Activity context
 * throws ClassCastException.
 */
package cn.galvadex.aviewer.modules.tracks

import android.app.Activity
import android.content.Context
import cn.galvadex.aviewer.utils.copyPosterTemplateToDir

/**
 * 复制海报模板到指定目录
 */
suspend fun copyPosterTemplateAction(context:Context) {
    copyPosterTemplateToDir(context as Activity)
}
