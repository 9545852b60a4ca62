package cn.bravavia.watcher

import cn.bravavia.watcher.api.RegisterRequest
import cn.bravavia.watcher.api.RetrofitClient
import cn.bravavia.watcher.utils.ApiErrorHelper

/** Pairing with the platform at a typed address. */
object ApiClient {
    /** What pairing returns: the device secret and the platform's message. */
    data class RegisterResult(val deviceToken: String?, val message: String)

    /** Registers the comma-separated binding codes with this phone's android id; throws when none is given or the platform refuses. */
    suspend fun register(baseUrl: String, deviceCodes: String, androidId: String): RegisterResult {
        /**
         * Blank entries are dropped, so " a, ,b" gives [a, b], and an input of only commas counts
         * as no code at all.
         */
        val codes = deviceCodes.split(",").map { it.trim() }.filter { it.isNotEmpty() }
        if (codes.isEmpty()) throw IllegalArgumentException("请填写设备码")
        val response = RetrofitClient.getService(baseUrl).registerDevice(RegisterRequest(codes, androidId))
        val body = response.body()
        /**
         * A success status with an empty body is also a failure; the platform's error text is
         * formatted, with the fallback text used when it gives none.
         */
        if (!response.isSuccessful || body == null) throw IllegalStateException(ApiErrorHelper.formatApiError(response, "设备注册失败"))
        return RegisterResult(body.deviceSecret, body.message)
    }
}
