/*
 * Opens the recharge's payment page when invoked, as a no-argument callback.
 */
package cn.bravavia.watcher.screens

import android.content.Context
import cn.bravavia.watcher.api.MobileRechargeData
import cn.bravavia.watcher.utils.PaymentLauncher

internal class ActiveRechargeCardOpenPaymentAction(
    private val recharge: MobileRechargeData,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        // Uses the payment code's directPayUrl, falling back to payment_url when payment_code or
        // directPayUrl is null.
        PaymentLauncher.openUrl(context, recharge.payment_code?.directPayUrl ?: recharge.payment_url) {}
    }
}
