// A stand-in for the app's REST backend, which can't be had here. It serves the endpoints of
// APIClientInterface under /api/v1/ from memory, on the JDK's own HTTP server, with Gson. The lists
// the app only reads (categories, jobs, meet-ups, ...) come from seed.json beside this file; what
// users create (accounts, CV items, budget items, friends, messages, Artemis records, ...) lives in
// memory until reset() or the end of the JVM.
package backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.UUID
import java.util.concurrent.Executors

/** Every list is cut into pages of this many items; page numbers start at 1. */
const val PAGE_SIZE = 10
const val API = "/api/v1/"

/** A refused call: answered with [status] and `{"detail": detail}`. */
class ApiError(val status: Int, val detail: String) : Exception(detail)

object Backend {
    private var server: HttpServer? = null
    private val lock = Any()
    private var state: State? = null
    private val gson = GsonBuilder().serializeNulls().create()

    val port: Int get() = Integer.getInteger("gff.backend.port", 18765)

    /** Starts the server once per JVM, on 127.0.0.1 at [port]. Later calls do nothing. */
    @JvmStatic
    @Synchronized
    fun ensureStarted() {
        if (server != null) return
        val seed = Seed.load()
        synchronized(lock) { if (state == null) state = State(seed) }
        // HttpServer's dispatcher thread takes the daemon flag of the thread that starts it, so it
        // is started from a daemon thread: the server then never keeps the JVM alive.
        var failure: Throwable? = null
        val starter = Thread {
            try {
                val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
                s.createContext("/") { handle(it) }
                s.executor = Executors.newCachedThreadPool { r -> Thread(r, "gff-backend").apply { isDaemon = true } }
                s.start()
                server = s
            } catch (t: Throwable) {
                failure = t
            }
        }
        starter.isDaemon = true
        starter.start()
        starter.join()
        failure?.let { throw IllegalStateException("backend could not start on port $port", it) }
    }

    /** Drops everything users created and goes back to the seed. */
    @JvmStatic
    fun reset() {
        val seed = Seed.load()
        synchronized(lock) { state = State(seed) }
    }

    private fun handle(ex: HttpExchange) {
        var status = 200
        var body: Any? = null
        var raw: Pair<String, ByteArray>? = null
        try {
            val path = ex.requestURI.rawPath
            if (!path.startsWith(API)) throw ApiError(404, "Not found.")
            val name = path.removePrefix(API).trimEnd('/')
            val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val json = if (text.isBlank()) JsonObject() else try {
                JsonParser().parse(text).takeIf { it.isJsonObject }?.asJsonObject
                    ?: throw ApiError(400, "The body must be a JSON object.")
            } catch (e: com.google.gson.JsonParseException) {
                throw ApiError(400, "The body is not valid JSON.")
            }
            val host = ex.requestHeaders.getFirst("Host") ?: "127.0.0.1:$port"
            val req = Req(ex.requestMethod.uppercase(), parseQuery(ex.requestURI.rawQuery), json, host)
            synchronized(lock) {
                val st = state!!
                if (name.startsWith("media/") && req.method == "GET") {
                    val m = name.removePrefix("media/").toIntOrNull()?.let { st.media[it] } ?: throw ApiError(404, "No such file.")
                    raw = m.mime to m.bytes
                } else {
                    val route = ROUTES[name] ?: throw ApiError(404, "No endpoint $name.")
                    if (route.first != req.method) throw ApiError(405, "$name takes ${route.first}, not ${req.method}.")
                    body = route.second(st, req)
                }
            }
        } catch (e: ApiError) {
            status = e.status
            body = mapOf("detail" to e.detail)
        } catch (e: Exception) {
            e.printStackTrace()
            status = 500
            body = mapOf("detail" to "Server error: $e")
        }
        val (type, bytes) = raw ?: ("application/json; charset=utf-8" to gson.toJson(body).toByteArray())
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun parseQuery(q: String?): Map<String, String> =
        q.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val k = it.substringBefore('=')
            val v = it.substringAfter('=', "")
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }

    private fun route(method: String, handler: State.(Req) -> Any) = method to handler

