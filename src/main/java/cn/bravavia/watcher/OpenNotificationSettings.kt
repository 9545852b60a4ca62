/*
 * Callable handler that forwards to the activity's notification settings opener.
 */
package cn.bravavia.watcher

internal class OpenNotificationSettings(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.openNotificationSettings()
    }
}
