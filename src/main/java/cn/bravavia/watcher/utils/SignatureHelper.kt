package cn.bravavia.watcher.utils

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** Signs requests: HMAC-SHA256 of "deviceCode:timestamp" with the device secret, as lower-case hex. */
object SignatureHelper {
    fun calculateSignature(deviceCode: String, timestampMillis: Long, secret: String): String {
        val mac = Mac.getInstance("HmacSHA256")
        // Key and message are UTF-8 bytes. For example, code "dev_demo01" at 1000 ms signs
        // "dev_demo01:1000".
        mac.init(SecretKeySpec(secret.toByteArray(), "HmacSHA256"))
        // Each of the 32 bytes becomes two hex digits, giving 64 characters, with negative bytes
        // written as 80 to ff.
        return mac.doFinal("$deviceCode:$timestampMillis".toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
