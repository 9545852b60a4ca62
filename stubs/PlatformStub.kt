// Stand-in for the payment platform that Watcher pairs with: the real server can't be had here.
// A small working replacement on the JDK's HTTP server, bound to 127.0.0.1, serving exactly the
// endpoints ApiService calls, with real in-memory state loaded from a JSON seed (stubs/seed.json).
// Billing is a stand-in that answers unpaid: only a test's own call (markRechargePaid, addBalance) pays.
package cn.bravavia.watcher.stubs

import cn.bravavia.watcher.api.MobileBillingRecord
import cn.bravavia.watcher.api.MobileException
import cn.bravavia.watcher.api.MobileOrder
import cn.bravavia.watcher.api.MobilePaymentCode
import cn.bravavia.watcher.api.MobilePlan
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class PlatformStub(seedPath: String = "stubs/seed.json") {
    data class SeedDevice(val code: String, val name: String)
    data class Seed(
        val bindingCodes: List<SeedDevice>, val plans: List<MobilePlan>, val planName: String, val balance: Double,
        val orders: List<MobileOrder>, val billingRecords: List<MobileBillingRecord>, val exceptions: List<MobileException>,
    )
    data class Recharge(val id: String, val amount: Double, val payType: String, var status: String, val createdAt: String)
    private class Refused(val status: Int, message: String) : Exception(message)

    private val gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
    private val seed = gson.fromJson(File(seedPath).readText(), Seed::class.java)
    private val secrets = mutableMapOf<String, String>()      // binding code -> device secret
    private val orders = seed.orders.toMutableList()
    private val billing = seed.billingRecords.toMutableList()
    private val exceptions = seed.exceptions.toMutableList()
    private val codes = mutableListOf<MobilePaymentCode>()
    private val uploads = mutableMapOf<String, ByteArray>()
    private val recharges = mutableListOf<Recharge>()
    private val seenPayments = mutableSetOf<String>()
    private var balance = seed.balance
    private var planName = seed.planName
    private var nextId = 1
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val baseUrl get() = "http://127.0.0.1:${server.address.port}/"

    fun start(): PlatformStub = apply { server.createContext("/") { handle(it) }; server.start() }
    fun stop() = server.stop(0)

    /** A test's own call: the recharge is paid and its amount reaches the balance. */
    @Synchronized
    fun markRechargePaid(id: String) {
        val recharge = recharges.first { it.id == id }
        recharge.status = "success"
        addBalance(recharge.amount, "recharge", "充值单 $id 到账")
    }

    /** A test's own call: credits the balance. */
    @Synchronized
    fun addBalance(amount: Double, type: String = "recharge", description: String = "余额调整") {
        balance += amount
        billing.add(0, MobileBillingRecord("b${nextId++}", type, amount, balance, description, now()))
    }

    @Synchronized
    fun orderStatus(id: String) = orders.first { it.id == id }.status

    @Synchronized
    fun pendingRechargeIds() = recharges.filter { it.status == "pending" }.map { it.id }

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        val (status, body) = try {
            200 to route(exchange)
        } catch (e: Refused) {
            e.status to mapOf("message" to e.message)
        }
        val bytes = if (body is ByteArray) body else gson.toJson(body ?: emptyMap<String, String>()).toByteArray()
        exchange.responseHeaders.add("Content-Type", if (body is ByteArray) "image/png" else "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(exchange: HttpExchange): Any? {
        val path = exchange.requestURI.path
        val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val json = { gson.fromJson(exchange.requestBody.readBytes().decodeToString(), JsonObject::class.java) }
        val page = query["page"]?.toIntOrNull() ?: 1
        if (path.startsWith("/uploads/")) return uploads[path.removePrefix("/uploads/")] ?: throw Refused(404, "图片不存在")
        if (path == "/api/mobile/register") return register(json())
        val code = authenticate(exchange)
        val id = path.split("/").getOrNull(4)
        return when {
            path == "/api/mobile/console" -> console()
            path == "/api/mobile/unbind" -> secrets[code].let { s -> secrets.entries.removeIf { it.value == s } }.let { mapOf("message" to "已解绑") }
            path == "/api/mobile/device/reset-secret" -> newSecret().let { s -> val old = secrets[code]; secrets.replaceAll { _, v -> if (v == old) s else v }; mapOf("device_secret" to s) }
            path == "/api/mobile/payment-codes/upload" -> upload(json())
            path == "/api/mobile/payment-codes" -> createCode(json())
            path.endsWith("/status") && path.startsWith("/api/mobile/payment-codes/") -> setCodeEnabled(id!!, json().get("enabled").asBoolean)
            path == "/api/mobile/recharges" -> createRecharge(json())
            path.startsWith("/api/mobile/recharges/") -> mapOf("status" to (recharges.firstOrNull { it.id == id } ?: throw Refused(404, "充值单不存在")).status)
            path == "/api/mobile/subscribe" -> subscribe(json().get("plan_id").asString)
            path == "/api/mobile/orders" -> paged("orders", page, orders.filter {
                matches(it.status, query["status"]) && matches(it.payType, query["pay_type"]) &&
                    (query["keyword"].isNullOrBlank() || it.id.contains(query["keyword"]!!) || it.subject.contains(query["keyword"]!!))
            }.sortedByDescending { it.createdAt })
            path.startsWith("/api/mobile/orders/") -> orders.firstOrNull { it.id == id } ?: throw Refused(404, "订单不存在")
            path == "/api/mobile/billing" -> paged("billing_records", page, billing.filter { matches(it.type, query["type"]) })
            path == "/api/mobile/exceptions" -> paged("exceptions", page, exceptions.filter { matches(it.status, query["status"]) && matches(it.type, query["type"]) })
            path == "/api/mobile/payments" -> payment(json(), code)
            else -> throw Refused(404, "接口不存在")
        }
    }

    private fun matches(value: String, filter: String?) = filter.isNullOrBlank() || value == filter

    private fun paged(name: String, page: Int, all: List<Any>) =
        mapOf(name to all.drop((page - 1) * 20).take(20), "total" to all.size, "page" to page, "has_more" to (page * 20 < all.size))

    private fun register(body: JsonObject): Any {
        val wanted = body.getAsJsonArray("device_codes").map { it.asString }
        wanted.firstOrNull { c -> seed.bindingCodes.none { it.code == c } }?.let { throw Refused(404, "绑定码不存在：$it") }
        val secret = newSecret()
        wanted.forEach { secrets[it] = secret }
        return mapOf("device_secret" to secret, "message" to "绑定成功")
    }

    /** The signed headers' first code must be bound, and the HMAC of "code:timestamp" must match. */
    private fun authenticate(exchange: HttpExchange): String {
        val header = exchange.requestHeaders.getFirst("X-Device-Code").orEmpty()
        val code = header.substringBefore(",").trim()
        val secret = secrets[code] ?: throw Refused(401, "设备未绑定或密钥已失效")
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret.toByteArray(), "HmacSHA256")) }
        val expected = mac.doFinal("$header:${exchange.requestHeaders.getFirst("X-Timestamp")}".toByteArray()).joinToString("") { "%02x".format(it) }
        if (expected != exchange.requestHeaders.getFirst("X-Sign")) throw Refused(401, "签名校验失败")
        return code
    }

    private fun console(): Any {
        val today = now().take(10)
        val paidToday = orders.filter { it.paidAt?.startsWith(today) == true }
        return mapOf(
            "summary" to mapOf(
                "device_count" to seed.bindingCodes.size, "payment_code_count" to codes.size, "balance" to balance, "plan_name" to planName,
                "today_orders" to paidToday.size, "today_amount" to paidToday.sumOf { it.amount },
                "pending_exceptions" to exceptions.count { it.status == "open" },
            ),
            "devices" to seed.bindingCodes.map { mapOf("code" to it.code, "name" to it.name, "status" to if (it.code in secrets) "online" else "offline", "last_seen_at" to if (it.code in secrets) now() else null) },
            "payment_codes" to codes,
            "plans" to seed.plans,
            "recharge_orders" to recharges.reversed().map { mapOf("recharge_id" to it.id, "amount" to it.amount, "status" to it.status, "payment_url" to "${baseUrl}pay/${it.id}", "created_at" to it.createdAt) },
        )
    }

    private fun upload(body: JsonObject): Any {
        val bytes = Base64.getDecoder().decode(body.get("base64").asString)
        if (bytes.isEmpty()) throw Refused(400, "图片内容为空")
        val name = "code${nextId++}.png"
        uploads[name] = bytes
        return mapOf("url" to "${baseUrl}uploads/$name")
    }

    private fun createCode(body: JsonObject): Any {
        val mode = body.get("mode").asString
        val amount = body.get("amount").asDouble
        if (body.get("image_url")?.asString.isNullOrBlank()) throw Refused(400, "缺少收款码图片")
        if (mode == "fixed" && amount <= 0) throw Refused(400, "固定金额必须大于 0")
        codes.add(MobilePaymentCode("pc${nextId++}", body.get("pay_type").asString, mode, amount, body.get("device_code")?.asString, true, body.get("image_url").asString))
        return mapOf("message" to "创建成功")
    }

    private fun setCodeEnabled(id: String, enabled: Boolean): Any {
        val index = codes.indexOfFirst { it.id == id }.takeIf { it >= 0 } ?: throw Refused(404, "收款码不存在")
        codes[index] = codes[index].copy(enabled = enabled)
        return mapOf("message" to "已更新")
    }

    private fun createRecharge(body: JsonObject): Any {
        val amount = body.get("amount").asDouble
        if (amount <= 0) throw Refused(400, "充值金额无效")
        val recharge = Recharge("rc${nextId++}", amount, body.get("pay_type").asString, "pending", now())
        recharges.add(recharge)
        return mapOf("data" to mapOf(
            "recharge_id" to recharge.id, "real_amount" to amount, "expired_at" to Instant.now().plus(15, ChronoUnit.MINUTES).truncatedTo(ChronoUnit.SECONDS).toString(),
            "payment_code" to mapOf("image_url" to QR_PNG, "direct_pay_url" to null),
            "payment_url" to "${baseUrl}pay/${recharge.id}", "requires_manual_confirm" to false,
        ))
    }

    private fun subscribe(planId: String): Any {
        val plan = seed.plans.firstOrNull { it.id == planId } ?: throw Refused(404, "套餐不存在")
        if (balance < plan.price) throw Refused(402, "余额不足，请先充值")
        balance -= plan.price
        planName = plan.name
        billing.add(0, MobileBillingRecord("b${nextId++}", "subscribe", -plan.price, balance, "开通${plan.name}", now()))
        return mapOf("message" to "已开通")
    }

    /** The oldest pending order of the same amount and pay type is paid; else an exception is written. */
    private fun payment(body: JsonObject, code: String): Any {
        if (!seenPayments.add(body.get("id").asString)) return mapOf("message" to "重复上传已忽略")
        val amount = body.get("amount").asDouble
        val payType = body.get("pay_type").asString
        val index = orders.withIndex().filter { (_, o) -> o.status == "pending" && o.payType == payType && Math.round(o.amount * 100) == Math.round(amount * 100) }
            .minByOrNull { it.value.createdAt.orEmpty() }?.index
        if (index != null) {
            orders[index] = orders[index].copy(status = "paid", paidAt = now(), deviceCode = code)
            return mapOf("message" to "已匹配订单 ${orders[index].id}")
        }
        exceptions.add(0, MobileException("e${nextId++}", "unmatched", "open", amount, payType, "未找到金额 ¥$amount 的待支付订单", now()))
        return mapOf("message" to "未匹配订单，已记入异常")
    }

    private fun newSecret() = ByteArray(16).also { SecureRandom().nextBytes(it) }.joinToString("") { "%02x".format(it) }
    private fun now() = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()

    companion object {
        /** A plain solid blue 8x8 PNG, the recharge QR placeholder. */
        const val QR_PNG = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGNQTX6NFTEMLQkADGRcwcht3uAAAAAASUVORK5CYII="
    }
}
