/*
 * Declares four panel states, one of them being None.
 */
package cn.galvadex.aviewer.modules.addTrack

enum class PanelState { None, Stop, Dash, Mark }