    /** path -> (HTTP method, handler). */
    private val ROUTES: Map<String, Pair<String, State.(Req) -> Any>> = mapOf(
        "register" to route("POST", State::register),
        "register_fb" to route("POST", State::registerFb),
        "login" to route("POST", State::login),
        "forgot_password" to route("POST", State::forgotPassword),
        "get_user" to route("GET", State::getUser),
        "logout" to route("POST", State::logout),
        "edit_user" to route("PUT", State::editUser),

        "post_edit_education_item" to route("POST") { r -> postEditCv(r, "education") },
        "post_edit_employment_history" to route("POST") { r -> postEditCv(r, "employment_history") },
        "post_edit_other_experience" to route("POST") { r -> postEditCv(r, "other_experiences") },
        "delete_education_item" to route("DELETE") { r -> deleteCv(r, "education") },
        "delete_employment_history" to route("DELETE") { r -> deleteCv(r, "employment_history") },
        "delete_other_experience" to route("DELETE") { r -> deleteCv(r, "other_experiences") },

        "get_financial_categories" to route("GET") { _ -> seed.categories },
        "add_budget_item" to route("POST") { r -> setBudget(r, add = true) },
        "edit_budget_item" to route("POST") { r -> setBudget(r, add = false) },
        "get_month_summary" to route("GET", State::monthSummary),
        "get_financial_summary" to route("GET", State::financialSummary),
        "get_budget_changes" to route("GET", State::getBudgetChanges),
        "post_edit_budget_changes" to route("POST", State::postBudgetChange),

        "register_in_artemis" to route("POST", State::registerArtemis),
        "login_in_artemis" to route("POST", State::loginArtemis),
        "upload_artemis_attachment" to route("POST", State::uploadAttachment),
        "record_in_artemis" to route("POST", State::recordArtemis),
        "get_my_artemis_records" to route("GET", State::myRecords),
        "search_artemis" to route("GET", State::searchArtemis),

        "set_sticky_situation_configuration" to route("PUT", State::setSticky),
        "get_sticky_situation_configuration" to route("GET", State::getSticky),
        "register_sticky_situation" to route("PUT", State::registerSticky),

        "get_service_categories" to route("GET") { r -> seed.list("service_categories").search(r, "name").paged(r) },
        "get_services" to route("GET", State::services),
        "get_daily_dose" to route("GET") { r -> seed.list("daily_dose").paged(r) },
        "get_mentors" to route("GET") { r -> auth(r); seed.list("mentors").search(r, "first_name", "last_name").paged(r) },
        "get_wellness_warriors" to route("GET", State::wellnessWarriors),
        "get_work_status" to route("GET") { _ -> seed.list("work_status") },
        "get_hear_about_us_reasons" to route("GET") { _ -> seed.list("hear_about_us_reasons") },

        "get_meetups" to route("GET", State::meetups),
        "attend_meetup" to route("PUT") { r -> attend(r, true) },
        "unattend_meetup" to route("PUT") { r -> attend(r, false) },
        "get_jobs" to route("GET", State::jobs),
        "apply_job" to route("PUT") { r -> apply(r, true) },
        "unapply_job" to route("PUT") { r -> apply(r, false) },

        "get_users" to route("POST", State::getUsers),
        "get_friends" to route("GET", State::getFriends),
        "add_friend" to route("POST", State::addFriend),
        "accept_friend" to route("POST", State::acceptFriend),
        "reject_friend" to route("POST", State::rejectFriend),
        "get_sent_friendship_proposals" to route("GET") { r -> val me = auth(r); proposals.filter { it.first == me.id }.map { other(user(it.second), r) } },
        "get_received_friendship_proposals" to route("GET") { r -> val me = auth(r); proposals.filter { it.second == me.id }.map { other(user(it.first), r) } },

        "send_message" to route("POST", State::sendMessage),
        "get_conversation" to route("POST", State::getConversations),
        "get_message" to route("POST", State::getMessages),
    )
}

/** Starts the backend and blocks; for running it by hand. */
fun main() {
    Backend.ensureStarted()
    println("backend on http://127.0.0.1:${Backend.port}$API (seed ${Seed.path})")
    Thread.currentThread().join()
}

