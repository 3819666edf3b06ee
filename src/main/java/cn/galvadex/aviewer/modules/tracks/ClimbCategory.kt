/*
 * Maps a climb difficulty score to a category through fromScore, which tests strict thresholds
 * from the top, so 200 gives CAT1, 20.5 gives CAT3, and zero or negative gives NONE; minScore is
 * not read there.
 */
package cn.galvadex.aviewer.modules.tracks

/**
 * Climb categories based on difficulty score. HC (Hors Catégorie) : 200+, Cat.1: 120-200,
 * Cat.2: 50-120, Cat.3: 20-50, Cat.4: 0-20.
 */
enum class ClimbCategory(val displayName: String, val minScore: Float) {
    HC("HC", 200f),
    CAT1("1", 120f),
    CAT2("2", 50f),
    CAT3("3", 20f),
    CAT4("4", 0f),
    NONE("-", -1f);

    companion object {
        fun fromScore(score: Float): ClimbCategory {
            return when {
                score > 200f -> HC
                score > 120f -> CAT1
                score > 50f -> CAT2
                score > 20f -> CAT3
                score > 0f -> CAT4
                else -> NONE
            }
        }
    }
}
