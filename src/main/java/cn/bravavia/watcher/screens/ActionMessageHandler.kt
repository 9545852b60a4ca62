package cn.bravavia.watcher.screens

// Forwards each action message to the screen's callback.
internal fun actionMessageHandler(onActionMessage: (String) -> Unit): (String) -> Unit = { message: String ->
    onActionMessage(message)
}
