// Stand-in for the app's API server (the address AppHolder.serverUrl names; network/RetrofitServiceDescribe
// and wxpay/APi are its calls). The real server cannot be had here, so this small HTTP server on 127.0.0.1
// does the work behind each call in memory: SMS codes (the code goes to this server's log instead of a
// phone), one-tap tokens for the phone's own number (the carrier's part), users found or created by sign-in method, tokens, backups stored and handed back as files,
// user info and updates, log off, bind/unbind, moods per date with the server's label table, notices,
// daily tasks and their rewards, pay orders (the order only; paying is the payment stand-in's part and never happens).
// Tests and the start runner start it in-process: ApiStubServer().start(), then point the setting at baseUrl.
package stubserver

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlin.random.Random

class ApiStubServer {
    private class User(val id: Long, var nickname: String, var photo: String, var push: String) {
        var score = 0
        var sex = 0
        var birthday = ""
        val isVip = false // nothing but a paid order would set it, and no order is ever paid
        val methods = mutableMapOf<String, String>() // "qq" | "wechat" | "mobile" -> uid / phone / token
    }
    private class Code(val mobile: String, val code: String, val type: String)

    private val gson = Gson()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val users = mutableMapOf<Long, User>()
    private val tokens = mutableMapOf<String, Long>()
    private val codes = mutableMapOf<String, Code>()
    private val quickTokens = mutableMapOf<String, String>() // one-tap token -> the number it was issued for
    private val backups = mutableMapOf<Long, String>() // user -> file name
    private val files = mutableMapOf<String, String>()
    private val moods = mutableMapOf<Long, MutableMap<String, JsonObject>>()
    private val rewards = mutableMapOf<Long, MutableSet<String>>()
    private val notices = mutableListOf<JsonObject>()
    private val labels = listOf(1 to "开心" to "#FFB300", 2 to "平静" to "#4CAF50", 3 to "难过" to "#5A87E2",
        4 to "生气" to "#F44336", 5 to "疲惫" to "#9E9E9E").map { (idTitle, color) ->
        obj("id" to idTitle.first, "title" to idTitle.second, "color" to color)
    }
    private var nextId = 10001L

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/"

    /** The last SMS code issued (what the phone would have received). */
    @Volatile var lastSmsCode: String? = null
        private set

    fun start(): ApiStubServer {
        server.createContext("/") { ex -> synchronized(this) { handle(ex) } }
        server.start()
        println("[api stub] listening on $baseUrl")
        return this
    }

    fun stop() = server.stop(0)

