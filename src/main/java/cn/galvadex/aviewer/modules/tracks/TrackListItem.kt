package cn.galvadex.aviewer.modules.tracks

import cn.galvadex.aviewer.data.entities.TrackEntity

/** Flattened list item: year headers, month headers and track rows. */
sealed class TrackListItem {
    /** Year folder row. */
    data class YearHeader(val year: Int, val isExpanded: Boolean) : TrackListItem()
    /**
     * Carries its year too, so the same month in different years compares unequal.
     */
    data class MonthHeader(val year: Int, val month: Int, val isExpanded: Boolean) : TrackListItem()
    data class Track(val entity: TrackEntity) : TrackListItem()
}
