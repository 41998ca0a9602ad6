// Stand-in for the organisation's site API (WordPress REST + admin-ajax), not the real site.
// Runs in-process on the JDK's HttpServer for the app's tests and the launcher; every reply is
// computed from the request and the in-memory state seeded from stubs/server/seed.json.
package com.lanviza.lpo.stub

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.concurrent.Executors
import kotlin.math.abs

/**
 * Answers the site's REST and admin-ajax routes from one in-memory StubState, built from the seed
 * file when the server is constructed, with every request handled under one lock. Unlike the real
 * site, nothing is stored on disk, no e-mail or bank request is ever made, and VK sign-in tokens
 * are never checked with VK.
 */
class LpoStubServer private constructor(seedFile: File, port: Int) {
    /** The whole site state; tests may read it, but should change it through the functions below. */
    val state = StubState(JsonParser.parseString(seedFile.readText(Charsets.UTF_8)).asJsonObject)
    private val executor = Executors.newCachedThreadPool { r -> Thread(r, "lpo-stub-http").apply { isDaemon = true } }
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0).apply {
        createContext("/") { serve(it) }
        executor = this@LpoStubServer.executor
    }
    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private val commentDate = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm")

    val port: Int get() = server.address.port
    /** The site origin, e.g. http://127.0.0.1:41234 (no trailing slash). */
    val origin: String get() = "http://127.0.0.1:$port"
    /** The REST root the app takes as lpo.api.base_url. */
    val baseUrl: String get() = "$origin/wp-json/"

    companion object {
        const val SEED_PATH = "stubs/server/seed.json"

        /**
         * Starts a fresh stand-in on [port] (0: a free one, else e.g. the port of a stopped stand-in, to
         * bring the site back); the seed path is relative to the working directory.
         */
        @JvmStatic
        @JvmOverloads
        fun start(seedPath: String = System.getProperty("lpo.stub.seed") ?: SEED_PATH, port: Int = 0): LpoStubServer =
            LpoStubServer(File(seedPath), port).also { it.server.start() }
    }

    /**
     * Stopping discards all state. A later start, even on the same port, reads the seed again, so
     * any users, tokens, applications, uploads and orders created since then are gone, whereas the
     * real site keeps them.
     */
    fun stop() {
        server.stop(0)
        executor.shutdownNow()
    }

    // --- the parts of the site the app does not reach: e-mail links, moderators, the barman ---
    private inline fun <T> sync(block: () -> T): T = synchronized(state) { block() }

    /** The activation link from the registration e-mail. */
    fun activateUser(login: String) = sync { state.user(login).active = true }

    /** A moderator approves the user's newest unapproved (convent) application; false if none. */
    fun approveApplication(login: String): Boolean = sync {
        val u = state.user(login)
        val a = state.apps.filter { it.userId == u.id && !it.approved }.maxByOrNull { it.id } ?: return@sync false
        a.approved = true
        true
    }

    /** The barman: "new", "ready", "completed" (starts the cooldown) or "cancelled". */
    fun setOrderStatus(orderId: Int, status: String) = sync {
        require(status in setOf("new", "ready", "completed", "cancelled")) { "unknown status $status" }
        val o = state.orders.firstOrNull { it.id == orderId } ?: throw IllegalArgumentException("no order $orderId")
        o.status = status
        o.cooldownEnd = if (status == "completed") nowSec() + state.barCooldown else null
    }

    fun lastOrderId(login: String): Int? = sync { state.user(login).let { u -> state.orders.filter { it.userId == u.id }.maxOfOrNull { it.id } } }

    fun setVersion(latestCode: Int, deprecatedCode: Int) = sync {
        state.version.addProperty("latest_version_code", latestCode)
        state.version.addProperty("deprecated_code", deprecatedCode)
    }

    // --- HTTP plumbing ---
    private fun serve(ex: HttpExchange) {
        val resp = try {
            val req = Req(ex.requestMethod.uppercase(), ex.requestURI.normalize().path, parseQuery(ex.requestURI.rawQuery), ex.requestHeaders, ex.requestBody.readBytes())
            sync { route(req) }
        } catch (h: Halt) {
            h.resp
        } catch (e: Exception) {
            json(500, err("stub_error", e.toString(), 500))
        }
        ex.responseHeaders.add("Content-Type", resp.type)
        ex.sendResponseHeaders(resp.status, if (resp.bytes.isEmpty()) -1 else resp.bytes.size.toLong())
        ex.responseBody.use { it.write(resp.bytes) }
    }

    private fun route(r: Req): Resp = when {
        r.path.startsWith("/wp-json/") -> api(r, r.path.removePrefix("/wp-json/").trimEnd('/'))
        r.path == "/wp-admin/admin-ajax.php" -> ajax(r)
        r.path.startsWith("/uploads/") && r.method == "GET" ->
            state.uploads[r.path]?.let { Resp(200, it.first, it.second) } ?: Resp(200, "image/png", solidPng(r.path))
        r.path.startsWith("/pay/") && r.method == "GET" -> payPage(r.path.removePrefix("/pay/").trimEnd('/'))
        else -> noRoute()
    }

    private fun json(status: Int, body: Any?): Resp =
        Resp(status, "application/json; charset=UTF-8", gson.toJson(absolute(gson.toJsonTree(body))).toByteArray(Charsets.UTF_8))
    private fun ok(body: Any?) = json(200, body)
    private fun result(success: Boolean, message: String, status: Int = 200) = json(status, mapOf("success" to success, "message" to message))
    private fun err(code: String, message: String, status: Int, extra: Map<String, Any?> = emptyMap()) =
        mapOf("code" to code, "message" to message, "data" to mapOf("status" to status) + extra)
    private fun noRoute() = json(404, err("rest_no_route", "Подходящий маршрут для URL и метода запроса не найден.", 404))
    private fun html(status: Int, text: String) = Resp(status, "text/html; charset=UTF-8",
        "<!doctype html><html><head><meta charset=\"utf-8\"><title>ЛПО — оплата</title></head><body>$text</body></html>".toByteArray())

    /** Seed and state keep images as "/uploads/..." paths; replies carry them as absolute URLs of this server. */
    private fun absolute(e: JsonElement): JsonElement = when {
        e.isJsonObject -> JsonObject().also { o -> e.asJsonObject.entrySet().forEach { (k, v) -> o.add(k, absolute(v)) } }
        e.isJsonArray -> JsonArray().also { a -> e.asJsonArray.forEach { a.add(absolute(it)) } }
        e.isJsonPrimitive && e.asJsonPrimitive.isString && e.asString.startsWith("/uploads/") -> JsonPrimitive(origin + e.asString)
        else -> e
    }

    /**
     * No request to VK is made. Any token of the form vk-<digits>-<something> counts as valid, and
     * its digits become the VK id: "vk-12345-x" gives "12345", while "vk-abc-x", or any provider
     * other than "vk", gives null.
     */
    private fun vkIdOf(provider: String, token: String): String? =
        if (provider != "vk") null else Regex("vk-(\\d+)-.+").matchEntire(token.trim())?.groupValues?.get(1)

    // --- REST routes under /wp-json/ ---
    private fun api(r: Req, p: String): Resp {
        // An unknown or malformed Bearer token only leaves me null, so public routes still answer
        // and need() gives 401. With the JWT Authentication plugin, a bad token instead makes the
        // REST request fail with a 403 jwt_auth error.
        val me = state.byToken(r.bearer)
        fun need(): User = me ?: throw Halt(json(401, mapOf("success" to false) + err("rest_forbidden", "Требуется авторизация.", 401)))
        fun body(): JsonObject = r.json() ?: throw Halt(json(400, mapOf("success" to false) + err("rest_invalid_json", "Некорректное тело запроса.", 400)))
        fun on(method: String, pattern: String): List<String>? =
            if (r.method == method) Regex(pattern).matchEntire(p)?.groupValues?.drop(1) else null
        val v1 = "lpo-api/v1/"

        // --- sign-in and registration ---
        on("POST", "jwt-auth/v1/token")?.let {
            val b = body()
            val u = state.byLoginOrEmail(b.str("username"))
            // An unknown login and a wrong password give the same code here. The JWT plugin passes
            // on WordPress's own error code, so there an unknown login comes back as "[jwt_auth]
            // invalid_username" (or invalid_email for an address).
            if (u == null || u.password != b.str("password"))
                return json(403, err("[jwt_auth] incorrect_password", "Неверный логин или пароль.", 403))
            if (!u.active) return json(403, err("[jwt_auth] account_not_activated", "Аккаунт не активирован. Перейдите по ссылке из письма.", 403))
            return ok(state.loginReply(u))
        }
        on("POST", v1 + "auth/register")?.let {
            val b = body()
            val login = b.str("username").trim(); val email = b.str("email").trim(); val pass = b.str("password")
            val first = b.str("first_name").trim(); val last = b.str("last_name").trim()
            val provider = b.strOrNull("social_provider")?.ifBlank { null }; val socialId = b.strOrNull("social_id")?.trim()
            val problem = when {
                listOf(login, email, pass, first, last).any { it.isBlank() } -> "Заполните все поля."
                !Regex("[A-Za-z0-9_.-]+").matches(login) -> "Логин может содержать только латинские буквы, цифры и символы _ . -"
                !Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email) -> "Некорректный e-mail."
                pass.length < 6 -> "Пароль должен быть не короче 6 символов."
                state.users.any { it.login.equals(login, true) } -> "Этот логин уже занят."
                state.users.any { it.email.equals(email, true) } -> "Этот e-mail уже зарегистрирован."
                provider != null && (provider != "vk" || socialId.isNullOrBlank()) -> "Неподдерживаемый способ входа."
                provider != null && state.byVk(socialId!!) != null -> "Этот аккаунт VK уже привязан к другому пользователю."
                else -> null
            }
            if (problem != null) return result(false, problem, 400)
            val social = provider != null
            state.users += User(state.newUserId(), login, email, pass, first, last, "", "", "", null,
                if (social) socialId else null, active = social)
            // No e-mail is sent, even though the message says one was. An account registered
            // without VK stays inactive, and sign-in answers account_not_activated, until a test
            // calls activateUser.
            return ok(mapOf("success" to true, "requires_activation" to !social, "message" to
                if (social) "Регистрация завершена." else "Почти готово! Мы отправили письмо на $email — перейдите по ссылке из него, чтобы подтвердить e-mail и активировать аккаунт."))
        }
        on("POST", v1 + "reset-password")?.let {
            val u = state.byLoginOrEmail(body().str("login"))
                ?: return result(false, "Пользователь с таким логином или e-mail не найден.")
            // Nothing is mailed. The reply only reports the address masked as its first character,
            // three asterisks and the part from the @ sign on.
            return result(true, "Ссылка для сброса пароля отправлена на почту ${u.email.first()}***@${u.email.substringAfter('@')}.")
        }
        on("POST", v1 + "auth/social")?.let {
            val b = body()
            val vkId = vkIdOf(b.str("provider"), b.str("access_token"))
                ?: return json(400, mapOf("success" to false) + err("social_invalid_token", "Не удалось проверить вход через VK.", 400))
            state.byVk(vkId)?.let { return ok(state.loginReply(it)) }
            // The VK profile offered for completing registration is read from the seed's
            // vk_accounts, not from VK. An id missing there gives empty names and an empty e-mail.
            val vk = state.vkProfile(vkId)
            return json(404, err("social_user_not_found", "Аккаунт VK ещё не связан с профилем на сайте. Завершите регистрацию.", 404, mapOf(
                "social_provider" to "vk", "social_id" to vkId,
                "first_name" to vk.str("first_name"), "last_name" to vk.str("last_name"), "email" to vk.str("email"))))
        }
        on("POST", v1 + "social/link")?.let {
            val u = need(); val b = body()
            val vkId = vkIdOf(b.str("provider"), b.str("access_token")) ?: return result(false, "Не удалось проверить вход через VK.")
            val other = state.byVk(vkId)
            if (other != null && other.id != u.id) return result(false, "Этот аккаунт VK уже привязан к другому пользователю.")
            u.vkId = vkId
            return result(true, "Аккаунт VK успешно привязан!")
        }
        on("POST", v1 + "social/unlink")?.let {
            val u = need()
            if (body().str("provider") != "vk") return result(false, "Неподдерживаемая соцсеть.")
            if (u.vkId == null) return result(false, "Аккаунт VK не привязан.")
            u.vkId = null
            return result(true, "Аккаунт VK отвязан.")
        }

        // --- profile ---
        on("GET", v1 + "profile")?.let { return ok(state.profileJson(need(), own = true)) }
        on("GET", v1 + "profile/(\\d+)")?.let { (id) ->
            val u = state.users.firstOrNull { it.id == id.toInt() } ?: return json(404, err("rest_user_invalid_id", "Пользователь не найден.", 404))
            return ok(state.profileJson(u, own = false))
        }
        on("POST", v1 + "profile/update")?.let {
            val u = need(); val b = body()
            val f = listOf("first_name", "last_name", "badge_name", "species", "social_link").map { b.str(it).trim() }
            if (f.any { it.isBlank() }) return result(false, "Заполните все поля: имя, фамилию, имя на бейдже, вид фурсоны и ссылку на VK/Telegram.")
            u.firstName = f[0]; u.lastName = f[1]; u.badgeName = f[2]; u.species = f[3]; u.socialLink = f[4]
            return result(true, "Профиль успешно обновлен.")
        }
        on("POST", v1 + "account/password")?.let {
            val u = need(); val b = body()
            if (b.str("current_password") != u.password) return result(false, "Неверный текущий пароль.", 403)
            val np = b.str("new_password")
            if (np.length < 6) return result(false, "Новый пароль должен быть не короче 6 символов.")
            u.password = np
            return result(true, "Пароль изменен.")
        }
        on("POST", v1 + "profile/avatar")?.let {
            val u = need()
            val part = r.parts().firstOrNull { it.name == "avatar" && it.bytes.isNotEmpty() }
                ?: return json(400, mapOf("success" to false, "message" to "Файл не получен.", "new_avatar_url" to null))
            val ext = part.filename?.substringAfterLast('.', "")?.lowercase()?.takeIf { it.matches(Regex("[a-z0-9]{1,5}")) } ?: "jpg"
            val path = "/uploads/avatars/u${u.id}-${System.currentTimeMillis()}.$ext"
            state.uploads[path] = (part.contentType ?: "image/jpeg") to part.bytes
            u.avatar = path
            return ok(mapOf("success" to true, "message" to "Аватар обновлен.", "new_avatar_url" to path))
        }
        on("DELETE", v1 + "account/delete")?.let {
            val u = need()
            if (body().str("password") != u.password) return result(false, "Неверный пароль.", 403)
            state.removeUser(u)
            return result(true, "Аккаунт удален.")
        }
        on("POST", v1 + "fcm-token")?.let {
            val u = need()
            val token = r.form()["token"].orEmpty().trim()
            u.fcmToken = token.ifEmpty { null }
            return result(true, if (token.isEmpty()) "Токен уведомлений удален." else "Токен уведомлений сохранен.")
        }

        // --- profile comments ---
        on("GET", v1 + "profile/(\\d+)/comments")?.let { (id) ->
            val owner = state.users.firstOrNull { it.id == id.toInt() } ?: return json(404, err("rest_user_invalid_id", "Пользователь не найден.", 404))
            return ok(mapOf(
                "is_owner" to (me?.id == owner.id), "comments_enabled" to owner.commentsEnabled, "current_user_id" to (me?.id ?: 0),
                "comments" to state.commentsOf(owner.id).map { c ->
                    val author = state.users.firstOrNull { it.id == c.authorId }
                    mapOf("id" to c.id, "parent_id" to c.parentId, "author_id" to c.authorId,
                        "display_name" to (author?.displayName ?: "Удаленный пользователь"), "avatar_url" to author?.avatarUrl,
                        "content" to c.content, "date" to c.time.atZone(MSK).format(commentDate),
                        "can_delete" to (me != null && (me.id == c.authorId || me.id == owner.id)))
                }))
        }
        on("POST", v1 + "profile/(\\d+)/comments/add")?.let { (id) ->
            val u = need(); val b = body()
            val owner = state.users.firstOrNull { it.id == id.toInt() } ?: return result(false, "Пользователь не найден.", 404)
            if (!owner.commentsEnabled) return result(false, "Пользователь ограничил возможность комментировать.", 403)
            val content = b.str("content")
            if (content.isBlank()) return result(false, "Комментарий не может быть пустым.", 400)
            if (content.length > 200) return result(false, "Комментарий не может быть длиннее 200 символов.", 400)
            val parent = b.int("parent_id")
            if (parent != 0 && state.comments.none { it.id == parent && it.profileId == owner.id })
                return result(false, "Комментарий, на который вы отвечаете, не найден.", 400)
            state.comments += Comment(state.newCommentId(), owner.id, parent, u.id, content.trim(), java.time.Instant.now())
            return result(true, "Комментарий добавлен.")
        }
        on("DELETE", v1 + "profile/comments/(\\d+)")?.let { (id) ->
            val u = need()
            val c = state.comments.firstOrNull { it.id == id.toInt() } ?: return result(false, "Комментарий не найден.", 404)
            if (u.id != c.authorId && u.id != c.profileId) return result(false, "Вы не можете удалить этот комментарий.", 403)
            state.deleteComment(c)
            return result(true, "Комментарий удален.")
        }
        on("POST", v1 + "profile/comments/toggle")?.let {
            val u = need()
            u.commentsEnabled = body().bool("enabled")
            return result(true, if (u.commentsEnabled) "Комментарии включены." else "Комментарии отключены.")
        }

        // --- events, applications, payments ---
        on("GET", v1 + "homepage-events")?.let {
            return ok(listOf("lpo", "spb", "rf").associateWith { region ->
                mapOf("title" to state.regions.str(region), "events" to state.events.filter { it.region == region }.map { state.eventItem(it, origin) })
            })
        }
        on("GET", v1 + "event/([^/]+)")?.let { (slug) ->
            val e = state.event(slug) ?: return json(404, err("rest_event_not_found", "Мероприятие не найдено.", 404))
            return ok(state.singleEvent(e, me))
        }
        on("POST", v1 + "event/apply")?.let { return applyForEvent(r, me) }
        on("POST", v1 + "payment/action")?.let { return payment(need(), body()) }

        // --- content straight from the seed ---
        on("GET", v1 + "version-check")?.let { return ok(state.version) }
        on("GET", v1 + "stories")?.let { return ok(state.stories) }
        on("GET", v1 + "staff")?.let { return ok(state.staff) }
        on("GET", v1 + "gallery")?.let { return ok(state.gallery) }
        on("GET", v1 + "schedule/current")?.let { return ok(state.scheduleJson()) }
        on("GET", v1 + "page/([^/]+)")?.let { (slug) ->
            val page = state.pages.getAsJsonObject(slug) ?: return json(404, err("rest_page_not_found", "Страница не найдена.", 404))
            return ok(page.deepCopy().apply { addProperty("slug", slug) })
        }
        return noRoute()
    }

    private fun applyForEvent(r: Req, me: User?): Resp {
        val u = me ?: return json(401, mapOf("success" to false) + err("rest_forbidden", "Войдите в аккаунт, чтобы подать заявку.", 401))
        val parts = r.parts()
        val ticketId = parts.firstOrNull { it.name == "ticket_id" }?.text?.trim()?.toIntOrNull()
        val (e, t) = ticketId?.let { state.ticket(it) } ?: return result(false, "Билет не найден.")
        val photos = parts.filter { (it.name == "fursuit_photos[]" || it.name == "fursuit_photos") && it.bytes.isNotEmpty() }
        val problem = when {
            u.incomplete -> "Заполните в профиле ссылку на VK/Telegram, вид фурсоны и имя на бейдже."
            e.deadlinePassed() -> "Прием заявок на это мероприятие завершен."
            state.appFor(u, e.slug) != null -> "Вы уже подали заявку на это мероприятие."
            t.sold >= t.qty -> "Билеты «${t.name}» закончились."
            t.isFursuit && photos.isEmpty() -> "Для билета «${t.name}» прикрепите 1–2 фото фурсьюта."
            t.isFursuit && photos.size > 2 -> "Можно прикрепить не больше двух фото."
            else -> null
        }
        if (problem != null) return result(false, problem)
        val id = state.newAppId()
        val stored = if (!t.isFursuit) emptyList() else photos.mapIndexed { i, ph ->
            "/uploads/fursuits/app$id-${i + 1}.jpg".also { state.uploads[it] = (ph.contentType ?: "image/jpeg") to ph.bytes }
        }
        val a = Application(id, u.id, e.slug, t.id, 0.0, approved = e.type != "convent", qr = null, photos = stored)
        state.apps += a
        t.sold++
        if (t.price <= 0) a.qr = state.newQr(a)
        return result(true, when {
            t.price <= 0 -> "Заявка принята! Ваш билет уже в профиле."
            e.type == "convent" -> "Заявка отправлена на модерацию. Мы сообщим о решении."
            else -> "Заявка принята! Оплатите билет в профиле."
        })
    }

    private fun payment(u: User, b: JsonObject): Resp {
        fun reply(success: Boolean, message: String, status: String? = null, url: String? = null) =
            ok(mapOf("success" to success, "confirmation_url" to url, "message" to message, "status" to status))
        val a = state.currentApp(u) ?: return reply(false, "У вас нет заявки на мероприятие.")
        val pending = a.pendingPaymentId
        return when (b.str("action")) {
            "init" -> {
                val (e, _) = state.ticket(a.ticketId)!!
                val rem = state.remaining(a)
                val sum = b.get("amount")?.takeUnless { it.isJsonNull }?.asDouble ?: rem
                val problem = when {
                    state.isPaid(a) -> "Билет уже оплачен."
                    e.type == "convent" && !a.approved -> "Заявка еще на модерации: оплата откроется после одобрения."
                    pending != null -> "Уже есть платеж в ожидании. Отмените его, чтобы оплатить другой суммой."
                    e.type != "convent" -> if (abs(sum - rem) > 0.001) "Сумма должна быть равна остатку: ${rem.toInt()} руб." else null
                    rem < 10.0 -> if (abs(sum - 10.0) > 0.001) "Минимальный платеж — 10 руб." else null
                    sum < 10.0 -> "Минимальная сумма платежа — 10 руб."
                    sum > rem + 0.001 -> "Сумма не может превышать ${rem.toInt()} руб."
                    rem - sum > 0.001 && rem - sum < 10.0 -> "Нельзя оставить долг меньше 10 руб."
                    else -> null
                }
                if (problem != null) return reply(false, problem)
                val id = UUID.randomUUID().toString()
                state.payments[id] = Payment(id, a.id, sum)
                a.pendingPaymentId = id
                // The confirmation URL points at this server's /pay/ page, which takes no money.
                // Nothing in these routes ever marks a payment as succeeded or raises an
                // application's paid amount, so "check" never reports success.
                reply(true, "Платеж создан. Перейдите на страницу оплаты.", "pending", "$origin/pay/$id")
            }
            "check" ->
                if (pending == null) reply(false, "Нет платежа в ожидании.", "none")
                else reply(false, "Оплата еще не поступила", "pending")
            "cancel" -> {
                if (pending == null) return reply(false, "Нет платежа в ожидании.")
                state.payments[pending]?.status = "canceled"
                a.pendingPaymentId = null
                reply(true, "Платеж отменен.", "canceled")
            }
            else -> json(400, mapOf("success" to false, "message" to "Неизвестное действие."))
        }
    }

    /**
     * Placeholder page for any known payment id: it only shows the id, amount and status, and has
     * no control that pays.
     */
    private fun payPage(id: String): Resp {
        val p = state.payments[id] ?: return html(404, "<h1>Платеж не найден</h1>")
        return html(200, "<h1>Страница оплаты стенда</h1><p>Это учебная замена платежной страницы (не настоящий банк): " +
            "деньги здесь не списываются.</p><p>Платеж <code>$id</code> на сумму ${p.amount} руб., статус: ${p.status}.</p>")
    }

    // --- admin-ajax: the bar ---
    private fun ajax(r: Req): Resp {
        val u = state.byToken(r.bearer)
        val form = if (r.method == "POST") r.form() else emptyMap()
        fun fail(message: String) = result(false, message)
        return when (r.query["action"] ?: form["action"]) {
            "lpo_bar_get_my_orders" -> ok(mapOf("success" to (u != null), "data" to u?.let { state.barData(it) }))
            "lpo_bar_place_order" -> {
                if (u == null) return fail("Войдите в аккаунт, чтобы сделать заказ.")
                val drink = form["drink"].orEmpty().trim()
                if (state.apps.none { it.userId == u.id && state.isPaid(it) }) return fail("Бар доступен только участникам с оплаченным билетом.")
                if (state.barAccess(u) == null) return fail("Бар сейчас закрыт.")
                if (drink !in state.barMenu) return fail("Такого напитка нет в меню.")
                val active = state.orders.filter { it.userId == u.id }.firstOrNull { state.isActive(it) }
                if (active != null) return fail(if (active.status == "completed")
                    "Следующий заказ можно сделать через ${((active.cooldownEnd!! - nowSec() + 59) / 60)} мин."
                    else "У вас уже есть активный заказ. Дождитесь его выдачи.")
                state.orders += BarOrder(state.newOrderId(), u.id, drink, "new", nowSec())
                result(true, "Заказ принят! Мы сообщим, когда напиток будет готов.")
            }
            else -> Resp(400, "text/html; charset=UTF-8", "0".toByteArray())
        }
    }
}
