/*
 * Shows the shared action message, which the other console items set through their callbacks, as
 * small blue padded text inside a panel card. Because the value is read during composition, the
 * card redraws whenever that message changes.
 */
package cn.bravavia.watcher

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.bravavia.watcher.screens.components.PanelCard
import cn.bravavia.watcher.screens.components.CpBlue

/** Console list item that shows the current action message inside a panel card. */
internal class NativeConsolePanelItem(
    private val actionMessage: MutableState<String>,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
    ) {
        PanelCard {
            // An empty message still draws the card with its padding, only without visible text.
            Text(
                text = actionMessage.value,
                color = CpBlue,
                fontSize = 12.sp,
                modifier = Modifier.padding(14.dp),
            )
        }
    }
}
