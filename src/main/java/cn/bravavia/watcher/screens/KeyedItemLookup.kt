/*
 * Turns a key selector and a list into an index-to-key lookup.
 */
package cn.bravavia.watcher.screens

internal class KeyedItemLookup<T : Any>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(
        index: Int,
    ): Any? {
        return key(items[index])
    }
}
