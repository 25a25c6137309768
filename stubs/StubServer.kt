/*
 * Stand-in for the monitoring API server, which can't be had here: answers APIclass's calls on a
 * free localhost port from a data file (setting stub.data) of tokens and plants, each with details,
 * inverters and hourly samples (kW) of pv, load, grid (drawn > 0, fed in < 0) and batt.
 * 401: unknown token; 404: unknown plant or series, or a machine not among the plant's inverters.
 */
package stubs

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.atomic.AtomicInteger

class StubServer(dataFile: File = File(System.getProperty("stub.data", "stubs/plants.json"))) : AutoCloseable {
    private val data = JsonParser().parse(dataFile.readText()).asJsonObject
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val url = "http://${server.address.hostString}:${server.address.port}/"
    val token: String = data["tokens"].asJsonArray[0].asString
    val answered = AtomicInteger()

    init {
        server.createContext("/") { exchange ->
            val (status, body) = synchronized(this) { answer(exchange) } ?: (404 to "unknown")
            val bytes = Gson().toJson(body).toByteArray()
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
            answered.incrementAndGet()
        }
        server.start()
    }

    private fun answer(exchange: HttpExchange): Pair<Int, Any>? {
        val query = exchange.requestURI.rawQuery.orEmpty().split("&")
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val bearer = exchange.requestHeaders.getFirst("Authorization").orEmpty().removePrefix("Bearer ")
        if (data["tokens"].asJsonArray.none { it.asString == bearer }) return 401 to "unknown token"
        val plant = data["plants"].asJsonObject[query["plant_id"]]?.asJsonObject ?: return null
        fun column(name: String) = plant["samples"].asJsonObject[name].asJsonArray.map { it.asDouble }
        return 200 to when (exchange.requestURI.path) {
            "/general" -> {
                if (plant["inverters"].asJsonArray.none { it.asJsonObject["machine_id"].asString == query["machine_id"] }) return null
                // Each day's energy (kWh) is the sum of its hourly samples; the powers are the last sample.
                val grid = column("grid")
                val batt = column("batt")
                val home = column("load").sum()
                val drawn = grid.filter { it > 0 }.sum()
                mapOf("data" to mapOf(
                    "powerbatt" to (batt.lastOrNull() ?: 0.0),
                    "powergrid" to (grid.lastOrNull() ?: 0.0),
                    "daily_data" to mapOf(
                        "self_sufficiency" to if (home > 0) 100 * (home - drawn) / home else 0.0,
                        "energy_powerbatt" to batt.sum(),
                        "energy_grid_consumed" to drawn,
                        "energy_powergrid" to grid.filter { it < 0 }.sum(),
                        "energy_pv" to column("pv").sum(),
                        "energy_powerhouse" to home
                    )
                ))
            }
            "/plantsinfo" -> mapOf("plant" to plant["plant"], "inverters" to plant["inverters"])
            "/trend" -> mapOf("data" to column(query["series"]?.takeIf { it == "load" || it == "pv" } ?: return null)
                .mapIndexed { hour, value -> mapOf("time" to "%02d:00".format(hour), "value" to value) })
            else -> return null
        }
    }

    override fun close() = server.stop(0)
}
