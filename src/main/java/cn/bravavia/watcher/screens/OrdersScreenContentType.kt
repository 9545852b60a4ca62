/*
 * Turns a per-order content-type function into an index-based one by applying it to items[index].
 */
package cn.bravavia.watcher.screens

import cn.bravavia.watcher.api.MobileOrder

internal class OrdersScreenContentType(
    private val contentType: Function1<MobileOrder, Any?>,
    private val items: List<MobileOrder>
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