/** One call: its query parameters and JSON body. A field is looked up in the body, then the query. */
class Req(val method: String, val query: Map<String, String>, val body: JsonObject, val host: String) {
    fun raw(name: String): JsonElement? = body.get(name)?.takeUnless { it.isJsonNull } ?: query[name]?.let { JsonPrimitive(it) }
    fun str(name: String): String? = raw(name)?.let {
        if (it.isJsonPrimitive) it.asString else throw ApiError(400, "$name must be a single value.")
    }
    fun int(name: String): Int? = str(name)?.let { s ->
        s.toIntOrNull() ?: s.toDoubleOrNull()?.takeIf { it % 1.0 == 0.0 }?.toInt()
        ?: throw ApiError(400, "$name must be a whole number.")
    }
    fun double(name: String): Double? = str(name)?.let { it.toDoubleOrNull() ?: throw ApiError(400, "$name must be a number.") }
    fun bool(name: String): Boolean? = str(name)?.let {
        when (it.lowercase()) { "true" -> true; "false" -> false; else -> throw ApiError(400, "$name must be true or false.") }
    }
    fun need(name: String): String = str(name)?.takeIf { it.isNotBlank() } ?: throw ApiError(400, "$name is required.")
    fun needInt(name: String): Int = int(name) ?: throw ApiError(400, "$name is required.")
    fun needDouble(name: String): Double = double(name) ?: throw ApiError(400, "$name is required.")
    fun strings(name: String): List<String>? = raw(name)?.let { e ->
        if (!e.isJsonArray) throw ApiError(400, "$name must be a list.")
        e.asJsonArray.map { if (it.isJsonPrimitive) it.asString else throw ApiError(400, "$name must be a list of values.") }
    }
    fun page(): Int = (int("page") ?: 1).also { if (it < 1) throw ApiError(400, "page starts at 1.") }
    /** A URL on this server, as the caller reached it. */
    fun url(path: String) = "http://$host$path"
}

/** seed.json: the read-only lists. */
class Seed(private val json: JsonObject) {
    fun list(name: String): List<JsonObject> = json.getAsJsonArray(name)?.map { it.asJsonObject.deepCopy() }
        ?: throw IllegalStateException("seed has no list $name")

    val categories: JsonArray = json.getAsJsonArray("financial_categories")

    /** subcategory id -> (its {id, color, title}, whether its category holds earnings). */
    val subcategories: Map<Int, Pair<JsonObject, Boolean>> = categories.flatMap { c ->
        val earning = c.asJsonObject.get("type").asString == "earning"
        c.asJsonObject.getAsJsonArray("subcategories").map { s ->
            val o = s.asJsonObject
            o.get("id").asInt to (JsonObject().apply {
                add("id", o.get("id")); add("color", o.get("color")); add("title", o.get("title"))
            } to earning)
        }
    }.toMap()

    companion object {
        val path: String get() = System.getProperty("gff.backend.seed", "stubs/backend/seed.json")
        fun load(): Seed {
            val f = File(path)
            require(f.isFile) { "backend seed not found at ${f.absolutePath} (set -Dgff.backend.seed)" }
            return Seed(JsonParser().parse(f.readText()).asJsonObject)
        }
    }
}

fun <T> List<T>.paged(r: Req): List<T> = drop((r.page() - 1) * PAGE_SIZE).take(PAGE_SIZE)

/** Keeps the items where the `keyword` parameter (if any) is part of one of [fields], ignoring case. */
fun List<JsonObject>.search(r: Req, vararg fields: String): List<JsonObject> {
    val k = r.str("keyword")?.trim().orEmpty()
    if (k.isEmpty()) return this
    return filter { o -> fields.any { f -> o.get(f)?.takeUnless { it.isJsonNull }?.asString?.contains(k, true) == true } }
}

class CvItem(val id: Int, var name: String?, var from: String?, var to: String?, var isCurrent: Boolean?) {
    fun json() = linkedMapOf("id" to id, "name" to name, "from" to from, "to" to to, "is_current" to isCurrent)
}

class User(val id: Int, var email: String?, var password: String?, var role: String?, val fbId: String? = null) {
    var firstName: String? = null
    var lastName: String? = null
    var picture: String? = null
    var description: String? = null
    var gender: String? = null
    var birthdate: String? = null
    var deviceToken: String? = null
    /** Fields edit_user takes that UserResponse does not carry; sent back as they are. */
    val extra = linkedMapOf<String, String>()
    val cv = linkedMapOf("education" to mutableListOf<CvItem>(), "employment_history" to mutableListOf(),
        "other_experiences" to mutableListOf())
    val name: String get() = listOfNotNull(firstName, lastName).joinToString(" ").ifBlank { email ?: "User $id" }
}

class BudgetItem(val id: Int, val userId: Int, val subcategoryId: Int, val year: Int, val month: Int, var amount: Double)
class Message(val id: Int, val conversationId: Int, val from: Int, val to: Int, val content: String,
              val mimeType: String, val mediaPath: String?, val at: String) { var read = false }
class Media(val id: Int, val owner: Int, val mime: String, val bytes: ByteArray)
class ArtemisAccount(val id: Int, val username: String, val password: String, val userId: Int)
class Record(val id: Int, val userId: Int, val fields: JsonObject, val attachments: List<Int>)

