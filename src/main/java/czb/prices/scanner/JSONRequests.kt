/*
 * Sends each price or lookup call to one JSON endpoint and returns the reply as a Result. Every
 * method builds its own request object, posts it as JSON to url with the single shared client, and
 * decodes the reply into the type named in its Result. runCatching turns any thrown error, such as
 * a network or decoding failure, into Result.failure, so callers check the Result instead of
 * catching exceptions. close() shuts down the shared client, so it belongs after the last request.
 */
package czb.prices.scanner

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json

class JSONRequests {
    /**
     * Every method posts to this one url, so the operation the server runs depends only on the
     * body object sent. The system property czb.prices.url points it at another server.
     */
    val url: String = System.getProperty("czb.prices.url") ?: "https://prices-api.example/API/json_api.php"
    /**
     * ContentNegotiation with json() encodes each setBody object and decodes body() into the
     * declared response type, so a reply whose shape does not match that type throws and becomes a
     * failure.
     */
    private val client = HttpClient(CIO) {
        install(ContentNegotiation) {
            json()
        }
    }

    /**
     * The price is sent exactly as passed, so 4.99f goes out as that Float.
     */
    suspend fun sendJSON_AddPrice(barcode: String, price: Float, terminalID: String): Result<addPriceResponse> = runCatching {
        client.post(url) {
            // The JSON content type tells ContentNegotiation to serialize the body object; without
            // it the plugin would not encode the object as JSON.
            contentType(ContentType.Application.Json)
            setBody(addPrice(barcode, price, terminalID = terminalID))
        }.body()
    }
    suspend fun sendJSON_AddGasPrices(gasStationID: Int, PB95: Float, PB98: Float, ON: Float, LPG: Float, terminalID: String): Result<addGasPricesResponse> = runCatching {
        client.post(url) {
            contentType(ContentType.Application.Json)
            setBody(addGasPrices(gasStationID, PB95,PB98,ON,LPG, terminalID = terminalID))
        }.body()
    }
    /**
     * Only the terminal ID is sent, so the server's reply depends on that ID alone.
     */
    suspend fun sendJSON_getTerminalPermissions(terminalID: String): Result<TerminalPermissionsResponse> = runCatching {
        client.post(url) {
            contentType(ContentType.Application.Json)
            setBody(Terminal(terminalID))
        }.body()
    }
    suspend fun sendJSON_getShop(terminalID: String): Result<ShopResponse> = runCatching {
        client.post(url) {
            contentType(ContentType.Application.Json)
            setBody(Shop(terminalID))
        }.body()
    }
    suspend fun sendJSON_getNearbyShops(latitude: Double, longitude: Double, terminalID: String): Result<nearbyShopsResponse> = runCatching {
        client.post(url) {
            contentType(ContentType.Application.Json)
            setBody(nearbyShops(terminalID = terminalID, latitude = latitude, longitude = longitude))
        }.body()
    }
    suspend fun sendJSON_setShop(shopID: Int, terminalID: String): Result<setShopResponse> = runCatching {
        client.post(url) {
            contentType(ContentType.Application.Json)
            setBody(setShop(shopID, terminalID))
        }.body()
    }
    suspend fun sendJSON_getNearbyGasStations(latitude: Double, longitude: Double, terminalID: String): Result<nearbyGasStationsResponse> = runCatching {
        client.post(url) {
            contentType(ContentType.Application.Json)
            // These arguments are positional, so terminalID must come before latitude and
            // longitude even though the method takes them last.
            setBody(nearbyGasStations(terminalID, latitude, longitude))
        }.body()
    }

    suspend fun sendJSON_setGasStation(gasStationID: Int, terminalID: String): Result<setGasStationResponse> = runCatching {
        client.post(url) {
            contentType(ContentType.Application.Json)
            setBody(setGasStation(gasStationID, terminalID))
        }.body()
    }

    /**
     * No terminal ID is sent here, so the name lookup depends only on the barcode.
     */
    suspend fun sendJSON_getProductName(barcode: String): Result<productNameResponse> = runCatching {
        client.post(url) {
            contentType(ContentType.Application.Json)
            setBody(productName(barcode))
        }.body()
    }

    suspend fun sendJSON_updateProductName(barcode: String, name: String, terminalID: String): Result<ChangeArticleNameResponse> = runCatching {
        client.post(url) {
            contentType(ContentType.Application.Json)
            setBody(ChangeArticleName(barcode, name, terminalID = terminalID))
        }.body()
    }

    suspend fun close() { client.close() }
}
