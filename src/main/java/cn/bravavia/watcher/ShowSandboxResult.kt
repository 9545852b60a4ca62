/*
 * Sets the sandbox message to one of two fixed texts, chosen by the upload outcome.
 */
package cn.bravavia.watcher

import androidx.compose.runtime.MutableState

internal fun showSandboxResult(ok: Boolean, sandboxMessage: MutableState<String?>) {
    sandboxMessage.value = if (ok) {
        "模拟微信到账成功：已写入本地队列，并已尝试上传云端。请在调试控制台查看匹配结果。"
    } else {
        "模拟微信到账已写入本地队列，但上传云端失败；后台会继续重试，请查看调试控制台错误。"
    }
}