/** Everything the backend knows; one instance per reset, used under Backend's lock. */
class State(val seed: Seed) {
    private var lastId = 999 // handed-out ids start at 1000, above every seed id
    private fun nextId() = ++lastId

    val users = mutableListOf<User>()
    val tokens = mutableMapOf<String, Int>()
    val media = mutableMapOf<Int, Media>()
    val budget = mutableListOf<BudgetItem>()
    val budgetChanges = mutableListOf<JsonObject>()
    val proposals = mutableListOf<Pair<Int, Int>>() // (from, to)
    val friends = mutableSetOf<Pair<Int, Int>>() // (smaller id, larger id)
    val messages = mutableListOf<Message>()
    val conversations = mutableMapOf<Pair<Int, Int>, Int>()
    val attending = mutableSetOf<Pair<Int, Int>>() // (user, meet-up)
    val applied = mutableSetOf<Pair<Int, Int>>() // (user, job)
    val artemisAccounts = mutableListOf<ArtemisAccount>()
    val records = mutableListOf<Record>()
    val sticky = mutableMapOf<Int, Pair<String, List<Int>>>()
    val stickyEvents = mutableListOf<JsonObject>()

    // ---- users and tokens -------------------------------------------------------------------

    fun auth(r: Req): User {
        val token = r.str("access_token")?.takeIf { it.isNotEmpty() } ?: throw ApiError(401, "An access token is required.")
        val id = tokens[token] ?: throw ApiError(401, "The access token is not valid; please log in again.")
        return user(id)
    }

    fun user(id: Int?): User = users.find { it.id == id } ?: throw ApiError(404, "No user with id $id.")

    private fun byEmail(email: String) = users.find { it.email.equals(email.trim(), ignoreCase = true) }

    private fun issueToken(u: User) = UUID.randomUUID().toString().replace("-", "").also { tokens[it] = u.id }

    private fun picture(u: User, r: Req) = u.picture?.let { if (it.startsWith(API)) r.url(it) else it }

    /** The UserResponse shape; [token] only in the owner's own responses. */
    fun userJson(u: User, r: Req, token: String?): Map<String, Any?> = linkedMapOf<String, Any?>().apply {
        put("id", u.id)
        if (token != null) put("access_token", token)
        put("first_name", u.firstName); put("last_name", u.lastName); put("email", u.email)
        put("profile_picture", picture(u, r)); put("description", u.description)
        put("gender", u.gender); put("birthdate", u.birthdate); put("user_role", u.role)
        put("device_token", if (token != null) u.deviceToken else null)
        u.cv.forEach { (k, items) -> put(k, items.map { it.json() }) }
        put("languages", emptyList<Any>())
        putAll(u.extra)
    }

    fun own(u: User, r: Req) = userJson(u, r, r.str("access_token"))
    fun other(u: User, r: Req) = userJson(u, r, null)

    /** Keeps a base64 image (data URI or bare) as a file served at /api/v1/media/<id>; returns its path. */
    private fun storeMedia(data: String, owner: Int): String? {
        val mime = if (data.startsWith("data:")) data.substringAfter("data:").substringBefore(';').ifEmpty { "image/jpeg" } else "image/jpeg"
        val bytes = try { Base64.getMimeDecoder().decode(data.substringAfter("base64,")) } catch (e: IllegalArgumentException) { return null }
        if (bytes.isEmpty()) return null
        val m = Media(nextId(), owner, mime, bytes)
        media[m.id] = m
        return "${API}media/${m.id}"
    }

    private fun setPicture(u: User, value: String?) {
        if (value == null) return
        u.picture = when {
            value.isBlank() -> ""
            value.startsWith("http://") || value.startsWith("https://") -> value
            else -> storeMedia(value, u.id) ?: throw ApiError(400, "profile_picture must be a base64 image.")
        }
    }

    fun register(r: Req): Any {
        val email = r.need("email").trim()
        val password = r.need("password")
        val role = r.str("user_role")?.trim()?.lowercase()?.takeIf { it.isNotEmpty() }
        if (!Regex("[^@\\s]+@[^@\\s]+").matches(email)) throw ApiError(400, "Enter a valid e-mail address.")
        if (role != null && role !in listOf("employed", "employer")) throw ApiError(400, "user_role must be employed or employer.")
        if (byEmail(email) != null) throw ApiError(400, "A user with this e-mail already exists.")
        val u = User(nextId(), email, password, role)
        setPicture(u, r.str("profile_picture"))
        users += u
        return userJson(u, r, issueToken(u))
    }

