/*
 * Orders pairs by their Double second component, from largest to smallest, by swapping the
 * operands.
 */
package cn.galvadex.aviewer.modules.addTrack

private class DescendingSecondComparator : Comparator<Pair<*, Double>> {
    override fun compare(o1: Pair<*, Double>, o2: Pair<*, Double>): Int {
        return compareValues(o2.second, o1.second)
    }
}
