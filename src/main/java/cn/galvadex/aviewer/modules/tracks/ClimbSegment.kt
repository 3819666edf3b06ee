/*
 * Holds one climb's point index range, distance range, elevation gain, average gradient and
 * category.
 */
package cn.galvadex.aviewer.modules.tracks

data class ClimbSegment(
    val startIndex : Int,
    val endIndex : Int,
    val startDistance : Float,
    val endDistance : Float,
    val elevationGain : Float,
    val averageGradient : Float,
    val category : ClimbCategory
){}
