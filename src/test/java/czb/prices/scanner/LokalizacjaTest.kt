/*
 * Drives the shop and fuel-station pickers and the location permission through the running app,
 * the local server and a simulated GPS position. wiersze waits for the list's adapter to have
 * items, then lays the RecyclerView out by hand, because its rows become child views only after a
 * layout pass. It then joins each row's three texts for comparison.
 */
package czb.prices.scanner

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import czb.prices.stub.CenyPaliw
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LokalizacjaTest {
    /** Lays the list out and gives the texts of each row: name, address, "city, postal". */
    private fun UruchomionaAplikacja.wiersze(lista: Int): List<String> {
        czekaj { widok<RecyclerView>(lista).adapter!!.itemCount > 0 }
        val rv = widok<RecyclerView>(lista)
        // A fixed 1080 by 1920 frame: only the rows that fit in it become children, so a longer
        // list would be cut short here.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        return (0 until rv.childCount).map { i ->
            listOf(R.id.textviewShopName, R.id.textviewShopAddress, R.id.textviewShopCity)
                .joinToString(" | ") { rv.getChildAt(i).findViewById<android.widget.TextView>(it).text }
        }
    }

    @Test
    fun wyborSklepuZPobliskich() {
        val a = UruchomionaAplikacja("T-100")
        a.widok<View>(R.id.skanowanie_artykulow_SKLEP).performClick()
        // The server sorts by distance from the simulated point, so the nearer shop comes first.
        assertEquals(listOf("Sklep Centrum | ul. Marszałkowska 10 | Warszawa, 00-001", "Market Mokotów | ul. Puławska 100 | Warszawa, 02-595"),
            a.wiersze(R.id.recyclerViewShops))
        a.widok<RecyclerView>(R.id.recyclerViewShops).getChildAt(1).performClick()
        a.czekaj { a.tekst(R.id.skanowanie_artykulow_SKLEP).startsWith("Market Mokotów\n") }
        // The click sent the second row's shop id to the server, which stored it for this
        // terminal.
        assertEquals(2, a.serwer.sklepTerminala["T-100"])
        assertTrue(ShadowToast.showedToast("Sklep ustawiony pomyślnie"))
    }

    @Test
    fun bezLokalizacjiKomunikatAPustaListaPodajeWiadomoscSerwera() {
        // With no simulated position, the click ends in a toast instead of a list.
        val bez = UruchomionaAplikacja("T-100", szerokosc = null)
        bez.widok<View>(R.id.skanowanie_artykulow_SKLEP).performClick()
        assertTrue(ShadowToast.showedToast("Lokalizacja jeszcze nie jest dostępna"))
        // A point more than 10 km from every object in the data, so the server returns an empty
        // list with its message, which the app shows as a toast.
        val daleko = UruchomionaAplikacja("T-100", szerokosc = 54.35, dlugosc = 18.65)
        daleko.widok<View>(R.id.skanowanie_artykulow_SKLEP).performClick()
        daleko.czekaj { ShadowToast.showedToast("Brak obiektów w promieniu 10.0 km") }
    }

    @Test
    fun cenyPaliwNaWybranejStacji() {
        val a = UruchomionaAplikacja("T-100")
        a.widok<View>(R.id.BUTTON_AKTYWNOSC_STARTOWA_MENU).performClick()
        a.widok<View>(R.id.aktywnosc_startowa_PALIWA).performClick()
        assertEquals(listOf("Stacja Praga | ul. Targowa 20 | Warszawa, 03-731", "Stacja Wola | ul. Wolska 50 | Warszawa, 01-187"),
            a.wiersze(R.id.recyclerViewGasStations))
        a.widok<RecyclerView>(R.id.recyclerViewGasStations).getChildAt(0).performClick()
        assertEquals("Wybrano stację:\nStacja Praga", a.tekst(R.id.layout_wprowadzanie_cen_paliw_TEXTVIEW_INFO))
        a.widok<EditText>(R.id.layout_wprowadzanie_cen_paliw_POLE_PB95).setText("6.49")
        // A comma decimal is accepted and sent as 7.09.
        a.widok<EditText>(R.id.layout_wprowadzanie_cen_paliw_POLE_PB98).setText("7,09")
        a.widok<EditText>(R.id.layout_wprowadzanie_cen_paliw_POLE_ON).setText("6.59")
        a.widok<View>(R.id.layout_wprowadzanie_cen_paliw_BUTTON_DODAJ).performClick()
        a.czekaj { ShadowToast.showedToast("Paliwa zostały wprowadzone") }
        // The empty LPG field is sent as 0.0, and the station id is that of the clicked row.
        assertEquals(listOf(CenyPaliw(12, 6.49, 7.09, 6.59, 0.0, "T-100")), a.serwer.cenyPaliw)
        assertEquals(a.activity.getString(R.string.INFO_terminal_gotowy), a.tekst(R.id.skanowanie_artykulow_INFO))
    }

    @Test
    fun uprawnienieDoLokalizacjiPytaneOdmowaIZgoda() {
        val a = UruchomionaAplikacja("T-100", zgodaNaLokalizacje = false)
        val prosba = shadowOf(a.activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), prosba.requestedPermissions.toList())
        // Robolectric shows no dialog, so the user's answer is given by calling the callback with
        // the recorded request code.
        a.activity.onRequestPermissionsResult(prosba.requestCode, prosba.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(ShadowToast.showedToast("Brak pozwolenia na lokalizację"))
        // The callback does not change Robolectric's permission state, so the grant is made first
        // to agree with the GRANTED answer.
        shadowOf(a.activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        a.activity.onRequestPermissionsResult(prosba.requestCode, prosba.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // Idles the main looper once, running the work that the callback posted.
        a.czekaj { true }
        a.widok<View>(R.id.skanowanie_artykulow_SKLEP).performClick()
        assertEquals(2, a.wiersze(R.id.recyclerViewShops).size)
    }
}