    fun registerFb(r: Req): Any {
        r.need("fb_token")
        val fbId = r.need("fb_id")
        val u = users.find { it.fbId == fbId } ?: User(nextId(), null, null, null, fbId).also { users += it }
        return userJson(u, r, issueToken(u))
    }

    fun login(r: Req): Any {
        val u = byEmail(r.need("email"))
        if (u == null || u.password == null || u.password != r.need("password")) throw ApiError(401, "Wrong e-mail or password.")
        return userJson(u, r, issueToken(u))
    }

    fun forgotPassword(r: Req): Any {
        val email = r.need("email").trim()
        byEmail(email) ?: throw ApiError(404, "There is no account with the e-mail $email.")
        return mapOf("detail" to "Instructions to reset your password were sent to $email.")
    }

    fun getUser(r: Req): Any {
        val me = auth(r)
        val id = r.int("user_id")
        return if (id == null || id == me.id) own(me, r) else other(user(id), r)
    }

    fun logout(r: Req): Any {
        val me = auth(r)
        tokens.remove(r.str("access_token"))
        if (r.str("device_token") != null && r.str("device_token") == me.deviceToken) me.deviceToken = null
        return mapOf("detail" to "Logged out.")
    }

    fun editUser(r: Req): Any {
        val me = auth(r)
        r.str("first_name")?.let { me.firstName = it }
        r.str("last_name")?.let { me.lastName = it }
        r.str("gender")?.let { me.gender = it }
        r.str("birthdate")?.let { me.birthdate = it }
        r.str("description")?.let { me.description = it }
        r.str("password")?.let { if (it.isEmpty()) throw ApiError(400, "The password cannot be empty.") else me.password = it }
        setPicture(me, r.str("profile_picture"))
        for (k in listOf("address", "locality", "city", "state", "country", "school_information")) r.str(k)?.let { me.extra[k] = it }
        return own(me, r)
    }

    // ---- CV ---------------------------------------------------------------------------------

    fun postEditCv(r: Req, section: String): Any {
        val items = auth(r).cv.getValue(section)
        val id = r.int("id")
        if (id == null) { // no id: a new item
            val item = CvItem(nextId(), r.need("name"), r.str("from"), r.str("to"), r.bool("is_current") ?: false)
            items += item
            return item.json()
        }
        val item = items.find { it.id == id } ?: throw ApiError(404, "You have no ${section.replace('_', ' ')} item $id.")
        r.str("name")?.let { item.name = it }
        r.str("from")?.let { item.from = it }
        r.str("to")?.let { item.to = it }
        r.bool("is_current")?.let { item.isCurrent = it }
        return item.json()
    }

    fun deleteCv(r: Req, section: String): Any {
        val id = r.needInt("id")
        if (!auth(r).cv.getValue(section).removeIf { it.id == id }) throw ApiError(404, "You have no ${section.replace('_', ' ')} item $id.")
        return mapOf("detail" to "Deleted.")
    }

    // ---- finance ----------------------------------------------------------------------------

    private fun itemJson(b: BudgetItem) = linkedMapOf("id" to b.id, "amount" to b.amount, "month" to b.month, "year" to b.year,
        "subcategory" to seed.subcategories.getValue(b.subcategoryId).first)

    /** Amounts of earning subcategories are kept positive and of spending ones negative. */
    fun setBudget(r: Req, add: Boolean): Any {
        val me = auth(r)
        val sid = r.needInt("subcategory_id")
        val amount = r.double("amount") ?: throw ApiError(400, "amount is required.")
        val (_, earning) = seed.subcategories[sid] ?: throw ApiError(404, "There is no subcategory $sid.")
        val signed = if (earning) Math.abs(amount) else -Math.abs(amount)
        val today = LocalDate.now()
        var item = budget.find { it.userId == me.id && it.subcategoryId == sid && it.year == today.year && it.month == today.monthValue }
        if (item == null) {
            if (!add) throw ApiError(404, "You have no budget item for subcategory $sid this month.")
            item = BudgetItem(nextId(), me.id, sid, today.year, today.monthValue, 0.0).also { budget += it }
        }
        item.amount = if (add) item.amount + signed else signed
        return itemJson(item)
    }

    fun monthSummary(r: Req): Any {
        val me = auth(r)
        val month = r.needInt("month")
        val year = r.needInt("year")
        if (month !in 1..12) throw ApiError(400, "month must be 1 to 12.")
        return budget.filter { it.userId == me.id && it.month == month && it.year == year }.map { itemJson(it) }
    }

