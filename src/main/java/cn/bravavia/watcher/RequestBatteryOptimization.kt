/*
 * Callable handler that asks the activity to request exemption from battery optimization.
 */
package cn.bravavia.watcher

internal class RequestBatteryOptimization(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.requestIgnoreBatteryOptimization()
    }
}
