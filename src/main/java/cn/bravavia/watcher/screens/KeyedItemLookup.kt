package cn.bravavia.watcher.screens

/**
 * Maps a list index to the key of the item there, as the key function of a lazy list expects; an
 * index outside the list throws.
 */
internal class KeyedItemLookup(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(
        index: Int,
    ): Any? {
        val item: Any = items[index]
        return key(item)
    }
}
