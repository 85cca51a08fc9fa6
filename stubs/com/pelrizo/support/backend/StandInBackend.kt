package com.pelrizo.support.backend

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

/**
 * Stand-in for the backend behind ServerApi: an HTTP server on a loopback port that answers the
 * endpoints the module calls from the state it keeps (the tasks it created and their statuses, the
 * reports it received) and from its settings below.
 */
class StandInBackend {
    /**
     * Answer of Idlttw/createPre: whether a task may be created, and the ad slots that count;
     * without [preCheckData], code 0 and no data.
     */
    @Volatile
    var preCheckData = true
    @Volatile
    var canCreate = 1
    @Volatile
    var availableType: Map<String, Any?> = mapOf("1" to "1", "2" to mapOf("tt" to listOf("999"), "gt" to listOf("999"), "ks" to listOf("999")))

    /** Code of Idlttw/create: 0 creates a task worth [reward]; any other code is answered as it is. */
    @Volatile
    var createCode = 0
    @Volatile
    var reward = 100

    /** SDK filter flags of common/notice ("1" filters that SDK). */
    val filterFlags: MutableMap<String, String> = ConcurrentHashMap(mapOf("tt" to "0", "gt" to "0", "ks" to "0"))

    class Task(val bundle: String?, val device: String?, val smdid: String?, @Volatile var status: String)

    val tasks: MutableMap<Long, Task> = ConcurrentHashMap()
    val cacheReports: MutableList<Map<String, String>> = CopyOnWriteArrayList()
    val adReports: MutableList<Map<String, String>> = CopyOnWriteArrayList()

    private val ids = AtomicLong()
    private val gson = Gson()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val url: String
        get() = "http://${server.address.address.hostAddress}:${server.address.port}/"

    init {
        route("Idlttw/createPre") { reply(0, mapOf("availableType" to availableType, "canCreate" to canCreate).takeIf { preCheckData }) }
        route("Idlttw/create") { form ->
            if (createCode != 0) return@route reply(createCode, null)
            val id = ids.incrementAndGet()
            tasks[id] = Task(form["bundle"], form["city"], form["smdid"], "0")
            reply(0, mapOf("reward" to reward, "status" to 0, "taskId" to id))
        }
        route("Idlttw/doTask") { form ->
            val task = form["id"]?.toLongOrNull()?.let { tasks[it] } ?: return@route reply(40004, null)
            task.status = form["status"] ?: task.status
            reply(0, mapOf("taskId" to form["id"], "status" to task.status))
        }
        route("common/notice") { reply(0, filterFlags) }
        route("common/curStat") { form -> cacheReports.add(form); "ok" }
        route("common/adReport") { form -> adReports.add(form); "ok" }
    }

    fun start(): StandInBackend = apply { server.start() }

    fun stop() = server.stop(0)

    private fun reply(code: Int, data: Any?) = gson.toJson(mapOf("code" to code, "data" to data))

    private fun route(path: String, answer: (Map<String, String>) -> String) {
        server.createContext("/$path") { exchange: HttpExchange ->
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val form = body.split("&").filter { "=" in it }.associate {
                val (k, v) = it.split("=", limit = 2)
                URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
            }
            val out = answer(form).toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, out.size.toLong())
            exchange.responseBody.use { it.write(out) }
        }
    }
}
