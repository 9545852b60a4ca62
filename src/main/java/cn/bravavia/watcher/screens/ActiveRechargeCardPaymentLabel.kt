/*
 * Renders the bold, 12sp text for a recharge card's payment control inside a RowScope.
 */
package cn.bravavia.watcher.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import cn.bravavia.watcher.api.MobileRechargeData

internal class ActiveRechargeCardPaymentLabel(
    private val recharge: MobileRechargeData,
) {
    @Composable
    operator fun RowScope.invoke() {
        // A null or blank directPayUrl shows the first text, and any non-blank URL shows the
        // second.
        Text(
            text = if (recharge.payment_code?.directPayUrl.isNullOrBlank()) "打开收银台继续支付" else "打开支付 App",
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
