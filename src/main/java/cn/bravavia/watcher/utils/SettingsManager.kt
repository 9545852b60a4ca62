package cn.bravavia.watcher.utils

import android.content.Context

/** The pairing saved on this phone: platform address, binding code(s), device secret and bound flag. */
class SettingsManager(context: Context) {
    private val prefs = context.getSharedPreferences("watcher_settings", Context.MODE_PRIVATE)

    /**
     * An unset value reads as "", never null.
     */
    var serverUrl: String
        get() = prefs.getString("server_url", "").orEmpty()
        set(value) = prefs.edit().putString("server_url", value.trim()).apply()

    var deviceCode: String
        get() = prefs.getString("device_code", "").orEmpty()
        set(value) = prefs.edit().putString("device_code", value.trim()).apply()

    var deviceSecret: String
        get() = prefs.getString("device_secret", "").orEmpty()
        set(value) = prefs.edit().putString("device_secret", value).apply()

    /**
     * The bound flag is stored apart from the secret; clearBinding resets both.
     */
    val isBound: Boolean get() = prefs.getBoolean("is_bound", false)

    fun setBound(bound: Boolean) = prefs.edit().putBoolean("is_bound", bound).apply()

    /** Forgets the secret and the bound flag; the address and code stay for the next pairing. */
    fun clearBinding() = prefs.edit().remove("device_secret").putBoolean("is_bound", false).apply()
}