    /** Per month with items: balance = earnings - spendings (the sum of the signed amounts). */
    fun financialSummary(r: Req): Any {
        val me = auth(r)
        return budget.filter { it.userId == me.id }.groupBy { it.year to it.month }.toSortedMap(compareBy<Pair<Int, Int>>({ it.first }, { it.second }))
            .map { (ym, items) -> linkedMapOf("year" to ym.first, "month" to ym.second, "balance" to items.sumOf { it.amount }) }
    }

    fun getBudgetChanges(r: Req): Any {
        val me = auth(r)
        return budgetChanges.filter { it.get("user_id").asInt == me.id }.reversed().paged(r)
    }

    /** With an id, the user's own change of that id is edited in place; without one, it is added. */
    fun postBudgetChange(r: Req): Any {
        val me = auth(r)
        val id = r.int("id")
        val at = budgetChanges.indexOfFirst { it.get("id").asInt == id && it.get("user_id").asInt == me.id }
        if (id != null && at == -1) throw ApiError(404, "There is no budget change $id.")
        return JsonObject().apply {
            addProperty("id", id ?: nextId()); addProperty("user_id", me.id); addProperty("amount", r.needInt("amount"))
            addProperty("reason", r.str("reason")); addProperty("date", r.str("date"))
        }.also { if (at == -1) budgetChanges += it else budgetChanges[at] = it }
    }

    // ---- Artemis ----------------------------------------------------------------------------

    private fun artemisJson(a: ArtemisAccount) = linkedMapOf("id" to a.id, "username" to a.username)

    fun registerArtemis(r: Req): Any {
        val me = auth(r)
        val username = r.need("username").trim()
        val password = r.need("password")
        if (artemisAccounts.any { it.username.equals(username, true) }) throw ApiError(400, "The Artemis username $username is taken.")
        return artemisJson(ArtemisAccount(nextId(), username, password, me.id).also { artemisAccounts += it })
    }

    fun loginArtemis(r: Req): Any {
        val me = auth(r)
        val a = artemisAccounts.find { it.username.equals(r.need("username").trim(), true) }
        if (a == null || a.password != r.need("password")) throw ApiError(401, "Wrong Artemis username or password.")
        if (a.userId != me.id) throw ApiError(403, "This Artemis account belongs to another user.")
        return artemisJson(a)
    }

    fun uploadAttachment(r: Req): Any {
        val me = auth(r)
        val path = storeMedia(r.need("data"), me.id) ?: throw ApiError(400, "data must be a base64 image.")
        return linkedMapOf("id" to path.substringAfterLast('/').toInt(), "url" to r.url(path))
    }

    private val recordFields = listOf("name", "description", "location", "datetime", "phone_number", "occupation",
        "instagram_url", "facebook_url", "twitter_url", "linkedin_url")

    fun recordArtemis(r: Req): Any {
        val me = auth(r)
        r.need("name")
        val ids = r.strings("attachment_ids").orEmpty().map { s ->
            val id = s.toDoubleOrNull()?.toInt() ?: throw ApiError(400, "attachment_ids must be numbers.")
            if (media[id]?.owner != me.id) throw ApiError(400, "Attachment $id is not one of your uploads.")
            id
        }
        val owner = artemisAccounts.lastOrNull { it.userId == me.id }?.username ?: me.name
        val fields = JsonObject()
        recordFields.forEach { fields.addProperty(it, r.str(it) ?: if (it == "datetime") "" else null) }
        fields.addProperty("owner_name", owner)
        fields.addProperty("receive_notifications", r.bool("receive_notifications") ?: false)
        val rec = Record(nextId(), me.id, fields, ids).also { records += it }
        return recordJson(rec, r)
    }

    private fun recordJson(rec: Record, r: Req) = rec.fields.deepCopy().apply {
        addProperty("id", rec.id.toString())
        add("attachments", JsonArray().apply {
            rec.attachments.forEach { id -> add(JsonObject().apply { addProperty("id", id); addProperty("url", r.url("${API}media/$id")) }) }
        })
    }

    fun myRecords(r: Req): Any {
        val me = auth(r)
        return records.filter { it.userId == me.id }.reversed().map { recordJson(it, r) }
    }

