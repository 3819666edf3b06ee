/*
 * Export progress states: idle, in progress, succeeded or failed.
 */
package cn.galvadex.aviewer.modules.poster

enum class ExportState { IDLE, EXPORTING, SUCCESS, ERROR }
