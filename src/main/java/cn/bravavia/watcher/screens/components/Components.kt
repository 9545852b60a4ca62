package cn.bravavia.watcher.screens.components

import android.graphics.BitmapFactory
import android.util.Base64
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Rounded dark card that every console panel sits in. */
@Composable
fun PanelCard(content: @Composable ColumnScope.() -> Unit) {
    // Padding comes before background and border, so the 6dp vertical gap lies outside the card
    // rather than inside it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp)
            .background(CpPanel, RoundedCornerShape(16.dp))
            .border(1.dp, CpBorder, RoundedCornerShape(16.dp)),
        content = content,
    )
}

/** A panel's bold title with an optional badge on the right. */
@Composable
fun SectionTitle(title: String, badge: String? = null) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(title, color = CpText, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        // The weighted spacer pushes the badge to the right edge, and it still takes the slack
        // when there is no badge.
        Spacer(Modifier.weight(1f))
        if (badge != null) {
            Text(
                badge,
                color = CpBlue,
                fontSize = 11.sp,
                modifier = Modifier.background(CpPanelSoft, RoundedCornerShape(8.dp)).padding(horizontal = 8.dp, vertical = 2.dp),
            )
        }
    }
}

/** Shows a data:image/...;base64, URI as an image; nothing when it cannot be decoded. */
@Composable
fun DataUriImage(dataUri: String) {
    // Keyed on the URI, so decoding runs again only when the string changes, not on every
    // recomposition.
    val bitmap = remember(dataUri) {
        // Bad base64 throws and becomes null here; bytes that are not an image make
        // decodeByteArray return null, so both cases draw nothing.
        runCatching {
            // Everything up to "base64," is dropped; a string without that marker is decoded
            // whole, because substringAfter then returns it unchanged.
            val bytes = Base64.decode(dataUri.substringAfter("base64,"), Base64.DEFAULT)
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        }.getOrNull()
    }
    if (bitmap != null) {
        Image(bitmap.asImageBitmap(), contentDescription = "支付二维码", modifier = Modifier.size(180.dp))
    }
}

/** "2026-01-02T03:04:05Z" as "2026-01-02 03:04:05"; null or blank as "-". */
fun formatDate(value: String?): String =
    if (value.isNullOrBlank()) "-" else value.replace("T", " ").removeSuffix("Z").substringBefore(".")

/** A platform status word as its Chinese label; an unknown word is shown as it is. */
fun String.statusLabel(): String = when (this) {
    "pending" -> "待支付"
    "paid", "success" -> "已支付"
    "expired" -> "已过期"
    "failed" -> "失败"
    "online" -> "在线"
    "offline" -> "离线"
    "open" -> "待处理"
    "resolved" -> "已处理"
    else -> this
}

/** One row of choice buttons; the chosen key is highlighted, and choosing calls onSelect. */
@Composable
fun ChoiceRow(options: List<Pair<String, String>>, selected: MutableState<String>, onSelect: () -> Unit = {}) {
    // The row scrolls sideways, so long option lists run past the screen edge instead of wrapping.
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), modifier = Modifier.horizontalScroll(rememberScrollState())) {
        // The highlight reads selected.value, so the row recomposes whenever any holder of the
        // state changes it.
        options.forEach { (key, label) ->
            Button(
                onClick = { selected.value = key; onSelect() },
                shape = RoundedCornerShape(10.dp),
                contentPadding = PaddingValues(horizontal = 10.dp, vertical = 4.dp),
                colors = ButtonDefaults.buttonColors(containerColor = if (selected.value == key) CpBlueDark else CpPanelSoft, contentColor = Color.White),
            ) { Text(label, fontSize = 11.sp) }
        }
    }
}

/** A failed load's message with a retry button. */
@Composable
fun ErrorRetry(message: String, onRetry: () -> Unit, label: @Composable RowScope.() -> Unit = { Text("重试") }) {
    Column(modifier = Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(message, color = CpRed, fontSize = 12.sp)
        // label lets a caller replace the default "重试" text with its own row content.
        Button(onClick = onRetry, colors = ButtonDefaults.buttonColors(containerColor = CpRedDark, contentColor = Color.White), content = label)
    }
}

/** A muted label with its value on the right, one line. */
@Composable
fun InfoLine(label: String, value: String) {
    Row(modifier = Modifier.fillMaxWidth()) {
        Text(label, color = CpMuted, fontSize = 12.sp)
        // The weighted spacer right-aligns the value however short the label is.
        Spacer(Modifier.weight(1f))
        Text(value, color = CpText, fontSize = 12.sp)
    }
}