    /** Records (anyone's) whose name holds every word of the keyword, ignoring case. */
    fun searchArtemis(r: Req): Any {
        auth(r)
        val words = r.str("keyword").orEmpty().split(Regex("\\s+")).filter { it.isNotEmpty() }
        return records.filter { rec -> val name = rec.fields.get("name").asString; words.all { name.contains(it, true) } }
            .reversed().map { recordJson(it, r) }
    }

    // ---- sticky situation -------------------------------------------------------------------

    fun setSticky(r: Req): Any {
        val me = auth(r)
        val type = r.need("type")
        if (type !in listOf("send_location", "send_message", "call")) throw ApiError(400, "type must be send_location, send_message or call.")
        val ids = (r.strings("destinations") ?: throw ApiError(400, "destinations is required.")).map { s ->
            val id = s.toDoubleOrNull()?.toInt() ?: throw ApiError(400, "destinations must be user ids.")
            user(id).id
        }
        sticky[me.id] = type to ids
        return mapOf("detail" to "Sticky situation configuration saved.")
    }

    fun getSticky(r: Req): Any {
        val me = auth(r)
        val cfg = sticky[me.id]
        return linkedMapOf("type" to cfg?.first, "destinations" to cfg?.second.orEmpty().map { other(user(it), r) })
    }

    fun registerSticky(r: Req): Any {
        val me = auth(r)
        stickyEvents += JsonObject().apply {
            addProperty("user_id", me.id); addProperty("latitude", r.needDouble("latitude")); addProperty("longitude", r.needDouble("longitude"))
        }
        val n = sticky[me.id]?.second?.size ?: 0
        return mapOf("detail" to "Sticky situation registered; $n contact(s) will be told.")
    }

    // ---- lists ------------------------------------------------------------------------------

    fun services(r: Req): Any {
        val cat = r.needInt("category_id")
        if (seed.list("service_categories").none { it.get("id").asInt == cat }) throw ApiError(404, "There is no service category $cat.")
        return seed.list("services").filter { it.get("category_id").asInt == cat }.search(r, "name").paged(r)
    }

    fun wellnessWarriors(r: Req): Any {
        auth(r)
        val lat = r.needDouble("latitude")
        val lon = r.needDouble("longitude")
        return seed.list("wellness_warriors").sortedBy {
            Math.hypot(it.get("latitude").asDouble - lat, it.get("longitude").asDouble - lon)
        }
    }

    fun meetups(r: Req): Any {
        val me = auth(r)
        return seed.list("meetups").search(r, "name").paged(r).onEach {
            it.addProperty("is_attending", (me.id to it.get("id").asInt) in attending)
        }
    }

    fun attend(r: Req, on: Boolean): Any {
        val me = auth(r)
        val id = r.needInt("meetup_id")
        if (seed.list("meetups").none { it.get("id").asInt == id }) throw ApiError(404, "There is no meet-up $id.")
        if (on && !attending.add(me.id to id)) throw ApiError(400, "You are already attending this meet-up.")
        if (!on && !attending.remove(me.id to id)) throw ApiError(400, "You are not attending this meet-up.")
        return linkedMapOf("detail" to if (on) "You are attending." else "You are no longer attending.", "meetup_id" to id, "is_attending" to on)
    }

    fun jobs(r: Req): Any {
        val me = auth(r)
        return seed.list("jobs").search(r, "name").paged(r).onEach {
            it.addProperty("already_applied", (me.id to it.get("id").asInt) in applied)
        }
    }

    fun apply(r: Req, on: Boolean): Any {
        val me = auth(r)
        val id = r.needInt("job_id")
        if (seed.list("jobs").none { it.get("id").asInt == id }) throw ApiError(404, "There is no job $id.")
        if (on && !applied.add(me.id to id)) throw ApiError(400, "You already applied for this job.")
        if (!on && !applied.remove(me.id to id)) throw ApiError(400, "You have not applied for this job.")
        return linkedMapOf("detail" to if (on) "Application sent." else "Application withdrawn.", "job_id" to id, "user_id" to me.id, "already_applied" to on)
    }

    // ---- friends ----------------------------------------------------------------------------

    private fun pair(a: Int, b: Int) = minOf(a, b) to maxOf(a, b)

    /** Other users whose name or e-mail holds the keyword. */
    fun getUsers(r: Req): Any {
        val me = auth(r)
        val k = r.str("keyword")?.trim().orEmpty()
        return users.filter { it.id != me.id }
            .filter { u -> k.isEmpty() || listOfNotNull(u.name, u.email).any { it.contains(k, true) } }
            .paged(r).map { other(it, r) }
    }

