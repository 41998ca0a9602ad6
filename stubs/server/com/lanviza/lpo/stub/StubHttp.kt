// Stand-in for the organisation's site API (WordPress REST + admin-ajax), not the real site.
// Small HTTP helpers for the stand-in: request/reply holders, form and multipart parsing, and a
// generator of solid-colour PNGs for the /uploads/ images.
package com.lanviza.lpo.stub

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.Headers
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.net.URLDecoder
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

class Part(val name: String, val filename: String?, val contentType: String?, val bytes: ByteArray) {
    val text: String get() = String(bytes, Charsets.UTF_8)
}

class Resp(val status: Int, val type: String, val bytes: ByteArray)

/** Thrown by a handler to answer at once with [resp]. */
class Halt(val resp: Resp) : RuntimeException(null, null, false, false)

class Req(val method: String, val path: String, val query: Map<String, String>, val headers: Headers, val body: ByteArray) {
    val contentType: String get() = headers.getFirst("Content-Type") ?: ""
    val bearer: String? get() = headers.getFirst("Authorization")?.trim()
        ?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }?.substring(7)?.trim()?.ifEmpty { null }

    /** The JSON body as an object, or null when it is missing or malformed. */
    fun json(): JsonObject? = runCatching { JsonParser.parseString(String(body, Charsets.UTF_8)).asJsonObject }.getOrNull()
    fun form(): Map<String, String> = parseQuery(String(body, Charsets.UTF_8))
    fun parts(): List<Part> = parseMultipart(body, contentType)
}

fun parseQuery(q: String?): Map<String, String> = q.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
    val k = it.substringBefore('=')
    val v = if ('=' in it) it.substringAfter('=') else ""
    URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
}

/** A plain multipart/form-data reader: good enough for OkHttp's bodies. */
fun parseMultipart(body: ByteArray, contentType: String): List<Part> {
    val boundary = contentType.substringAfter("boundary=", "").substringBefore(';').trim().trim('"')
    if (boundary.isEmpty()) return emptyList()
    val text = String(body, Charsets.ISO_8859_1) // one char per byte, so bytes survive the round trip
    return text.split("--$boundary").mapNotNull { chunk ->
        val headEnd = chunk.indexOf("\r\n\r\n")
        if (headEnd < 0) return@mapNotNull null
        val head = chunk.substring(0, headEnd).lines()
        val content = chunk.substring(headEnd + 4).removeSuffix("\r\n")
        val disposition = head.firstOrNull { it.startsWith("Content-Disposition", true) } ?: return@mapNotNull null
        val name = Regex("\\bname=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: return@mapNotNull null
        val filename = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
        val type = head.firstOrNull { it.startsWith("Content-Type", true) }?.substringAfter(':')?.trim()
        Part(name, filename, type, content.toByteArray(Charsets.ISO_8859_1))
    }
}

private val PALETTE = intArrayOf(0x740000, 0xB23A48, 0xE67E22, 0x2E86AB, 0x4BB543, 0x6C5B7B, 0x355C7D, 0xC06C84)

/** A small solid-colour PNG; the colour is picked from [key] so each image looks different. */
fun solidPng(key: String, w: Int = 96, h: Int = 96): ByteArray {
    val rgb = PALETTE[Math.floorMod(key.hashCode(), PALETTE.size)]
    val row = ByteArray(1 + w * 3)
    for (x in 0 until w) {
        row[1 + 3 * x] = (rgb shr 16).toByte(); row[2 + 3 * x] = (rgb shr 8).toByte(); row[3 + 3 * x] = rgb.toByte()
    }
    val raw = ByteArrayOutputStream()
    DeflaterOutputStream(raw).use { z -> repeat(h) { z.write(row) } }
    val out = ByteArrayOutputStream()
    val data = DataOutputStream(out)
    data.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
    fun chunk(type: String, bytes: ByteArray) {
        val crc = CRC32().apply { update(type.toByteArray()); update(bytes) }
        data.writeInt(bytes.size); data.write(type.toByteArray()); data.write(bytes); data.writeInt(crc.value.toInt())
    }
    val ihdr = ByteArrayOutputStream().also { b ->
        DataOutputStream(b).apply { writeInt(w); writeInt(h); write(byteArrayOf(8, 2, 0, 0, 0)) }
    }
    chunk("IHDR", ihdr.toByteArray())
    chunk("IDAT", raw.toByteArray())
    chunk("IEND", ByteArray(0))
    return out.toByteArray()
}
