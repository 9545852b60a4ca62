package cn.bravavia.watcher.screens

/**
 * Returns null for every item, so it supplies no real key.
 */
internal object DefaultItemKey : (Any?) -> Any? { override fun invoke(item: Any?): Any? = null }
