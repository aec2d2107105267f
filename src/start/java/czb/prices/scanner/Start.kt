// The start: launches AktywnoscStartowa in Robolectric, its host here, against the prices-server
// stand-in (stubs/), as terminal T-100 with the location permission granted and a location in the
// centre of Warsaw, waits for the start-up replies and prints what the screen then shows.
// Run it with: mvn -B -q test -Dtest=Start   (it is not one of the tests)
package czb.prices.scanner

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import czb.prices.stub.SerwerCen
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the prices-server stand-in and then AktywnoscStartowa from the launcher intent that the
 * manifest declares, with the terminal id as the device's ANDROID_ID, and waits for the start-up
 * replies (terminal permissions, then the shop header).
 */
class UruchomionaAplikacja(
    terminal: String = "T-100",
    zgodaNaLokalizacje: Boolean = true,
    szerokosc: Double? = 52.2297,
    dlugosc: Double = 21.0122
) {
    /**
     * A fresh server for each instance, so what one test changes on it (chosen shop, prices,
     * names) never reaches another.
     */
    val serwer = SerwerCen()
    val activity: AktywnoscStartowa

    init {
        // Set before the activity is built, so that the app's very first requests already go to
        // this server's url on a free local port.
        System.setProperty("czb.prices.url", serwer.start())
        val app = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, terminal)
        // Left ungranted, the activity asks for the permission at start, and the permission test
        // then answers that request by hand.
        if (zgodaNaLokalizacje) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // A null latitude simulates no position at all, so the longitude goes unused and there is
        // no last known location.
        if (szerokosc != null) {
            val miejsce = Location(LocationManager.GPS_PROVIDER).apply { latitude = szerokosc; longitude = dlugosc }
            shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(miejsce)
        }
        val start = app.packageManager.getLaunchIntentForPackage(app.packageName)
        // setup() carries the activity through create, start and resume, so its start-up requests
        // are already sent when this returns.
        activity = Robolectric.buildActivity(AktywnoscStartowa::class.java, start).setup().get()
        // A shop header and the error header both satisfy this, since either replaces the loading
        // text; only a server that never answers makes it fail.
        czekaj { tekst(R.id.skanowanie_artykulow_SKLEP).isNotBlank() && tekst(R.id.skanowanie_artykulow_SKLEP) != activity.getString(R.string.SKLEP_pobieranie_informacji) }
    }

    /** Runs the main looper until the condition holds, while the server's replies arrive. */
    fun czekaj(warunek: () -> Boolean) {
        // 500 rounds with 10 ms sleeps give the replies about five seconds. The check runs after
        // each idle, so czekaj { true } just runs the queued main-thread work once.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (warunek()) return
            Thread.sleep(10)
        }
        throw AssertionError("Nie doczekano się odpowiedzi serwera")
    }

    fun <T : View> widok(id: Int): T = activity.findViewById(id)

    /**
     * A missing view or a null text gives an empty string rather than an exception.
     */
    fun tekst(id: Int): String = activity.findViewById<TextView>(id)?.text?.toString() ?: ""
}

@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val aplikacja = UruchomionaAplikacja()
        println("Informacja: " + aplikacja.tekst(R.id.skanowanie_artykulow_INFO))
        println("Sklep: " + aplikacja.tekst(R.id.skanowanie_artykulow_SKLEP).replace("\n", " | "))
        val kontrolki = mapOf(
            "skanuj" to R.id.aktywnosc_startowa_SKANUJ, "paliwa" to R.id.aktywnosc_startowa_PALIWA,
            "kod" to R.id.skanowanie_artykulow_EAN, "skaner" to R.id.skanowanie_artykulow_GUZIK_SKANOWANIE,
            "cena" to R.id.Price, "dodaj cenę" to R.id.dodajCene, "wybór sklepu" to R.id.skanowanie_artykulow_SKLEP
        )
        // Splits the labelled controls into enabled and disabled by their state after start-up.
        val (wlaczone, wylaczone) = kontrolki.entries.partition { aplikacja.widok<View>(it.value).isEnabled }
        println("Włączone: " + wlaczone.map { it.key })
        println("Wyłączone: " + wylaczone.map { it.key })
        aplikacja.serwer.stop()
    }
}
