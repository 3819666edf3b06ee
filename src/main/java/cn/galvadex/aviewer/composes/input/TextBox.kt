package cn.galvadex.aviewer.composes.input

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.material3.LocalTextStyle
import androidx.compose.ui.text.input.KeyboardType

/**
 * 输入框
 *
 * The box keeps what the user types and starts again from value whenever value changes.
 *
 * @param label 标签
 * @param value 初始文本
 * @param placeholder 文本为空时的提示
 * @param isNumber 是否弹出数字键盘
 * @param textColor 文字颜色，未指定时使用主题颜色
 */
@Composable
fun TextBox(
    label: String,
    value: String = "",
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String = "",
    singleLine: Boolean = true,
    isNumber: Boolean = false,
    textColor: Color = Color.Unspecified,
) {
    var text by remember(value) { mutableStateOf(value) }
    OutlinedTextField(
        value = text,
        onValueChange = {
            text = it
            onValueChange(it)
        },
        modifier = modifier,
        label = { Text(label) },
        placeholder = { Text(placeholder) },
        singleLine = singleLine,
        textStyle = LocalTextStyle.current.copy(color = textColor),
        keyboardOptions = KeyboardOptions(
            keyboardType = if (isNumber) KeyboardType.Decimal else KeyboardType.Text
        ),
    )
}
