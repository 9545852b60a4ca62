/*
 * Turns a row's payment click into a call to onOpenPayment with that order's paymentUrl.
 */
package cn.bravavia.watcher.screens

import cn.bravavia.watcher.api.MobileRechargeOrder

internal class RechargeRowItemOpenPaymentAction(
    private val onOpenPayment: (String) -> Unit,
    private val order: MobileRechargeOrder,
) : () -> Unit {
    override fun invoke() {
        onOpenPayment(order.paymentUrl)
    }
}
