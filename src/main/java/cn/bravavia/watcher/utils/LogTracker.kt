package cn.bravavia.watcher.utils

import android.util.Log
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.Snapshot
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The console log: time-stamped lines the listener console shows, also written to android.util.Log. */
object LogTracker {
    val logs = mutableStateListOf<String>()

    /** Callable from any thread: the line is added in its own snapshot, applied at once, so the console sees it. */
    @Synchronized
    fun log(text: String) {
        Log.i("Watcher", text)
        Snapshot.withMutableSnapshot { logs.add("[${SimpleDateFormat("HH:mm:ss", Locale.US).format(Date())}] $text") }
    }
}
