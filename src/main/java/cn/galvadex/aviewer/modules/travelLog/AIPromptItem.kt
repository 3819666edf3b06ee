/*
 * A sealed type lets an AI prompt hold either a travel label or a plain word, so any when over
 * both subclasses covers every case.
 */
package cn.galvadex.aviewer.modules.travelLog

import cn.galvadex.aviewer.data.entities.TravelLabelEntity

/**
 * AI提示中的项目类型
 * 可以是标签或者词语
 */
sealed class AIPromptItem {
    /**
     * Each subclass sets id in its constructor, and data-class equality compares it as well as the
     * label or word.
     */
    abstract val id: String
    
    /**
     * 标签项
     */
    data class LabelItem(
        val label: TravelLabelEntity,
        override val id: String
    ) : AIPromptItem()
    
    /**
     * 词语项
     */
    data class WordItem(
        val word: String,
        override val id: String
    ) : AIPromptItem()
}
