package cn.bravavia.watcher.api

/** Pairing request: the binding codes and this phone's android id. */
data class RegisterRequest(val deviceCodes: List<String>, val androidId: String)

/** Pairing answer; deviceSecret is the key every signed call is made with. */
data class RegisterResponse(val deviceSecret: String?, val message: String)

/** Answer of the reset-secret call. */
data class DeviceSecretResponse(val deviceSecret: String)

/** What the mobile console shows for the bound device's account. */
data class MobileConsoleResponse(
    val summary: MobileConsoleSummary,
    val devices: List<MobileDevice>,
    val paymentCodes: List<MobilePaymentCode>,
    val plans: List<MobilePlan>,
    val rechargeOrders: List<MobileRechargeOrder>,
)

/**
 * Amounts are Double and are shown as they come, so a balance of 12.5 appears as ¥12.5.
 */
data class MobileConsoleSummary(
    val deviceCount: Int,
    val paymentCodeCount: Int,
    val balance: Double,
    val planName: String,
    val todayOrders: Int,
    val todayAmount: Double,
    val pendingExceptions: Int,
)

/**
 * lastSeenAt may be null and is passed to formatDate as is.
 */
data class MobileDevice(val code: String, val name: String, val status: String, val lastSeenAt: String?)

data class MobilePaymentCode(
    val id: String,
    val payType: String,
    val mode: String,
    val amount: Double,
    val deviceCode: String?,
    val enabled: Boolean,
    val imageUrl: String,
)

data class MobilePlan(val id: String, val name: String, val price: Double, val description: String)

/**
 * Gson leaves null fields out of the JSON unless serializeNulls is set, and it is not set on the
 * shared Gson.
 */
data class MobilePaymentCodeCreateRequest(
    val payType: String,
    val mode: String,
    val amount: Double,
    val imageUrl: String,
    val deviceCode: String?,
    val alipayUserId: String?,
    val qrPayload: String?,
    val directPayUrl: String?,
)

/**
 * base64 holds the image bytes, and contentType tells the platform how to read them.
 */
data class MobilePaymentCodeUploadRequest(val contentType: String, val base64: String)

data class MobilePaymentCodeUploadResponse(val url: String)

data class MobilePaymentCodeStatusRequest(val enabled: Boolean)

data class MobilePaymentCodeActionResponse(val message: String)

/**
 * payType uses the same keys as payment codes; the amount is in yuan, as shown with ¥ elsewhere.
 */
data class MobileRechargeRequest(val amount: Double, val payType: String)

data class MobileSubscribeRequest(val planId: String)

/** Where a recharge is paid: the QR image and the link that opens the pay app directly. */
data class MobileRechargePaymentCode(val imageUrl: String?, val directPayUrl: String?)

/**
 * These names are already snake_case. The underscore naming policy leaves them unchanged, so they
 * map to the same JSON keys as camelCase fields would.
 */
data class MobileRechargeData(
    val recharge_id: String,
    val real_amount: Double,
    val expired_at: String?,
    val payment_code: MobileRechargePaymentCode?,
    val payment_url: String?,
    val requires_manual_confirm: Boolean,
)

/**
 * data may be null, so a successful call can still carry no recharge.
 */
data class MobileRechargeResponse(val data: MobileRechargeData?)

data class MobileRechargeStatusResponse(val status: String)

/**
 * paymentUrl is non-null here, unlike payment_url in MobileRechargeData.
 */
data class MobileRechargeOrder(
    val rechargeId: String,
    val amount: Double,
    val status: String,
    val paymentUrl: String,
    val createdAt: String?,
)

data class MobileOrder(
    val id: String,
    val amount: Double,
    val payType: String,
    val status: String,
    val subject: String,
    val deviceCode: String?,
    val createdAt: String?,
    val paidAt: String?,
)

data class MobileBillingRecord(
    val id: String,
    val type: String,
    val amount: Double,
    val balanceAfter: Double,
    val description: String,
    val createdAt: String?,
)

data class MobileException(
    val id: String,
    val type: String,
    val status: String,
    val amount: Double,
    val payType: String,
    val message: String,
    val createdAt: String?,
)

/**
 * hasMore, not total, decides whether another page is requested.
 */
data class PaginatedOrdersResponse(val orders: List<MobileOrder>, val total: Int, val page: Int, val hasMore: Boolean)

data class PaginatedBillingRecordsResponse(val billingRecords: List<MobileBillingRecord>, val total: Int, val page: Int, val hasMore: Boolean)

data class PaginatedExceptionsResponse(val exceptions: List<MobileException>, val total: Int, val page: Int, val hasMore: Boolean)

/** A captured payment notification as it is uploaded for matching. */
data class PaymentUploadRequest(val id: String, val amount: Double, val payType: String, val title: String, val text: String, val postedAt: Long)
