package cn.bravavia.watcher.screens

import cn.bravavia.watcher.api.MobileBillingRecord

/**
 * LazyColumn 所需的 (index) -> key：按 index 取条目再委托给捕获的 (item) -> key。
 */
internal class ItemKeyAt(
    private val key: (MobileBillingRecord) -> Any,
    private val items: List<MobileBillingRecord>,
) : (Int) -> Any { override fun invoke(index: Int): Any = key(items[index]) }
