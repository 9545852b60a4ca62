package cn.bravavia.watcher.screens

/** `items(...)` 的默认 contentType lambda：始终返回 null。 */
public object ExceptionsDefaultContentType : (Any?) -> Any? {
    /**
     * Returning null for every item puts all rows in one shared content type, so any composition
     * can be reused for any row.
     */
    override operator fun invoke(item: Any?): Any? = null
}
