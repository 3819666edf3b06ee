/*
 * Adapts an (index, item) key function to an index-only lookup.
 */
package cn.galvadex.aviewer.modules.travelLog

class IndexedItemKey(private val key: (Int, Any?) -> Any, private val items: List<AIPromptItem>) :
  (Int) -> Any? {
  override fun invoke(index: Int): Any? {
    return key(index, items[index])
  }
}
