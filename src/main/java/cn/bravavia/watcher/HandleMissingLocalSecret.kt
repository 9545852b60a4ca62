/*
 * Marks settings unbound and logs it when the local secret is missing; otherwise does nothing.
 */
package cn.bravavia.watcher

import cn.bravavia.watcher.utils.LogTracker

internal fun MainActivity.handleMissingLocalSecret(missingLocalSecret: Boolean) {
    if (missingLocalSecret) {
        settings.setBound(false)
        LogTracker.log("检测到本机密钥丢失，已进入重新绑定模式。")
    }
}
