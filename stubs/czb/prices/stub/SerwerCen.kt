// Stand-in for the prices server (https://prices-api.example/API/json_api.php), which these machines
// cannot reach: a small working replacement on 127.0.0.1 for the start and the tests. One POST url;
// the body's "request" picks the operation, and each reply carries exactly the keys that the app's
// response classes decode. Its terminals, shops, fuel stations and articles come from stubs/dane.json;
// what the terminals change (chosen shop and station, names, prices) is kept in memory.
package czb.prices.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

@Serializable
data class TerminalDane(val terminalID: String, val isVerified: Int, val canScan: Int, val canChangeName: Int, val shopID: Int)

@Serializable
data class Sklep(val shopID: Int, val shopName: String, val shopAddress: String, val shopCity: String, val shopPostal: String, val latitude: Double, val longitude: Double)

@Serializable
data class Stacja(val stationID: Int, val stationName: String, val stationAddress: String, val stationCity: String, val stationPostal: String, val latitude: Double, val longitude: Double)

@Serializable
data class Artykul(val barcode: String, val name: String)

@Serializable
data class Dane(val terminale: List<TerminalDane>, val sklepy: List<Sklep>, val stacje: List<Stacja>, val artykuly: List<Artykul>)

data class Cena(val barcode: String, val price: Double, val terminalID: String, val shopID: Int?)

data class CenyPaliw(val gasStationID: Int, val PB95: Double, val PB98: Double, val ON: Double, val LPG: Double, val terminalID: String)

class SerwerCen(plikDanych: File = File("stubs/dane.json")) {
    private val dane = Json.decodeFromString<Dane>(plikDanych.readText())
    private val terminale = dane.terminale.associateBy { it.terminalID }
    val sklepTerminala = ConcurrentHashMap(dane.terminale.filter { it.shopID != 0 }.associate { it.terminalID to it.shopID })
    val stacjaTerminala = ConcurrentHashMap<String, Int>()
    val nazwy = ConcurrentHashMap(dane.artykuly.associate { it.barcode to it.name })
    val ceny = CopyOnWriteArrayList<Cena>()
    val cenyPaliw = CopyOnWriteArrayList<CenyPaliw>()
    private var serwer: HttpServer? = null

    /** Starts listening on 127.0.0.1 (port 0: any free one) and returns the url to post to. */
    fun start(port: Int = 0): String {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/API/json_api.php") { wymiana -> odpowiedz(wymiana) }
        s.start()
        serwer = s
        return "http://127.0.0.1:${s.address.port}/API/json_api.php"
    }

    fun stop() { serwer?.stop(0) }

    private fun odpowiedz(wymiana: HttpExchange) {
        val tresc = try {
            obsluz(Json.parseToJsonElement(wymiana.requestBody.readBytes().decodeToString()).jsonObject)
        } catch (e: Exception) {
            odmowa("Błędne zapytanie: ${e.message}")
        }
        val bajty = tresc.toString().encodeToByteArray()
        wymiana.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        wymiana.sendResponseHeaders(200, bajty.size.toLong())
        wymiana.responseBody.use { it.write(bajty) }
    }

