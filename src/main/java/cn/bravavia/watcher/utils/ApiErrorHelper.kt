package cn.bravavia.watcher.utils

import com.google.gson.JsonParser
import retrofit2.Response

/** Turns a refused response into the text shown to the user. */
object ApiErrorHelper {
    /** The server's JSON "message", else "fallback (HTTP n)". */
    fun formatApiError(response: Response<*>, fallback: String): String {
        // A non-JSON body, a missing or non-string "message", or no body at all throws and falls
        // back.
        val message = runCatching {
            JsonParser.parseString(response.errorBody()?.string().orEmpty()).asJsonObject.get("message").asString
        }.getOrNull()
        // For example, fallback "云端拒绝" with status 401 gives "云端拒绝 (HTTP 401)".
        return if (message.isNullOrBlank()) "$fallback (HTTP ${response.code()})" else message
    }
}
