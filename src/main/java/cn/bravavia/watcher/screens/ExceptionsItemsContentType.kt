/*
 * Adapts a per-record contentType function into the index-based form that a lazy list asks for.
 */
package cn.bravavia.watcher.screens

import cn.bravavia.watcher.api.MobileException

/** LazyColumn 所需的 (index) -> contentType：按下标取异常记录后求 contentType。 */
public class ExceptionsItemsContentType(
    private val contentType: Function1<MobileException, Any?>,
    private val items: List<MobileException>,
) : Function1<Int, Any?> {
    /**
     * Throws if index falls outside items.
     */
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
