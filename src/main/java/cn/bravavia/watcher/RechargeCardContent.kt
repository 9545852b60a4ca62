/*
 * Renders a pending recharge order as a padded column: a title with its id, the amount and
 * formatted expiry, then either the payment QR image or a warning, and a full-width refresh
 * button. The card holds no state of its own; refreshing is left to the caller through onRefresh,
 * which the button invokes directly.
 */
package cn.bravavia.watcher

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp

import cn.bravavia.watcher.api.MobileRechargeData
import cn.bravavia.watcher.screens.components.DataUriImage
import cn.bravavia.watcher.screens.components.SectionTitle
import cn.bravavia.watcher.screens.components.formatDate
import cn.bravavia.watcher.screens.components.CpAmber
import cn.bravavia.watcher.screens.components.CpBlueDark
import cn.bravavia.watcher.screens.components.CpMuted

@Composable
internal fun RechargeCardContent(
    recharge: MobileRechargeData,
    onRefresh: () -> Unit
) {
    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        SectionTitle("待支付充值单", recharge.recharge_id)
        // The amount is shown as given; only the expiry goes through formatDate.
        Text(text = "请支付 ¥${recharge.real_amount}，过期时间 ${formatDate(recharge.expired_at)}", color = CpMuted, fontSize = 12.sp)
        // A missing payment code or image URL becomes an empty string, which fails the prefix
        // check below and shows the warning.
        val imageUrl = recharge.payment_code?.imageUrl.orEmpty()
        // Only inline data URIs are rendered; a plain http URL, for example, falls through to the
        // warning text.
        if (imageUrl.startsWith("data:image/")) {
            DataUriImage(dataUri = imageUrl)
        } else {
            Text(
                text = "充值二维码未返回，请检查平台充值收款码配置。",
                color = CpAmber,
                fontSize = 11.sp
            )
        }
        Button(
            onClick = onRefresh,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = CpBlueDark, contentColor = Color.White),
            shape = RoundedCornerShape(12.dp)
        ) { Text("刷新支付状态", fontWeight = FontWeight.Bold, fontSize = 13.sp) }
    }
}
