package cn.bravavia.watcher.screens

import cn.bravavia.watcher.api.MobileException

/** `items(items, contentType = { ... })` 内联生成：按下标取元素后求 contentType。 */
public class ExceptionsItemsContentType(
    private val contentType: Function1<MobileException, Any?>,
    private val items: List<MobileException>,
) : Function1<Int, Any?> {
    /**
     * Looks up the element at this index and applies the contentType function to it. An index
     * outside items throws.
     */
    override operator fun invoke(index: Int): Any? = this.contentType.invoke(this.items.get(index))
}
