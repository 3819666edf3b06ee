package cn.galvadex.aviewer.modules.travelLog

class IndexedItemContentType(private val items: List<AIPromptItem>) : (Int) -> Any? {
  override fun invoke(index: Int): Any? {
    // Items share no content type; the lookup still checks the index
    items[index]
    // Null puts every row in one shared content type.
    return null
  }
}
