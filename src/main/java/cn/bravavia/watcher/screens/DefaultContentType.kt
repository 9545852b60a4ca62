package cn.bravavia.watcher.screens

/**
 * Returns null for every item, so all items share the default content type.
 */
internal object DefaultContentType : (Any?) -> Any? { override fun invoke(item: Any?): Any? = null }
