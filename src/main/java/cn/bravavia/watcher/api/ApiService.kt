package cn.bravavia.watcher.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The platform's mobile API; every signed call takes (deviceCode, timestamp, sign) as its first three headers. */
interface ApiService {
    /**
     * The only call without signature headers, because no secret exists before pairing.
     */
    @POST("api/mobile/register")
    suspend fun registerDevice(@Body request: RegisterRequest): Response<RegisterResponse>

    /**
     * From here on, the three signature headers come first, in the order code, timestamp, sign.
     */
    @GET("api/mobile/console")
    suspend fun getMobileConsole(@Header(CODE) deviceCode: String, @Header(TIME) timestamp: String, @Header(SIGN) sign: String): Response<MobileConsoleResponse>

    @POST("api/mobile/unbind")
    suspend fun unbindMobileDevice(@Header(CODE) deviceCode: String, @Header(TIME) timestamp: String, @Header(SIGN) sign: String): Response<Unit>

    @POST("api/mobile/device/reset-secret")
    suspend fun resetMobileDeviceSecret(@Header(CODE) deviceCode: String, @Header(TIME) timestamp: String, @Header(SIGN) sign: String): Response<DeviceSecretResponse>

    @POST("api/mobile/payment-codes")
    suspend fun createMobilePaymentCode(@Header(CODE) deviceCode: String, @Header(TIME) timestamp: String, @Header(SIGN) sign: String, @Body request: MobilePaymentCodeCreateRequest): Response<MobilePaymentCodeActionResponse>

    @POST("api/mobile/payment-codes/upload")
    suspend fun uploadMobilePaymentCode(@Header(CODE) deviceCode: String, @Header(TIME) timestamp: String, @Header(SIGN) sign: String, @Body request: MobilePaymentCodeUploadRequest): Response<MobilePaymentCodeUploadResponse>

    /**
     * The code's id goes into the URL path, and the new enabled flag goes in the body.
     */
    @POST("api/mobile/payment-codes/{id}/status")
    suspend fun updateMobilePaymentCodeStatus(@Header(CODE) deviceCode: String, @Header(TIME) timestamp: String, @Header(SIGN) sign: String, @Path("id") id: String, @Body request: MobilePaymentCodeStatusRequest): Response<MobilePaymentCodeActionResponse>

    @POST("api/mobile/recharges")
    suspend fun createMobileRecharge(@Header(CODE) deviceCode: String, @Header(TIME) timestamp: String, @Header(SIGN) sign: String, @Body request: MobileRechargeRequest): Response<MobileRechargeResponse>

    @GET("api/mobile/recharges/{id}")
    suspend fun getMobileRecharge(@Header(CODE) deviceCode: String, @Header(TIME) timestamp: String, @Header(SIGN) sign: String, @Path("id") rechargeId: String): Response<MobileRechargeStatusResponse>

    @POST("api/mobile/subscribe")
    suspend fun subscribeMobilePlan(@Header(CODE) deviceCode: String, @Header(TIME) timestamp: String, @Header(SIGN) sign: String, @Body request: MobileSubscribeRequest): Response<Unit>

    /**
     * Retrofit drops only null query values, so an empty filter is sent as an empty parameter,
     * e.g. status=.
     */
    @GET("api/mobile/orders")
    suspend fun getMobileOrders(@Header(CODE) deviceCode: String, @Header(TIME) timestamp: String, @Header(SIGN) sign: String, @Query("page") page: Int, @Query("status") status: String, @Query("pay_type") payType: String, @Query("keyword") keyword: String): Response<PaginatedOrdersResponse>

    @GET("api/mobile/orders/{id}")
    suspend fun getMobileOrder(@Header(CODE) deviceCode: String, @Header(TIME) timestamp: String, @Header(SIGN) sign: String, @Path("id") id: String): Response<MobileOrder>

    @GET("api/mobile/billing")
    suspend fun getMobileBilling(@Header(CODE) deviceCode: String, @Header(TIME) timestamp: String, @Header(SIGN) sign: String, @Query("page") page: Int, @Query("type") type: String): Response<PaginatedBillingRecordsResponse>

    /**
     * Both the status and type filters are sent on every call, even when empty.
     */
    @GET("api/mobile/exceptions")
    suspend fun getMobileExceptions(@Header(CODE) deviceCode: String, @Header(TIME) timestamp: String, @Header(SIGN) sign: String, @Query("page") page: Int, @Query("status") status: String, @Query("type") type: String): Response<PaginatedExceptionsResponse>

    /**
     * Upload of a captured payment notification, signed like every call after pairing.
     */
    @POST("api/mobile/payments")
    suspend fun uploadPayment(@Header(CODE) deviceCode: String, @Header(TIME) timestamp: String, @Header(SIGN) sign: String, @Body request: PaymentUploadRequest): Response<Unit>

    /**
     * These header names are shared by every signed call; changing one breaks all of them
     * together.
     */
    companion object {
        const val CODE = "X-Device-Code"
        const val TIME = "X-Timestamp"
        const val SIGN = "X-Sign"
    }
}