    /** Posts a notice, as the operator would. */
    @Synchronized fun addNotice(title: String, content: String) {
        notices += obj("id" to notices.size + 1, "title" to title, "content" to content)
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.trimStart('/')
        val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val req = runCatching { JsonParser.parseString(text).asJsonObject }.getOrElse { JsonObject() }
        val token = ex.requestHeaders.getFirst("token") ?: req.str("token")
        val user = tokens[token]?.let { users[it] }
        val out: String? = when {
            path.startsWith("files/") -> files[path.removePrefix("files/")]
            path == "api/verify" -> verify(req)
            path == "api/login" -> login(req)
            path == "api/quick/token" -> quickToken(req)
            path == "api/mood/labels" -> ok(obj("labels" to labels))
            path == "api/notices" -> ok(obj("notices" to notices))
            user == null -> fail(401, "登录已失效，请重新登录")
            else -> userCall(path, req, user)
        }
        val bytes = (out ?: "").toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(if (out == null) 404 else 200, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun userCall(path: String, req: JsonObject, user: User): String? = when (path) {
        "api/user/info" -> ok(obj("info" to info(user)))
        "api/user/update" -> {
            req.str("nickname")?.let { user.nickname = it }
            req.str("photo")?.let { user.photo = it }
            req.str("push")?.let { user.push = it }
            req.str("birthday")?.let { user.birthday = it }
            req.get("sex")?.takeIf { !it.isJsonNull }?.let { user.sex = it.asInt }
            ok(obj("info" to info(user)))
        }
        "api/user/logoff" -> {
            users.remove(user.id); tokens.values.removeAll { it == user.id }
            backups.remove(user.id)?.let { files.remove(it) }; moods.remove(user.id); rewards.remove(user.id)
            ok(JsonObject())
        }
        "api/user/bind" -> bind(req, user)
        "api/user/unbind" -> {
            val type = req.str("type") ?: ""
            when {
                type !in user.methods -> fail(400, "未绑定该登录方式")
                user.methods.size == 1 -> fail(400, "这是唯一的登录方式，无法解除绑定")
                else -> { user.methods.remove(type); ok(obj("loginMethods" to methods(user))) }
            }
        }
        "api/backup/push" -> {
            val name = "backup-${user.id}-${UUID.randomUUID()}.json"
            backups.put(user.id, name)?.let { files.remove(it) }
            files[name] = req.toString()
            ok(obj("time" to (req.get("time")?.asLong ?: System.currentTimeMillis())))
        }
        "api/backup/pull" -> ok(obj("fileBeans" to listOfNotNull(backups[user.id]).map { obj("file" to "${baseUrl}files/$it") }))
        "api/mood/save" -> {
            val id = req.get("label")?.asInt ?: 0
            val label = labels.firstOrNull { it["id"].asInt == id }
            if (id != 0 && label == null) fail(400, "没有这个心情标签") else {
                val mood = obj("date" to req.str("date"), "label" to id, "title" to (label?.get("title")?.asString ?: ""),
                    "color" to (label?.get("color")?.asString ?: "#969699"), "content" to (req.str("content") ?: ""))
                moods.getOrPut(user.id) { sortedMapOf() }[req.str("date") ?: ""] = mood
                ok(obj("mood" to mood))
            }
        }
        "api/mood/date" -> ok(obj("mood" to moods[user.id]?.get(req.str("date"))))
        "api/mood/list" -> ok(obj("moods" to moods[user.id]?.values?.toList().orEmpty()))
        "api/mood/delete" -> {
            val date = req.str("date")
            if (moods[user.id]?.remove(date) == null) fail(400, "这天没有心情") else ok(obj("date" to date))
        }
        "api/task/list" -> ok(obj("target" to TARGET, "items" to TASKS.map { (type, name) -> obj("type" to type,
            "rewardTypeName" to name, "reward" to REWARD, "claimed" to ("$type@${today()}" in rewards[user.id].orEmpty())) }))
        "api/reward" -> {
            val day = today()
            if (TASKS.none { it.first == req.str("type") }) fail(400, "没有这个任务")
            else if (!rewards.getOrPut(user.id) { mutableSetOf() }.add("${req.str("type")}@$day")) fail(400, "今天已领取过该奖励")
            else { user.score += REWARD; ok(obj("score" to user.score)) }
        }
        "api/test" -> gson.toJson("user ${user.id}")
        "api/pay/user" -> gson.toJson(obj("code" to 200, "message" to "",
            "data" to obj("userInfoVO" to obj("isVip" to if (user.isVip) "1" else "0"))))
        "api/pay/wx" -> {
            val nonce = UUID.randomUUID().toString().replace("-", "").take(16)
            val time = (System.currentTimeMillis() / 1000).toString()
            val prepay = "wx" + UUID.randomUUID().toString().replace("-", "")
            ok(obj("appId" to req.str("appid"), "partnerid" to "stub${user.id}", "prepayid" to prepay, "noncestr" to nonce,
                "timestamp" to time, "sign" to "${req.str("appid")}$prepay$nonce$time".hashCode().toUInt().toString(16)))
        }
        else -> null
    }

    private fun verify(req: JsonObject): String {
        val mobile = req.str("mobile") ?: ""
        if (!Regex("^1[3-9]\\d{9}$").matches(mobile)) return fail(400, "手机号码格式不正确")
        val code = "%06d".format(Random.nextInt(1_000_000))
        val token = UUID.randomUUID().toString()
        codes[token] = Code(mobile, code, req.str("type") ?: "login")
        lastSmsCode = code
        println("[api stub] SMS code for $mobile: $code")
        return ok(obj("token" to token))
    }

    /** One-tap sign-in: the carrier's token for the phone's own number (no code to type); used up at sign-in. */
    private fun quickToken(req: JsonObject): String {
        val mobile = req.str("mobile") ?: ""
        if (!Regex("^1[3-9]\\d{9}$").matches(mobile)) return fail(400, "手机号码格式不正确")
        return ok(obj("token" to UUID.randomUUID().toString().also { quickTokens[it] = mobile }))
    }

    /** Checks a code sent back with the verify token that named it; a checked code is used up. */
    private fun checkCode(token: String?, mobile: String?, code: String?, type: String): Boolean {
        val issued = codes[token] ?: return false
        if (issued.mobile != mobile || issued.code != code || issued.type != type) return false
        codes.remove(token)
        return true
    }

    private fun login(req: JsonObject): String {
        val type = req.str("type") ?: ""
        val (method, key) = when (type) {
            "sms" -> if (checkCode(req.str("id"), req.str("mobile"), req.str("code"), "login")) "mobile" to req.str("mobile")
                else return fail(400, "验证码错误")
            "mobile" -> "mobile" to (quickTokens.remove(req.str("id")) ?: return fail(400, "一键登录凭证无效"))
            "qq", "wechat" -> type to req.str("id")
            else -> return fail(400, "不支持的登录方式")
        }
        if (key.isNullOrEmpty()) return fail(400, "登录凭证为空")
        val user = users.values.firstOrNull { it.methods[method] == key } ?: User(nextId++,
            req.str("nickname").orEmpty().ifEmpty { "用户$nextId" }, req.str("photo").orEmpty(), req.str("push").orEmpty()
        ).also { it.methods[method] = key; users[it.id] = it }
        val token = UUID.randomUUID().toString()
        tokens[token] = user.id
        return ok(obj("token" to token, "info" to info(user)))
    }

    private fun bind(req: JsonObject, user: User): String {
        val type = req.str("type") ?: ""
        val (method, key) = if (type == "sms") {
            if (!checkCode(req.str("id"), req.str("mobile"), req.str("code"), "bind")) return fail(400, "验证码错误")
            "mobile" to req.str("mobile")
        } else type to req.str("id")
        if (method !in METHODS || key.isNullOrEmpty()) return fail(400, "不支持的绑定方式")
        if (users.values.any { it !== user && it.methods[method] == key }) return fail(409, "该账号已绑定其他用户")
        user.methods[method] = key
        return ok(obj("loginMethods" to methods(user)))
    }

    private fun methods(user: User) = METHODS.map { obj("type" to it, "isBound" to (it in user.methods)) }

    private fun info(user: User) = obj("id" to user.id, "nickname" to user.nickname, "photo" to user.photo,
        "isVip" to user.isVip, "push" to user.push, "score" to user.score, "loginMethods" to methods(user))

    private fun today() = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
    private fun ok(data: JsonElement) = gson.toJson(obj("code" to 200, "data" to data, "message" to ""))
    private fun fail(code: Int, message: String) = gson.toJson(obj("code" to code, "message" to message))
    private fun obj(vararg pairs: Pair<String, Any?>) = JsonObject().apply { pairs.forEach { (k, v) -> add(k, gson.toJsonTree(v)) } }
    private fun JsonObject.str(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.asString

    private companion object {
        val METHODS = listOf("qq", "wechat", "mobile")
        const val REWARD = 10
        const val TARGET = 3 // todos a daily task asks for
        val TASKS = listOf("add" to "添加待办", "finish" to "完成待办")
    }
}
