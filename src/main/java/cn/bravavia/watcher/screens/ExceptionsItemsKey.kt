/*
 * Turns a per-record key function into the index-based key lookup that a lazy list needs.
 */
package cn.bravavia.watcher.screens

import cn.bravavia.watcher.api.MobileException

/** LazyColumn 所需的 (index) -> key：按下标取异常记录后求 key。 */
public class ExceptionsItemsKey(
    private val key: Function1<MobileException, Any>,
    private val items: List<MobileException>,
) : Function1<Int, Any> {
    /**
     * The key comes from the record at this index.
     */
    override operator fun invoke(index: Int): Any = key(items[index])
}
