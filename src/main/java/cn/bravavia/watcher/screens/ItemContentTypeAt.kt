package cn.bravavia.watcher.screens

import cn.bravavia.watcher.api.MobileBillingRecord

/**
 * LazyColumn 所需的 (index) -> contentType：按 index 取条目再委托给捕获的 (item) -> type。
 */
internal class ItemContentTypeAt(
    private val contentType: (MobileBillingRecord) -> Any?,
    private val items: List<MobileBillingRecord>,
) : (Int) -> Any? { override fun invoke(index: Int): Any? = contentType(items[index]) }
