/*
 * Six smoothing levels; ordinal order runs from LIGHT to EXTREME.
 */
package cn.galvadex.aviewer.modules.tracks

enum class SmoothStrength {
    LIGHT,
    NORMAL,
    STRONG,
    AGGRESSIVE,
    ULTRA,
    EXTREME
}
