/*
 * Renders a fixed set of preset recharge amounts as buttons inside a lazy row. Tapping a button
 * writes its bare amount string into the caller-owned state. On each recomposition, a chip is
 * drawn in the dark colour only when that state equals its string exactly. Any other state value
 * leaves every chip in the soft colour.
 */
package cn.bravavia.watcher.screens

import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bravavia.watcher.screens.components.CpBlueDark
import cn.bravavia.watcher.screens.components.CpMuted
import cn.bravavia.watcher.screens.components.CpPanelSoft

internal class AmountChipsContent(
    private val rechargeAmountState: MutableState<String>,
) : (LazyListScope) -> Unit {
    override fun invoke(
        lazyRow: LazyListScope,
    ) {
        // Amounts are bare digit strings and are compared by string equality, so "50" selects a
        // chip but "50.00" would not.
        val amounts: List<String> = listOf("10", "50", "100", "500", "2000", "5000")
        lazyRow.items(
            count = amounts.size,
        ) { index: Int ->
            val amount: String = amounts[index]
            Button(
                onClick = { rechargeAmountState.value = amount },
                modifier = Modifier.widthIn(min = 72.dp),
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (rechargeAmountState.value == amount) CpBlueDark else CpPanelSoft,
                    contentColor = Color.White,
                    disabledContainerColor = CpPanelSoft,
                    disabledContentColor = CpMuted,
                ),
            ) {
                // The yuan sign is added only for display, so the state keeps the plain number.
                Text(text = "¥${amount}", fontSize = 11.sp)
            }
        }
    }
}