    fun getFriends(r: Req): Any {
        val me = auth(r)
        return users.filter { pair(me.id, it.id) in friends }.map { other(it, r) }
    }

    private fun destination(r: Req, me: User): User {
        val s = r.need("destination_user_id")
        val u = user(s.toDoubleOrNull()?.toInt() ?: throw ApiError(400, "destination_user_id must be a user id."))
        if (u.id == me.id) throw ApiError(400, "That is you.")
        return u
    }

    fun addFriend(r: Req): Any {
        val me = auth(r)
        val to = destination(r, me)
        if (pair(me.id, to.id) in friends) throw ApiError(400, "You are already friends.")
        if ((me.id to to.id) in proposals) throw ApiError(400, "You already sent this user a friendship proposal.")
        if (proposals.remove(to.id to me.id)) { // they asked first: this is a yes
            friends += pair(me.id, to.id)
            return mapOf("detail" to "You are now friends.")
        }
        proposals += me.id to to.id
        return mapOf("detail" to "Friendship proposal sent.")
    }

    fun acceptFriend(r: Req): Any {
        val me = auth(r)
        val from = destination(r, me)
        if (!proposals.remove(from.id to me.id)) throw ApiError(404, "This user has not sent you a friendship proposal.")
        friends += pair(me.id, from.id)
        return mapOf("detail" to "You are now friends.")
    }

    /** Turns down a received proposal, or withdraws a sent one. */
    fun rejectFriend(r: Req): Any {
        val me = auth(r)
        val o = destination(r, me)
        if (!proposals.remove(o.id to me.id) && !proposals.remove(me.id to o.id)) throw ApiError(404, "There is no friendship proposal between you and this user.")
        return mapOf("detail" to "Friendship proposal rejected.")
    }

    // ---- messages ---------------------------------------------------------------------------

    private val clock = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

    private fun messageJson(m: Message, r: Req) = linkedMapOf(
        "user_message_id" to m.id, "created_datetime" to m.at, "updated_datetime" to m.at, "is_read" to m.read,
        "message" to linkedMapOf("id" to m.id, "conversation_id" to m.conversationId,
            "sender_user" to other(user(m.from), r), "receiver_user" to other(user(m.to), r),
            "content" to m.content, "mime_type" to m.mimeType, "is_read" to m.read,
            "media_url" to m.mediaPath?.let { r.url(it) }, "media_preview_url" to m.mediaPath?.let { r.url(it) }))

    /** No access token in this call: sender and receiver are taken as given. */
    fun sendMessage(r: Req): Any {
        val from = user(r.needInt("sender_user_id"))
        val to = user(r.needInt("receiver_user_id"))
        if (from.id == to.id) throw ApiError(400, "You cannot send a message to yourself.")
        val file = r.str("file").orEmpty()
        val content = r.str("content").orEmpty()
        if (content.isEmpty() && file.isEmpty()) throw ApiError(400, "content is required.")
        val mediaPath = if (file.isEmpty()) null else storeMedia(file, from.id) ?: throw ApiError(400, "file must be base64.")
        val conv = conversations.getOrPut(pair(from.id, to.id)) { nextId() }
        val m = Message(nextId(), conv, from.id, to.id, content, r.str("mime_type") ?: "text/plain", mediaPath, LocalDateTime.now().format(clock))
        messages += m
        return messageJson(m, r)
    }

    /** The caller's conversations, the one with the newest message first. */
    fun getConversations(r: Req): Any {
        val me = auth(r)
        return messages.filter { it.from == me.id || it.to == me.id }.groupBy { it.conversationId }.values
            .sortedByDescending { it.last().id }.paged(r).map { ms ->
                val last = ms.last()
                linkedMapOf("user_conversation_id" to last.conversationId, "created_datetime" to ms.first().at,
                    "updated_datetime" to last.at, "conversation_user" to other(user(if (last.from == me.id) last.to else last.from), r),
                    "user_last_message" to messageJson(last, r), "is_read" to ms.none { it.to == me.id && !it.read })
            }
    }

    /** Messages between the caller and conversation_user_id. Page 1 holds the newest ones; each page runs oldest to newest. */
    fun getMessages(r: Req): Any {
        val me = auth(r)
        val o = user(r.needInt("conversation_user_id"))
        val page = messages.filter { (it.from == me.id && it.to == o.id) || (it.from == o.id && it.to == me.id) }
            .reversed().paged(r).reversed()
        return page.map { messageJson(it, r) }.also { page.forEach { if (it.to == me.id) it.read = true } }
    }
}
