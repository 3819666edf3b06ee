package cn.galvadex.aviewer.utils.text

/**
 * Key-Value测量结果
 */
data class KeyValueLayoutSize(
    val totalWidth: Float,
    val totalHeight: Float,
    val keySize: TextSize,
    val valueSize: TextSize
)
