package cn.bravavia.watcher.screens

// Default content type for order rows: none.
internal fun ordersDefaultContentType(item: Any?): Any? {
    // Returning null gives every row the same default content type.
    return null
}
