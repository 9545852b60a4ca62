/*
 * Suspends while animating to the newest log entry; the empty check avoids scrolling to index -1.
 */
package cn.bravavia.watcher

import androidx.compose.foundation.lazy.LazyListState

import cn.bravavia.watcher.utils.LogTracker

internal suspend fun scrollToLatestLog(listState: LazyListState) {
    if (LogTracker.logs.isNotEmpty()) {
        listState.animateScrollToItem(LogTracker.logs.size - 1)
    }
}
