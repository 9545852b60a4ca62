/*
 * Index-based item slot that renders one ExceptionRowCard for each list element.
 */
package cn.bravavia.watcher.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import cn.bravavia.watcher.api.MobileException

/** 异常列表的条目内容：为每个元素渲染 ExceptionRowCard。 */
public class ExceptionsItemsItemContent(
    private val items: List<MobileException>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // Looks up the record by position, so index must lie within items.
        ExceptionRowCard(items[index])
    }
}
