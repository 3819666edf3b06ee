/*
 * Holds one message text together with its line number and source identifier.
 */
package cn.galvadex.aviewer.composes

data class ConsoleMessageData(
    val message: String,
    val lineNumber: Int,
    val sourceId: String
)
