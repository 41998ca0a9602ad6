// Stand-in for the organisation's site API (WordPress REST + admin-ajax), not the real site.
// In-memory state of the stand-in, seeded from stubs/server/seed.json, and the rules that turn it
// into the JSON the app reads (event_status, apply_state, bar orders).
package com.lanviza.lpo.stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.UUID

val MSK: ZoneId = ZoneId.of("Europe/Moscow")
fun today(): LocalDate = LocalDate.now(MSK)
fun nowSec(): Long = Instant.now().epochSecond
private val DAY_MONTH = DateTimeFormatter.ofPattern("dd.MM")
private val HH_MM = DateTimeFormatter.ofPattern("HH:mm")
const val FESTIVAL_SLUG = "festival-2026"

fun JsonObject.str(key: String, def: String = ""): String = get(key)?.takeUnless { it.isJsonNull }?.asString ?: def
fun JsonObject.strOrNull(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString
fun JsonObject.int(key: String, def: Int = 0): Int = get(key)?.takeUnless { it.isJsonNull }?.asInt ?: def
fun JsonObject.dbl(key: String, def: Double = 0.0): Double = get(key)?.takeUnless { it.isJsonNull }?.asDouble ?: def
fun JsonObject.bool(key: String, def: Boolean = false): Boolean = get(key)?.takeUnless { it.isJsonNull }?.asBoolean ?: def
fun JsonObject.arr(key: String): List<JsonObject> = getAsJsonArray(key)?.map { it.asJsonObject } ?: emptyList()

class User(
    val id: Int, var login: String, var email: String, var password: String,
    var firstName: String, var lastName: String, var badgeName: String, var species: String,
    var socialLink: String, var avatar: String?, var vkId: String?, var active: Boolean,
    var commentsEnabled: Boolean = true, var fcmToken: String? = null,
) {
    /** One rule everywhere: the badge name, else "first last", else the login. */
    val displayName: String get() = badgeName.ifBlank { "$firstName $lastName".trim() }.ifBlank { login }
    val avatarUrl: String get() = avatar ?: "/uploads/avatars/default.png"
    val incomplete: Boolean get() = socialLink.isBlank() || species.isBlank() || badgeName.isBlank()
}

class Ticket(val id: Int, val name: String, val price: Double, val desc: String, val qty: Int, var sold: Int, val isFursuit: Boolean)

class Event(
    val slug: String, val region: String, val type: String, val info: JsonObject,
    val deadlineOffsetDays: Long, val milestoneOffsets: Map<String, Long>?, val barOpen: Boolean, val tickets: List<Ticket>,
) {
    val title: String get() = info.str("title")
    /**
     * The deadline is stored as a day offset from today, so it moves with the clock rather than
     * being a fixed calendar date as on the site. A seed offset of 3 is always three days away,
     * and one of -1 is always yesterday.
     */
    fun deadline(): LocalDate = today().plusDays(deadlineOffsetDays)
    fun deadlinePassed(): Boolean = today().isAfter(deadline())
}

class Application(
    val id: Int, val userId: Int, val slug: String, val ticketId: Int, var paid: Double,
    var approved: Boolean, var qr: String?, var pendingPaymentId: String? = null, val photos: List<String> = emptyList(),
)

class Payment(val id: String, val appId: Int, val amount: Double, var status: String = "pending")
class Comment(val id: Int, val profileId: Int, val parentId: Int, val authorId: Int, val content: String, val time: Instant)
class BarOrder(val id: Int, val userId: Int, val drink: String, var status: String, val created: Long, var cooldownEnd: Long? = null)

/**
 * Keeps all site data in plain in-memory lists and maps built from the seed at construction, and
 * turns that data into the reply maps the server serialises. Unlike the site's database, nothing
 * is written out, so each new instance starts again from the seed.
 */
class StubState(seed: JsonObject) {
    val regions: JsonObject = seed.getAsJsonObject("regions")
    val stories: JsonArray = seed.getAsJsonArray("stories")
    val pages: JsonObject = seed.getAsJsonObject("pages")
    val staff: JsonArray = seed.getAsJsonArray("staff")
    val gallery: JsonArray = seed.getAsJsonArray("gallery")
    val schedule: JsonObject = seed.getAsJsonObject("schedule")
    val version: JsonObject = seed.getAsJsonObject("version")
    val vkAccounts: JsonObject = seed.getAsJsonObject("vk_accounts")
    val barMenu: List<String> = seed.getAsJsonObject("bar").getAsJsonArray("menu").map { it.asString }
    val barCooldown: Long = seed.getAsJsonObject("bar").int("cooldown_seconds", 600).toLong()

    val users = mutableListOf<User>()
    val tokens = mutableMapOf<String, Int>()
    val events = mutableListOf<Event>()
    val apps = mutableListOf<Application>()
    val payments = mutableMapOf<String, Payment>()
    val comments = mutableListOf<Comment>()
    val orders = mutableListOf<BarOrder>()
    /** Uploaded files by path ("/uploads/..."): content type and bytes. */
    val uploads = mutableMapOf<String, Pair<String, ByteArray>>()

    init {
        seed.arr("users").forEach { u ->
            users += User(u.int("id"), u.str("login"), u.str("email"), u.str("password"), u.str("first_name"),
                u.str("last_name"), u.str("badge_name"), u.str("species"), u.str("social_link"), u.strOrNull("avatar"),
                u.strOrNull("vk_id"), u.bool("active", true), u.bool("comments_enabled", true))
        }
        seed.arr("events").forEach { e ->
            val ms = e.getAsJsonObject("milestone_offsets_days")?.entrySet()?.associate { it.key to it.value.asLong }
            val tickets = e.arr("tickets").map { t ->
                Ticket(t.int("id"), t.str("name"), t.dbl("price"), t.str("desc"), t.int("qty"), t.int("sold"), t.bool("isFursuit"))
            }
            events += Event(e.str("slug"), e.str("region"), e.str("event_type"), e, e.int("deadline_offset_days").toLong(), ms, e.bool("bar_open"), tickets)
        }
        seed.arr("applications").forEach { a ->
            apps += Application(a.int("id"), user(a.str("user")).id, ticket(a.int("ticket_id"))!!.first.slug, a.int("ticket_id"),
                a.dbl("paid_amount"), a.bool("approved", true), a.strOrNull("qr_data"))
        }
        val now = Instant.now()
        seed.arr("comments").forEach { c ->
            comments += Comment(c.int("id"), user(c.str("profile")).id, c.int("parent_id"), user(c.str("author")).id,
                c.str("content"), now.minusSeconds(c.int("minutes_ago") * 60L))
        }
        seed.arr("bar_orders").forEach { o ->
            val created = nowSec() - o.int("minutes_ago") * 60L
            orders += BarOrder(o.int("id"), user(o.str("user")).id, o.str("drink"), o.str("status"), created,
                if (o.str("status") == "completed") created + barCooldown else null)
        }
    }

    private fun nextId(ids: List<Int>) = (ids.maxOrNull() ?: 0) + 1
    fun newUserId() = nextId(users.map { it.id })
    fun newAppId() = nextId(apps.map { it.id })
    fun newCommentId() = nextId(comments.map { it.id })
    fun newOrderId() = nextId(orders.map { it.id })

    // --- users and tokens ---
    fun user(login: String): User = users.firstOrNull { it.login == login } ?: throw IllegalArgumentException("no user $login")
    fun byLoginOrEmail(x: String): User? = x.trim().let { k -> users.firstOrNull { it.login.equals(k, true) || it.email.equals(k, true) } }
    fun byToken(token: String?): User? = token?.let { tokens[it] }?.let { id -> users.firstOrNull { it.id == id } }
    fun byVk(vkId: String): User? = users.firstOrNull { it.vkId == vkId }
    /**
     * Issues an opaque random string, not a signed JWT as the JWT Authentication plugin does. It
     * never expires and is valid only while this instance's tokens map holds it; removeUser clears
     * the entries for that user.
     */
    fun issueToken(u: User): String = ("stub-" + UUID.randomUUID().toString().replace("-", "")).also { tokens[it] = u.id }

    fun loginReply(u: User): Map<String, Any?> = mapOf(
        "token" to issueToken(u), "user_email" to u.email, "user_nicename" to u.login.lowercase(), "user_display_name" to u.displayName,
    )

    fun removeUser(u: User) {
        users.remove(u)
        tokens.values.removeAll { it == u.id }
        apps.filter { it.userId == u.id }.forEach { a -> a.pendingPaymentId?.let { payments.remove(it) } }
        apps.removeAll { it.userId == u.id }
        comments.removeAll { it.profileId == u.id || it.authorId == u.id }
        orders.removeAll { it.userId == u.id }
    }

    // --- events and applications ---
    fun event(slug: String): Event? = events.firstOrNull { it.slug == slug }
    fun ticket(id: Int): Pair<Event, Ticket>? = events.firstNotNullOfOrNull { e -> e.tickets.firstOrNull { it.id == id }?.let { e to it } }
    fun appFor(u: User, slug: String): Application? = apps.firstOrNull { it.userId == u.id && it.slug == slug }
    /** The application shown as event_status: festival-2026 if any, else the most recent one. */
    fun currentApp(u: User): Application? = appFor(u, FESTIVAL_SLUG) ?: apps.filter { it.userId == u.id }.maxByOrNull { it.id }

    fun priceOf(a: Application): Double = ticket(a.ticketId)!!.second.price
    fun isPaid(a: Application): Boolean = a.paid >= priceOf(a) - 0.001
    fun remaining(a: Application): Double = maxOf(0.0, priceOf(a) - a.paid)
    fun newQr(a: Application): String = "LPO-${a.slug.uppercase()}-T${a.ticketId}-${"%06d".format(a.id)}-" +
        UUID.randomUUID().toString().take(6).uppercase()

    fun milestoneDates(e: Event): List<Pair<Int, LocalDate>> =
        e.milestoneOffsets?.let { m -> listOf(20, 40, 60, 100).map { p -> p to today().plusDays(m["m$p"] ?: 0L) } } ?: emptyList()

    fun eventStatus(a: Application): Map<String, Any?> {
        val (e, t) = ticket(a.ticketId)!!
        val convent = e.type == "convent"
        val paid = isPaid(a)
        val percent = if (t.price <= 0) 100 else minOf(100, (a.paid * 100 / t.price).toInt())
        val required = if (convent) milestoneDates(e).filter { it.second.isBefore(today()) }.maxOfOrNull { it.first } ?: 0 else 100
        val dates = milestoneDates(e).associate { "m${it.first}" to it.second.format(DAY_MONTH) }
        val barActive = e.barOpen && paid
        return mapOf(
            "has_ticket" to true, "event_name" to e.title, "event_type" to e.type, "ticket_name" to t.name,
            "price" to t.price, "is_upgrade" to false, "is_paid" to paid, "is_approved" to (!convent || a.approved),
            "paid_amount" to a.paid, "percent_paid" to percent, "required_percent" to required,
            "is_deadline_missed" to (convent && a.approved && !paid && percent < required),
            "milestones" to listOf("m20", "m40", "m60", "m100").associateWith { dates[it] ?: "" },
            "remaining_amount" to remaining(a), "pending_payment_id" to a.pendingPaymentId,
            "ticket_qr_data" to (if (paid) a.qr else null),
            "is_bar_active" to barActive, "bar_mode" to (if (barActive) "orders" else null),
        )
    }

    fun profileJson(u: User, own: Boolean): Map<String, Any?> = mapOf(
        "id" to u.id, "username" to u.login, "email" to (if (own) u.email else null), "display_name" to u.displayName,
        "first_name" to u.firstName, "last_name" to u.lastName, "badge_name" to u.badgeName, "species" to u.species,
        "social_link" to u.socialLink, "avatar_url" to u.avatarUrl, "vk_linked" to (u.vkId != null),
        "event_status" to (if (own) currentApp(u)?.let { eventStatus(it) } else null),
    )

    fun applyState(e: Event, u: User?): Map<String, Any?> {
        val a = u?.let { appFor(it, e.slug) }
        var title: String? = null; var desc: String? = null; var color: String? = null
        if (a != null) {
            val t = ticket(a.ticketId)!!.second
            when {
                isPaid(a) -> { title = "Участие подтверждено"; color = "success"
                    desc = "Билет «${t.name}» оплачен. QR-билет доступен в профиле." }
                e.type == "convent" && !a.approved -> { title = "Заявка на модерации"; color = "warning"
                    desc = "Организаторы рассмотрят вашу заявку на билет «${t.name}» и сообщат о решении." }
                else -> { title = "Ожидает оплаты"; color = "warning"
                    desc = "Заявка на билет «${t.name}» принята. Осталось оплатить ${remaining(a).toInt()} руб." }
            }
        }
        return mapOf(
            "requiresAuth" to (u == null), "isProfileIncomplete" to (u?.incomplete ?: false),
            "isDeadlinePassed" to e.deadlinePassed(), "hasApplied" to (a != null),
            "appliedTicketName" to a?.let { ticket(it.ticketId)!!.second.name },
            "appliedStatusTitle" to title, "appliedStatusDesc" to desc, "appliedStatusColor" to color,
            "tickets" to e.tickets.map { t ->
                mapOf("id" to t.id, "name" to t.name, "price" to t.price, "desc" to t.desc, "qty" to t.qty, "sold" to t.sold, "isFursuit" to t.isFursuit)
            },
        )
    }

    fun eventItem(e: Event, origin: String): Map<String, Any?> = mapOf(
        "title" to e.title, "date" to e.info.str("date"), "year" to e.info.str("year"), "location" to e.info.str("location"),
        "description" to e.info.str("description"), "badge" to e.info.str("badge"), "image_url" to e.info.str("image_url"),
        "age_class" to e.info.str("age_class"), "event_url" to "$origin/event/${e.slug}/",
    )

    fun singleEvent(e: Event, u: User?): Map<String, Any?> = mapOf(
        "slug" to e.slug, "title" to e.title, "badge" to e.info.str("badge"), "age_class" to e.info.str("age_class"),
        "date" to "${e.info.str("date")} ${e.info.str("year")}", "location" to e.info.str("location"), "description" to e.info.str("description"),
        "extra_info" to e.info.str("extra_info"), "socials" to (e.info.get("socials") ?: JsonArray()),
        "image_url" to e.info.str("image_url"), "apply_state" to applyState(e, u),
    )

    fun scheduleJson(): Map<String, Any?> = mapOf(
        "id" to schedule.int("id"), "title" to schedule.str("title"),
        "schedule" to schedule.arr("days").map { d ->
            mapOf("day_date" to today().plusDays(d.int("day_offset").toLong()).toString(), "day_title" to d.str("day_title"),
                "events" to d.get("events"))
        },
    )

    // --- comments ---
    /** Top-level comments oldest first, each followed by its replies (at any depth). */
    fun commentsOf(profileId: Int): List<Comment> {
        val mine = comments.filter { it.profileId == profileId }.sortedBy { it.time }
        val out = mutableListOf<Comment>()
        fun walk(parent: Int) { mine.filter { it.parentId == parent }.forEach { out += it; walk(it.id) } }
        walk(0)
        return out
    }

    fun deleteComment(c: Comment) {
        comments.filter { it.parentId == c.id }.forEach { deleteComment(it) }
        comments.remove(c)
    }

    // --- bar ---
    /** The event whose bar this user may order from: a paid application to an event with an open bar. */
    fun barAccess(u: User): Event? = apps.filter { it.userId == u.id && isPaid(it) }.mapNotNull { event(it.slug) }.firstOrNull { it.barOpen }
    fun isActive(o: BarOrder, now: Long = nowSec()): Boolean =
        o.status == "new" || o.status == "ready" || (o.status == "completed" && (o.cooldownEnd ?: 0) > now)

    fun barData(u: User): Map<String, Any?> {
        val now = nowSec()
        val mine = orders.filter { it.userId == u.id }.sortedByDescending { it.id }
        return mapOf(
            "menu" to barMenu,
            "orders" to mine.map { o ->
                mapOf("id" to o.id, "drink" to o.drink, "status" to o.status,
                    "time" to Instant.ofEpochSecond(o.created).atZone(MSK).format(HH_MM), "cooldown_end" to o.cooldownEnd)
            },
            "has_active" to mine.any { isActive(it, now) }, "server_time" to now,
        )
    }

    fun vkProfile(vkId: String): JsonObject = vkAccounts.getAsJsonObject(vkId) ?: JsonObject()
}
