/*
 * Checks JSONRequests against the local server: a known station id is stored for the terminal, an
 * unknown one comes back unsuccessful, and after the server stops a request gives a failed Result
 * rather than throwing.
 */
package czb.prices.scanner

import czb.prices.stub.SerwerCen
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class JSONRequestsTest {
    @Test
    fun ustawienieStacjiDocieraDoSerweraAMartwySerwerDajeBlad() = runBlocking {
        val serwer = SerwerCen()
        System.setProperty("czb.prices.url", serwer.start())
        val zapytania = JSONRequests()
        assertTrue(zapytania.sendJSON_setGasStation(12, "T-100").getOrThrow().success)
        assertEquals(12, serwer.stacjaTerminala["T-100"])
        assertFalse(zapytania.sendJSON_setGasStation(99, "T-100").getOrThrow().success)
        serwer.stop()
        assertTrue(zapytania.sendJSON_getShop("T-100").isFailure)
    }
}
