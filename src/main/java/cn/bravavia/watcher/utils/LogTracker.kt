package cn.bravavia.watcher.utils

import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.compose.runtime.mutableStateListOf
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The console log: time-stamped lines the listener console shows, also written to android.util.Log. */
object LogTracker {
    /**
     * A Compose snapshot list, so every add is posted to the main thread rather than made from the
     * caller's thread.
     */
    val logs = mutableStateListOf<String>()

    /** Callable from any thread; the line joins the list on the main thread, where the console lays it out. */
    fun log(text: String) {
        Log.i("Watcher", text)
        // The time is taken when log is called, not when the post runs. A new formatter each call
        // avoids sharing SimpleDateFormat across threads.
        val line = "[${SimpleDateFormat("HH:mm:ss", Locale.US).format(Date())}] $text"
        Handler(Looper.getMainLooper()).post { logs.add(line) }
    }
}
