/*
 * A key function that maps every item to null, whatever its value.
 */
package cn.galvadex.aviewer.composes.filePicker

object DefaultItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
