/*
 * Exercises the scanning screen against the local server: the start-up terminal check, the menu,
 * barcode lookup (typed or returned by the scanner), sending prices, renaming and the settings
 * view. The terminal id chooses what the server allows: T-100 can rename, T-200 can scan but not
 * rename, and T-300 leaves the screen locked. Any step that depends on a server reply is awaited
 * with czekaj, because replies arrive asynchronously.
 */
package czb.prices.scanner

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import com.google.zxing.client.android.Intents
import com.google.zxing.integration.android.IntentIntegrator
import czb.prices.stub.Cena
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SkanowanieTest {
    /**
     * A barcode the server knows, named "Mleko 2% 1 l".
     */
    private val mleko = "5901234123457"
    /**
     * Controls that start-up enables together for an allowed terminal and disables together
     * otherwise.
     */
    private val kontrolki = listOf(R.id.aktywnosc_startowa_SKANUJ, R.id.aktywnosc_startowa_PALIWA, R.id.skanowanie_artykulow_EAN,
        R.id.skanowanie_artykulow_GUZIK_SKANOWANIE, R.id.skanowanie_artykulow_SKLEP)

    private fun UruchomionaAplikacja.wpiszKod(kod: String) {
        widok<EditText>(R.id.skanowanie_artykulow_EAN).setText(kod)
        // Fires the keyboard's Done action after the text is set, the event these tests use to
        // start a lookup.
        widok<EditText>(R.id.skanowanie_artykulow_EAN).onEditorAction(EditorInfo.IME_ACTION_DONE)
    }

    private fun UruchomionaAplikacja.info() = tekst(R.id.skanowanie_artykulow_INFO)

    @Test
    fun startSprawdzaTerminalIWlaczaKontrolki() {
        val a = UruchomionaAplikacja("T-100")
        assertEquals(a.activity.getString(R.string.INFO_terminal_gotowy), a.info())
        // The header holds the name, then the address followed by ", ", then the city, a blank
        // line and the hint to tap it.
        assertEquals("Sklep Centrum\nul. Marszałkowska 10, \nWarszawa\n\n(kliknij tutaj żeby zmienić sklep)", a.tekst(R.id.skanowanie_artykulow_SKLEP))
        kontrolki.forEach { assertTrue(a.widok<View>(it).isEnabled) }
    }

    @Test
    fun niezweryfikowanyTerminalZostajeZablokowany() {
        val a = UruchomionaAplikacja("T-300")
        assertEquals(a.activity.getString(R.string.INFO_problem_z_polaczeniem), a.info())
        // When the shop cannot be fetched, the header keeps only the error text and two line
        // breaks.
        assertEquals("Błąd pobierania sklepu...\n\n", a.tekst(R.id.skanowanie_artykulow_SKLEP))
        kontrolki.forEach { assertFalse(a.widok<View>(it).isEnabled) }
    }

    @Test
    fun menuPokazujeIChowaPrzyciski() {
        val a = UruchomionaAplikacja()
        val przyciski = listOf(R.id.aktywnosc_startowa_USTAWIENIA, R.id.aktywnosc_startowa_SKANUJ, R.id.aktywnosc_startowa_PALIWA)
        // The menu buttons start INVISIBLE, not GONE, so they keep their space; each menu click
        // flips them.
        przyciski.forEach { assertEquals(View.INVISIBLE, a.widok<View>(it).visibility) }
        a.widok<View>(R.id.BUTTON_AKTYWNOSC_STARTOWA_MENU).performClick()
        przyciski.forEach { assertEquals(View.VISIBLE, a.widok<View>(it).visibility) }
        a.widok<View>(R.id.BUTTON_AKTYWNOSC_STARTOWA_MENU).performClick()
        przyciski.forEach { assertEquals(View.INVISIBLE, a.widok<View>(it).visibility) }
    }

    @Test
    fun wpisanyKodPokazujeNazweIPolaCeny() {
        val a = UruchomionaAplikacja()
        // An empty code leaves the price field hidden.
        a.wpiszKod("")
        assertEquals(View.GONE, a.widok<View>(R.id.Price).visibility)
        a.wpiszKod(mleko)
        a.czekaj { a.info() == "Mleko 2% 1 l\n$mleko" }
        assertEquals(View.VISIBLE, a.widok<View>(R.id.Price).visibility)
        assertEquals(View.VISIBLE, a.widok<View>(R.id.dodajCene).visibility)
        // An unknown code gives the error text and disables the info view, which is also what
        // opens the rename screen.
        a.wpiszKod("0000000000000")
        a.czekaj { a.info() == "Błąd pobierania nazwy artykułu" }
        assertFalse(a.widok<View>(R.id.skanowanie_artykulow_INFO).isEnabled)
    }

    @Test
    fun zeskanowanyKodTrafiaDoWyszukaniaAAnulowanyCzysciInformacje() {
        val a = UruchomionaAplikacja()
        a.widok<View>(R.id.skanowanie_artykulow_GUZIK_SKANOWANIE).performClick()
        // Takes the intent that the scan button started: ZXing's scan action, sent with
        // IntentIntegrator's request code.
        val skaner = shadowOf(a.activity).nextStartedActivityForResult
        assertEquals(Intents.Scan.ACTION, skaner.intent.action)
        assertEquals(IntentIntegrator.REQUEST_CODE, skaner.requestCode)
        // Returns the code the way the ZXing scanner does, in the Intents.Scan.RESULT extra.
        shadowOf(a.activity).receiveResult(skaner.intent, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, mleko))
        a.czekaj { a.info() == "Mleko 2% 1 l\n$mleko" }
        a.widok<View>(R.id.skanowanie_artykulow_GUZIK_SKANOWANIE).performClick()
        // A cancelled scan with no data clears the info line.
        shadowOf(a.activity).receiveResult(shadowOf(a.activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals("", a.info())
    }

    @Test
    fun cenaTrafiaNaSerwerAPustaJakoZero() {
        val a = UruchomionaAplikacja()
        a.wpiszKod(mleko)
        a.czekaj { a.info().startsWith("Mleko") }
        a.widok<EditText>(R.id.Price).setText("4.99")
        a.widok<View>(R.id.dodajCene).performClick()
        // The screen resets right after the click, before the server has stored the price, so only
        // the server side is awaited.
        assertEquals(a.activity.getString(R.string.INFO_kolejny_artykul), a.info())
        assertEquals(View.GONE, a.widok<View>(R.id.Price).visibility)
        assertEquals("", a.tekst(R.id.skanowanie_artykulow_EAN))
        a.czekaj { a.serwer.ceny.size == 1 }
        a.wpiszKod(mleko)
        a.czekaj { a.info().startsWith("Mleko") }
        // Sent with the price field left empty; it reaches the server as 0.0.
        a.widok<View>(R.id.dodajCene).performClick()
        a.czekaj { a.serwer.ceny.size == 2 }
        // Shop id 1 is the shop that the server's data assigns to T-100.
        assertEquals(listOf(Cena(mleko, 4.99, "T-100", 1), Cena(mleko, 0.0, "T-100", 1)), a.serwer.ceny)
        // Both sends count, the zero price included.
        assertEquals(2, a.activity.LICZNIK_ZESKANOWANYCH)
    }

    @Test
    fun cenaZPrzecinkiemPrzyjetaAKropkaOdrzucona() {
        val a = UruchomionaAplikacja()
        a.wpiszKod(mleko)
        a.czekaj { a.info().startsWith("Mleko") }
        a.widok<EditText>(R.id.Price).setText("3,5")
        a.widok<View>(R.id.dodajCene).performClick()
        a.czekaj { a.serwer.ceny.size == 1 }
        a.widok<View>(R.id.BUTTON_AKTYWNOSC_STARTOWA_MENU).performClick()
        // Goes back to scanning through the menu before the next code.
        a.widok<View>(R.id.aktywnosc_startowa_SKANUJ).performClick()
        a.wpiszKod(mleko)
        a.czekaj { a.info().startsWith("Mleko") }
        a.widok<EditText>(R.id.Price).setText(".")
        // A lone dot is refused with a toast and nothing is stored, as the count of two below
        // shows.
        a.widok<View>(R.id.dodajCene).performClick()
        assertEquals("Nieprawidłowa cena", ShadowToast.getTextOfLatestToast())
        a.widok<EditText>(R.id.Price).setText("2,19")
        a.widok<View>(R.id.dodajCene).performClick()
        a.czekaj { a.serwer.ceny.size == 2 }
        assertEquals(listOf(3.5, 2.19), a.serwer.ceny.map { it.price })
    }

    @Test
    fun zmianaNazwyPokazujeStaraIZapisujeNowa() {
        val a = UruchomionaAplikacja("T-100")
        a.wpiszKod(mleko)
        a.czekaj { a.info().startsWith("Mleko") }
        // performClick returns true only when a click listener ran, so this proves the info view
        // opens the rename screen.
        assertTrue(a.widok<View>(R.id.skanowanie_artykulow_INFO).performClick())
        assertEquals("Mleko 2% 1 l\n$mleko", a.tekst(R.id.layout_nazwa_artykulu_OPIS_STARA_NAZWA))
        a.widok<EditText>(R.id.layout_nazwa_artykulu_POLE_NOWA_NAZWA).setText("Mleko 3,2% 1 l")
        a.widok<View>(R.id.layout_nazwa_artykulu_BUTTON_ZATWIERDZ).performClick()
        // Confirming returns to the scanning layout, whose barcode field exists again.
        assertNotNull(a.activity.findViewById(R.id.skanowanie_artykulow_EAN))
        a.czekaj { a.serwer.nazwy[mleko] == "Mleko 3,2% 1 l" }
    }

    @Test
    fun zmianaNazwyZamknietaBezUprawnienia() {
        val a = UruchomionaAplikacja("T-200")
        a.wpiszKod(mleko)
        a.czekaj { a.info().startsWith("Mleko") }
        // The info view stays disabled even after a successful lookup, because T-200 may not
        // rename.
        assertFalse(a.widok<View>(R.id.skanowanie_artykulow_INFO).isEnabled)
    }

    @Test
    fun ustawieniaPokazujaTerminalWersjeLicznikIUprawnienia() {
        val a = UruchomionaAplikacja("T-200")
        a.widok<View>(R.id.BUTTON_AKTYWNOSC_STARTOWA_MENU).performClick()
        a.widok<View>(R.id.aktywnosc_startowa_USTAWIENIA).performClick()
        assertEquals("TerminalID: T-200\nWersja aplikacji: 1.0", a.tekst(R.id.ustawienia_TerminalID))
        // The scan counter starts at zero on a fresh start.
        assertEquals("0", a.tekst(R.id.USTAWIENIA_TEXTVIEW_SCANNED_COUNT))
        val zaznaczone = listOf(R.id.USTAWIENIA_CHECKBOX_IS_VERIFIED, R.id.USTAWIENIA_CHECKBOX_CAN_SCAN,
            R.id.USTAWIENIA_CHECKBOX_CAN_CHANGE_NAME, R.id.USTAWIENIA_CHECKBOX_IS_WRITING_TO_MAIN_DB).map { a.widok<CheckBox>(it).isChecked }
        // Order: verified, can scan, can change name, writing to the main database.
        assertEquals(listOf(true, true, false, true), zaznaczone)
        // Opening settings hides the menu buttons again.
        assertEquals(View.INVISIBLE, a.widok<View>(R.id.aktywnosc_startowa_USTAWIENIA).visibility)
    }
}
