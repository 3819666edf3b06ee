/*
 * Orders pairs by their Int first component, from smallest to largest.
 */
package cn.galvadex.aviewer.modules.addTrack

private class AscendingFirstComparator : Comparator<Pair<Int, *>> {
    override fun compare(o1: Pair<Int, *>, o2: Pair<Int, *>): Int {
        return compareValues(o1.first, o2.first)
    }
}
