package cn.bravavia.watcher.screens

import cn.bravavia.watcher.utils.SettingsManager
import cn.bravavia.watcher.utils.SignatureHelper

/** The three signed headers, in order: device code, timestamp (millis) and its signature. */
internal fun signedParts(settings: SettingsManager): Triple<String, String, String> {
    // One timestamp feeds both the header and the signature, so the server can rebuild the same
    // HMAC input from the headers.
    val timestamp = System.currentTimeMillis()
    return Triple(settings.deviceCode, timestamp.toString(), SignatureHelper.calculateSignature(settings.deviceCode, timestamp, settings.deviceSecret))
}