    /** Runs one operation on a decoded request body and builds its reply. */
    private fun obsluz(zapytanie: JsonObject): JsonObject {
        fun tekst(klucz: String) = zapytanie[klucz]?.jsonPrimitive?.contentOrNull
        fun liczba(klucz: String) = zapytanie[klucz]?.jsonPrimitive?.doubleOrNull
        val terminalId = tekst("terminalID")
        val terminal = terminale[terminalId]
        val moze = terminal != null && terminal.isVerified == 1 && terminal.canScan == 1
        return when (tekst("request")) {
            "GET_terminal_permissions" -> buildJsonObject {
                put("success", terminal != null)
                put("terminalID", terminalId)
                put("isVerified", terminal?.isVerified ?: 0)
                put("canScan", terminal?.canScan ?: 0)
                put("canChangeName", terminal?.canChangeName ?: 0)
                put("message", if (terminal != null) "OK" else "Nieznany terminal")
            }
            "GET_shop" -> {
                val sklep = dane.sklepy.find { it.shopID == sklepTerminala[terminalId] }
                buildJsonObject {
                    put("success", sklep != null)
                    put("shopID", sklep?.shopID ?: 0)
                    put("shopName", sklep?.shopName ?: "")
                    put("shopAddress", sklep?.shopAddress ?: "")
                    put("shopCity", sklep?.shopCity ?: "")
                    put("message", if (sklep != null) "OK" else "Terminal nie ma przypisanego sklepu")
                }
            }
            "GET_nearby_shops", "GET_nearby_gasstations" -> {
                val lat = liczba("latitude")
                val lon = liczba("longitude")
                if (terminal == null || lat == null || lon == null) return odmowa("Nieznany terminal lub brak współrzędnych")
                val sklepy = tekst("request") == "GET_nearby_shops"
                val pobliskie = if (sklepy) {
                    dane.sklepy.map { odleglosc(lat, lon, it.latitude, it.longitude) to Json.encodeToJsonElement(it) }
                } else {
                    dane.stacje.map { odleglosc(lat, lon, it.latitude, it.longitude) to Json.encodeToJsonElement(it) }
                }.filter { it.first <= PROMIEN_KM }.sortedBy { it.first }
                buildJsonObject {
                    put("success", true)
                    put("message", if (pobliskie.isEmpty()) "Brak obiektów w promieniu $PROMIEN_KM km" else "OK")
                    put(if (sklepy) "nearbyShops" else "nearbyGasStations", buildJsonArray { pobliskie.forEach { add(JsonObject(it.second.jsonObject - "latitude" - "longitude")) } })
                }
            }
            "SET_shop" -> {
                val id = liczba("shopID")?.toInt()
                if (terminal == null || dane.sklepy.none { it.shopID == id }) return odmowa("Nieznany sklep lub terminal")
                sklepTerminala[terminalId!!] = id!!
                wynik("Sklep ustawiony")
            }
            "SET_gasstation" -> {
                val id = liczba("gasStationID")?.toInt()
                if (terminal == null || dane.stacje.none { it.stationID == id }) return odmowa("Nieznana stacja lub terminal")
                stacjaTerminala[terminalId!!] = id!!
                wynik("Stacja ustawiona")
            }
            "GET_article_name" -> {
                val kod = tekst("barcode")
                val nazwa = nazwy[kod]
                buildJsonObject {
                    put("success", nazwa != null)
                    put("name", nazwa ?: "")
                    put("barcode", kod)
                }
            }
            "UPDATE_name" -> {
                val kod = tekst("barcode")
                val nazwa = tekst("name")
                if (terminal?.canChangeName != 1) return odmowa("Terminal nie może zmieniać nazw")
                if (kod == null || nazwa == null || !nazwy.containsKey(kod)) return odmowa("Nieznany kod artykułu")
                nazwy[kod] = nazwa
                wynik("Nazwa zmieniona")
            }
            "ADD_price" -> {
                val kod = tekst("barcode")
                val cena = liczba("price")
                if (!moze) return odmowa("Terminal nie może dodawać cen")
                if (kod == null || cena == null) return odmowa("Brak kodu lub ceny")
                ceny.add(Cena(kod, cena, terminalId!!, sklepTerminala[terminalId]))
                wynik("Cena dodana")
            }
            "ADD_gas_prices" -> {
                val id = liczba("gasStationID")?.toInt()
                val paliwa = listOf("PB95", "PB98", "ON", "LPG").map { liczba(it) ?: return odmowa("Brak ceny $it") }
                if (!moze) return odmowa("Terminal nie może dodawać cen")
                if (dane.stacje.none { it.stationID == id }) return odmowa("Nieznana stacja")
                cenyPaliw.add(CenyPaliw(id!!, paliwa[0], paliwa[1], paliwa[2], paliwa[3], terminalId!!))
                wynik("Ceny paliw dodane")
            }
            else -> odmowa("Nieznane zapytanie")
        }
    }

    private fun wynik(wiadomosc: String) = buildJsonObject { put("success", true); put("message", wiadomosc) }

    private fun odmowa(wiadomosc: String) = buildJsonObject { put("success", false); put("message", wiadomosc) }

    companion object {
        const val PROMIEN_KM = 10.0

        /** Great-circle distance in km (haversine). */
        fun odleglosc(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
            val dLat = Math.toRadians(lat2 - lat1)
            val dLon = Math.toRadians(lon2 - lon1)
            val a = sin(dLat / 2).pow(2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLon / 2).pow(2)
            return 2 * 6371.0 * asin(sqrt(a))
        }
    }
}
