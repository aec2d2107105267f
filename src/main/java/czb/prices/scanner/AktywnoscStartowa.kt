/*
 * Runs a price-scanning terminal from one activity that swaps layouts into a single FrameLayout
 * container: product scanning, product renaming, shop choice, fuel station choice, fuel price
 * entry, a fuel web page and settings. On start it disables the inputs, reads the device id and
 * requests location. It then asks the server, through JSONRequests, for the terminal's
 * permissions; the reply decides which controls are enabled, and after that the assigned shop is
 * fetched. A code from the ZXing scanner or typed into the EAN field leads to a name lookup and
 * shows the price field, and sending the price resets the scanning screen for the next item. Every
 * server call runs in lifecycleScope and reports failures with a Toast, while the lateinit view
 * fields are bound again each time their layout is inflated.
 */
package czb.prices.scanner

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.zxing.integration.android.IntentIntegrator

import czb.prices.scanner.adapter.NearbyGasStationsAdapter
import czb.prices.scanner.adapter.NearbyShopsAdapter

import kotlinx.coroutines.launch

/**
 * All screens share the container R.id.aktywnosc_startowa_OKNO. Each open* method removes its
 * children and inflates one layout, and the fields of the views it binds then point to the new
 * views. Fields of layouts that are not re-inflated keep pointing to their earlier, detached
 * views.
 */
class AktywnoscStartowa : AppCompatActivity() {

    private lateinit var jsonRequests: JSONRequests // Warstwa komunikacji z serwerem
    private lateinit var ustawienia : Ustawienia
    private lateinit var lokalizacja : Lokalizacja

    // Menu i nawigacja - layout_aktywnosc_startowa
    private lateinit var aktywnosc_startowa_MENU : FloatingActionButton
    private lateinit var aktywnosc_startowa_USTAWIENIA : FloatingActionButton
    private lateinit var aktywnosc_startowa_SKANUJ : FloatingActionButton
    private lateinit var aktywnosc_startowa_PALIWA : FloatingActionButton
    private lateinit var dodajCene : Button
    private lateinit var cena : EditText

    // Wybór stacji paliw - layout_wybor_stacji_paliw
    private lateinit var recyclerViewGasStations : RecyclerView
    private lateinit var wybor_stacji_GUZIK_LOKALIZUJ : Button
    /**
     * Starting list for the station adapter. It is replaced on screen once
     * pobierzPobliskieStacjePaliw gets a non-empty reply.
     */
    private var gasStations: List<nearbyGasStation> = ArrayList()
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult compares against it
     * before reading location.
     */
    private val LOCATION_PERMISSION_REQUEST = 1001

    // Ekran skanowania - layout_skanowanie_artykulow
    private lateinit var skanowanie_artykulow_GUZIK_SKANOWANIE: Button
    private lateinit var skanowanieArtykulowSklep: TextView
    private lateinit var skanowanie_artykulow_INFO : TextView
    private lateinit var skanowanie_artykulow_EAN: EditText
    private lateinit var skanowanie_artykulow_OPISPOLAEAN: TextView


    // Funkcja LOKALIZUJ_SKLEP
    private lateinit var recyclerViewShops: RecyclerView
    private lateinit var wybor_sklepu_GUZIK_LOKALIZUJ: Button

    private lateinit var paliwa_ZLOKALIZUJ_STACJE : Button

    // Funkcja USTAWIENIA
    private lateinit var USTAWIENIA_TEXTVIEW_SCANNED_COUNT : TextView
    /**
     * Counts prices sent since this activity instance was created. It is incremented whether or
     * not the server accepts the price, and it starts again from 0 whenever the activity is
     * recreated.
     */
    var LICZNIK_ZESKANOWANYCH : Int = 0

    // ZMIANA_NAZWY
    private lateinit var layout_nazwa_artykulu_OPIS_STARA_NAZWA : TextView
    private lateinit var layout_nazwa_artykulu_POLE_NOWA_NAZWA : EditText
    private lateinit var layout_nazwa_artykulu_OPIS_EAN : TextView
    private lateinit var layout_nazwa_artykulu_BUTTON_ZATWIERDZ : Button

    // POLA CENY
    private lateinit var layout_wprowadzanie_cen_paliw_TEXTVIEW_INFO : TextView
    private lateinit var layout_wprowadzanie_cen_paliw_BUTTON_DODAJ : Button
    private lateinit var layout_wprowadzanie_cen_paliw_TEXTVIEW_PB95 : TextView
    private lateinit var layout_wprowadzanie_cen_paliw_POLE_PB95 : EditText
    private lateinit var layout_wprowadzanie_cen_paliw_TEXTVIEW_PB98 : TextView
    private lateinit var layout_wprowadzanie_cen_paliw_POLE_PB98 : EditText
    private lateinit var layout_wprowadzanie_cen_paliw_TEXTVIEW_ON : TextView
    private lateinit var layout_wprowadzanie_cen_paliw_POLE_ON : EditText
    private lateinit var layout_wprowadzanie_cen_paliw_TEXTVIEW_LPG : TextView
    private lateinit var layout_wprowadzanie_cen_paliw_POLE_LPG : EditText

    /**
     * Starting list for the shop adapter in openWyborSklepu. Nothing in this class assigns it
     * again, so the list on screen stays empty until the nearby-shops reply installs a new
     * adapter.
     */
    private var shops: List<nearbyShop> = ArrayList() // lista sklepów




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Edge-to-edge drawing lets content go under the system bars, so the inset listener below
        // is needed to push it back out.
        enableEdgeToEdge()
        setContentView(R.layout.layout_aktywnosc_startowa)


        // Obsługa odstępów systemowych (edge-to-edge)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // The padding matches the system bar sizes, so no view in R.id.main sits under the
            // status or navigation bar.
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            // The insets are returned unconsumed so that child views can still read them.
            insets
        }

        // Inicjalizacja głównych przycisków
        aktywnosc_startowa_MENU = findViewById(R.id.BUTTON_AKTYWNOSC_STARTOWA_MENU)
        aktywnosc_startowa_USTAWIENIA = findViewById(R.id.aktywnosc_startowa_USTAWIENIA)
        aktywnosc_startowa_SKANUJ = findViewById(R.id.aktywnosc_startowa_SKANUJ)
        aktywnosc_startowa_PALIWA = findViewById(R.id.aktywnosc_startowa_PALIWA)

        // This is the container that every later screen is inflated into. The scanning layout is
        // inflated here with attachToRoot true, so it shows at once.
        val aktywnosc_startowa_OKNO = findViewById<FrameLayout>(R.id.aktywnosc_startowa_OKNO)
        // Nadmuchuję layout_skanowanie_artykulow do kontenera
        layoutInflater.inflate(R.layout.layout_skanowanie_artykulow, aktywnosc_startowa_OKNO, true)

        // Komponenty ekranu skanowania
        dodajCene = aktywnosc_startowa_OKNO.findViewById(R.id.dodajCene)

        cena = aktywnosc_startowa_OKNO.findViewById(R.id.Price)

        skanowanie_artykulow_INFO = aktywnosc_startowa_OKNO.findViewById(R.id.skanowanie_artykulow_INFO)
        skanowanie_artykulow_EAN = aktywnosc_startowa_OKNO.findViewById(R.id.skanowanie_artykulow_EAN)
        skanowanie_artykulow_GUZIK_SKANOWANIE = aktywnosc_startowa_OKNO.findViewById(R.id.skanowanie_artykulow_GUZIK_SKANOWANIE)
        skanowanie_artykulow_OPISPOLAEAN = aktywnosc_startowa_OKNO.findViewById(R.id.skanowanie_artykulow_OPISPOLAEAN)
        skanowanieArtykulowSklep = aktywnosc_startowa_OKNO.findViewById(R.id.skanowanie_artykulow_SKLEP)
        wybor_sklepu_GUZIK_LOKALIZUJ = aktywnosc_startowa_OKNO.findViewById(R.id.wybor_sklepu_GUZIK_LOKALIZUJ)

        // This must come after the findViewById calls above, because disableButtons writes to
        // those lateinit fields. It does not touch ustawienia, which is only created further down.
        disableButtons()

        // The blank lines reserve header height until pobierzSklep replaces the text with the shop
        // details.
        skanowanieArtykulowSklep.text = " \n \n \n"

        // Ustawienie wartości pobranych z programowania terminala
        ustawienia = Ustawienia()
        // The device id is read before any request, since every server call below sends
        // ustawienia.terminalId.
        ustawienia.pobierzDeviceId(this)
        // Oraz inicjalizacja lokalizacji
        // Sprawdzanie czy mamy uprawnienie do lokalizacji
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives later in onRequestPermissionsResult, which starts
            // pobierzLokalizacje only when permission was granted.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), LOCATION_PERMISSION_REQUEST)
        } else {
            // The location is read in a coroutine, so lokalizacja may still be unset when the
            // screens below first check it.
            pobierzLokalizacje()
        }

        // Obsługa wejścia tekstu - pole z kodem EAN
        setupEANListener()

        // This must exist before pobierzUstawieniaTerminala, whose coroutine uses it. The EAN
        // listener set above only reaches jsonRequests after user input, so it is set up in time.
        jsonRequests = JSONRequests()

        // Pobieranie ustawień z serwera
        pobierzUstawieniaTerminala()


        // Holds the menu button and the three action buttons. wyswietl is called by the menu
        // button and again after each menu action.
        val menuGlowne = HandlerGlowneMenu(
            aktywnosc_startowa_MENU,
            aktywnosc_startowa_USTAWIENIA, // Przycisk "Ustawienia"
            aktywnosc_startowa_SKANUJ, // Przycisk "Skanuj"
            aktywnosc_startowa_PALIWA // Przycisk "Stacje"
        )

        // Only the menu button opens the menu; each action button below also calls wyswietl after
        // switching the screen.
        aktywnosc_startowa_MENU.setOnClickListener {
            menuGlowne.wyswietl()
        }

        // Starts the ZXing scan; the result comes back in onActivityResult.
        skanowanie_artykulow_GUZIK_SKANOWANIE.setOnClickListener{ scanButton() }

        // AKTYWNOSC_STARTOWA_MENU
        aktywnosc_startowa_USTAWIENIA.setOnClickListener{ openUstawienia()
            menuGlowne.wyswietl()
        }

        aktywnosc_startowa_SKANUJ.setOnClickListener{ openSkanowanie()
            menuGlowne.wyswietl()
        }

        // skanowanie_artykulow_INFO stays disabled until pobierzNazweArtykulu enables it (only
        // when ustawienia.canModifyNames), so this click only works after a name has been found.
        skanowanie_artykulow_INFO.setOnClickListener{ openZmianaNazwy()

        }


                        // Tapping the shop header opens the list of nearby shops so the terminal
                        // can be moved to another shop.
                        skanowanieArtykulowSklep.setOnClickListener{
                            // Umożliwia zmianę sklepu
                            openWyborSklepu()
                            menuGlowne.wyswietl()
                        }

        aktywnosc_startowa_PALIWA.setOnClickListener{ openWyborStacjiPaliw()
            menuGlowne.wyswietl()
        }

        // This handler is the same as the one set in openSkanowanie, which sets it again on each
        // new inflation of the scanning layout.
        dodajCene.setOnClickListener {
            // Jeżeli cena jest pusta wpisz domyślną 0.00
            if (cena.text.isNullOrBlank()) {
                cena.setText("0.00")
            }
            val EANText = skanowanie_artykulow_EAN.text.toString()
            // After the blank check, null means the text is not a number. For example "1.2.3"
            // gives a Toast and nothing is sent, while "4,99" is read as 4.99f.
            val wartoscCeny = odczytajCene(cena)
                ?: return@setOnClickListener Toast.makeText(this@AktywnoscStartowa, "Nieprawidłowa cena", Toast.LENGTH_SHORT).show()
            // wyslijCene also clears the EAN field and hides the price controls for the next item.
            wyslijCene(EANText, wartoscCeny)
        }

    }

    // Załączenie przycisków
    private fun enableButtons() {
        // If the terminal is not verified, nothing is changed here, so the controls stay disabled
        // as disableButtons left them.
        if (ustawienia.isVerified) {
            // The fuel-station button depends on canScan too, and there is no separate flag for
            // it.
            aktywnosc_startowa_SKANUJ.isEnabled = ustawienia.canScan
            aktywnosc_startowa_PALIWA.isEnabled = ustawienia.canScan
            dodajCene.isEnabled = ustawienia.canScan
            cena.isEnabled = ustawienia.canScan
            skanowanie_artykulow_EAN.isEnabled = ustawienia.canScan
            skanowanie_artykulow_GUZIK_SKANOWANIE.isEnabled = ustawienia.canScan
            skanowanieArtykulowSklep.isEnabled = ustawienia.canScan
        }
    }
    // Wyłączenie przycisków
    private fun disableButtons() {
        // The placeholder message is shown until pobierzUstawieniaTerminala replaces it with its
        // own strings.
        skanowanie_artykulow_INFO.text = "Pobieranie ustawień z serwera..."
        aktywnosc_startowa_SKANUJ.isEnabled = false
        aktywnosc_startowa_PALIWA.isEnabled = false
        dodajCene.isEnabled = false
        cena.isEnabled = false
        skanowanie_artykulow_EAN.isEnabled = false
        skanowanie_artykulow_GUZIK_SKANOWANIE.isEnabled = false
        skanowanieArtykulowSklep.isEnabled = false
        // INFO is not enabled again by enableButtons; only a successful name lookup enables it.
        skanowanie_artykulow_INFO.isEnabled = false
    }

    /**
     * Only one settings request is sent, from onCreate. Its result decides what enableButtons
     * unlocks, and the shop header is fetched after the reply.
     */
    private fun pobierzUstawieniaTerminala() {
        skanowanie_artykulow_INFO.text = getString(R.string.USTAWIENIA_pobieranie)
        // Runs on the main dispatcher of lifecycleScope, so the view updates inside the callbacks
        // are on the UI thread, and the job is cancelled when the activity is destroyed.
        lifecycleScope.launch {
            // Pobierz TerminalID z klasy Ustawienia
            val terminalId = ustawienia.terminalId

            // Wysyłamy zapytanie do serwera z TerminalID
            val wynik = jsonRequests.sendJSON_getTerminalPermissions(terminalId)

            // updateSettingsFromJson runs before the message is chosen, because the message reads
            // the flags that it updates.
            wynik.onSuccess { odpowiedz ->
                // Aktualizacja ustawień na podstawie odpowiedzi z serwera
                ustawienia.updateSettingsFromJson(odpowiedz)

                // Wyświetlanie komunikatu na podstawie odpowiedzi
                skanowanie_artykulow_INFO.text = if (odpowiedz.success) {
                    // Only success, verified and canScan all true gives the "ready" text. Any
                    // other combination, such as success with isVerified false, shows the
                    // connection-problem string.
                    if (ustawienia.isVerified) {
                        if (ustawienia.canScan) {
                            getString(R.string.INFO_terminal_gotowy)
                        } else {
                            getString(R.string.INFO_problem_z_polaczeniem)
                        }
                    } else {
                        getString(R.string.INFO_problem_z_polaczeniem)
                    }
                } else {
                    getString(R.string.INFO_problem_z_polaczeniem)
                }
            }.onFailure { błąd ->
                Toast.makeText(this@AktywnoscStartowa, "Błąd połączenia UST: ${błąd.localizedMessage}", Toast.LENGTH_LONG).show()
            }
            // Runs after both success and failure. After a failure the settings were not updated,
            // so enableButtons acts on whatever ustawienia already holds.
            enableButtons()
            pobierzSklep()
        }
    }

    /**
     * Each call starts a new coroutine and returns at once. Callers that check
     * ::lokalizacja.isInitialized right after calling it see only a location from an earlier call.
     */
    private fun pobierzLokalizacje() {

        lifecycleScope.launch {
            // A new provider is created on every call, and nothing from earlier calls is reused.
            val lokalizacjaProvider = LokalizacjaProvider(this@AktywnoscStartowa)

            try {
                // lokalizacja is set only when the call returns. If it throws, the field keeps its
                // earlier value or stays uninitialised.
                lokalizacja = lokalizacjaProvider.getAktualnaLokalizacja()

            } catch (e: Exception) {
                // The exception is caught here, so a failed lookup does not end the coroutine with
                // an error.
                Toast.makeText(this@AktywnoscStartowa, "Błąd pobierania lokalizacji: ${e.message}", Toast.LENGTH_LONG).show()
            }
        }
    }

    // Pobieranie informacji o sklepie
    private fun pobierzSklep() {
        // The placeholder stays until the reply; a failed request shows the same error as a refusal.
        skanowanieArtykulowSklep.text = getString(R.string.SKLEP_pobieranie_informacji)

        // The request sends only the terminal id; the server decides which shop belongs to it.
        lifecycleScope.launch {
            val wynik = jsonRequests.sendJSON_getShop(
                ustawienia.terminalId
            )
            // The text has name, address and city on separate lines, then a hint that tapping the
            // header changes the shop.
            wynik.onSuccess { odpowiedz ->
                skanowanieArtykulowSklep.text = if (odpowiedz.success) {
                    // Wyświetlenie informacji o sklepie
                    "${odpowiedz.shopName}\n${odpowiedz.shopAddress}, \n${odpowiedz.shopCity}\n\n(kliknij tutaj żeby zmienić sklep)"
                }
                else {
                    "Błąd pobierania sklepu...\n\n"
                }
            }
            // A network or parsing failure leaves the same header text as a refused request.
            wynik.onFailure {
                skanowanieArtykulowSklep.text = "Błąd pobierania sklepu...\n\n"
            }
        }
    }

    // Pobieranie pobliskich sklepów
    private fun pobierzPobliskieSklepy(
        recyclerView: RecyclerView,
        latitude: Double,
        longitude: Double,
        terminalID: String) {
        // The target RecyclerView is passed in because openWyborSklepu binds a new one on each
        // call, and this fills the one bound at the time of the request.
        lifecycleScope.launch {
            val wynik = jsonRequests.sendJSON_getNearbyShops(latitude, longitude, terminalID)
            wynik.onSuccess { odpowiedz ->
                if (odpowiedz.success) {
                    val pobraneSklepy = odpowiedz.nearbyShops
                    // Null and empty lists both go to the else branch, which shows the server's
                    // message instead of changing the list.
                    if (!pobraneSklepy.isNullOrEmpty()) {
                        // Ustawienia RecyclerView i Adapter
                        recyclerView.layoutManager = LinearLayoutManager(this@AktywnoscStartowa)

                        // Inicjalizacja adaptera
                        recyclerView.adapter = NearbyShopsAdapter(
                            pobraneSklepy
                        ) { wybranySklep ->
                            // Kliknięcie na sklep
                            wyslijWybranySklep(wybranySklep)
                        }
                    } else {
                        // Komunikat, o ile nie ma pobliskich Sklepów
                        // --> co oznacza, że lista sklepów jest pusta
                        Toast.makeText(this@AktywnoscStartowa, odpowiedz.message, Toast.LENGTH_SHORT).show()
                    }
                } else {
                    // success false shows the server's message and leaves the list that
                    // openWyborSklepu installed.
                    Toast.makeText(this@AktywnoscStartowa, odpowiedz.message, Toast.LENGTH_SHORT).show()
                }
            }

            // Network or parsing failure; the list on screen is not changed.
            wynik.onFailure { błąd ->
                Toast.makeText(this@AktywnoscStartowa, "Błąd pobierania danych: ${błąd.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    // Pobieranie pobliskich stacji paliw
    private fun pobierzPobliskieStacjePaliw(
        recyclerView: RecyclerView,
        latitude: Double,
        longitude: Double,
        terminalID: String
    ) {
        // Works like pobierzPobliskieSklepy, but this adapter's click opens fuel price entry
        // instead of sending a choice to the server.
        lifecycleScope.launch {
            val wynik = jsonRequests.sendJSON_getNearbyGasStations(latitude, longitude, terminalID)
            wynik.onSuccess { odpowiedz ->
                if (odpowiedz.success) {
                    val pobraneStacje = odpowiedz.nearbyGasStations
                    // Null and empty lists both keep the starting adapter, whose click only shows
                    // the station id in a Toast.
                    if (!pobraneStacje.isNullOrEmpty()) {
                        // Ustawienia RecyclerView i Adapter
                        recyclerView.layoutManager = LinearLayoutManager(this@AktywnoscStartowa)

                        // Inicjalizacja adaptera
                        recyclerView.adapter = NearbyGasStationsAdapter(
                            pobraneStacje
                        ) { wybranaStacja ->
                            // Kliknięcie na stację - otwiera wprowadzanie cen paliw
                            wybierzWybranaStacje(
                                wybranaStacja
                            )
                        }
                    } else {
                        // Komunikat, o ile nie ma pobliskich stacji
                        // --> co oznacza, że lista stacji jest pusta
                        Toast.makeText(this@AktywnoscStartowa, odpowiedz.message, Toast.LENGTH_SHORT)
                            .show()
                    }
                } else {
                    // success false leaves the starting list on screen.
                    Toast.makeText(this@AktywnoscStartowa, odpowiedz.message, Toast.LENGTH_SHORT)
                        .show()
                }
            }

            wynik.onFailure { błąd ->
                Toast.makeText(this@AktywnoscStartowa, "Błąd pobierania danych: ${błąd.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    // Pobieranie nazwy artykułu
    private fun pobierzNazweArtykulu(barcode: String) {
        // The field is locked while the lookup runs. It is enabled again only after a failure
        // here, or by wyslijCene, wyslijCenyPaliw or wyslijWybranySklep.
        skanowanie_artykulow_EAN.isEnabled = false

        lifecycleScope.launch {
            val wynik = jsonRequests.sendJSON_getProductName(
                barcode
            )
            // On success the INFO text becomes the name and the code on two lines. openZmianaNazwy
            // copies that text as the old name.
            wynik.onSuccess { odpowiedz ->
                if (odpowiedz.success) {
                    // Odblokuj przycisk zmiany nazwy
                    if (ustawienia.canModifyNames) { skanowanie_artykulow_INFO.isEnabled = true }
                        // Wyświetlenie nazwy artykułu i kodu
                        skanowanie_artykulow_INFO.text = odpowiedz.name + "\n" + barcode
                        // The label changes from "Wprowadź kod:" to show that the field now holds
                        // the code that was looked up.
                        skanowanie_artykulow_OPISPOLAEAN.text = "Zeskanowany kod:"
                        skanowanie_artykulow_EAN.setText(barcode)
                    } else {
                        // A refused lookup also disables INFO, so renaming cannot start for an
                        // unknown code. The EAN field stays locked, while the price field shown by
                        // the caller stays usable.
                        skanowanie_artykulow_INFO.text = "Błąd pobierania nazwy artykułu"
                        skanowanie_artykulow_INFO.isEnabled = false
                    }
            }

            // Only a network or parsing failure unlocks the EAN field again for another try.
            wynik.onFailure { błąd ->
                Toast.makeText(this@AktywnoscStartowa, "Błąd pobierania artykułu: ${błąd.localizedMessage}", Toast.LENGTH_LONG).show()
                // The price controls that the caller made visible stay visible.
                skanowanie_artykulow_EAN.isEnabled = true
            }
        }
    }

    // Wysyłanie ceny
    private fun wyslijCene(barcode: String, Price: Float) {

        // The server reply only produces a Toast on refusal; a success shows nothing.
        lifecycleScope.launch {
            val wynik = jsonRequests.sendJSON_AddPrice(
                barcode,
                Price,
                ustawienia.terminalId)
            // onSuccess only means a reply arrived, so odpowiedz.success still has to be checked.
            wynik.onSuccess { odpowiedz ->
                if (!odpowiedz.success) {
                    Toast.makeText(this@AktywnoscStartowa, "Błąd: ${odpowiedz.message}", Toast.LENGTH_LONG).show()
                }
            }
            wynik.onFailure { błąd ->
                Toast.makeText(this@AktywnoscStartowa, "Błąd połączenia: ${błąd.localizedMessage}", Toast.LENGTH_LONG).show()

            }
        }
        // These steps run right after the coroutine is launched, before the server replies. The
        // screen is reset for the next item whatever the result.
        skanowanie_artykulow_EAN.isEnabled = true
        skanowanie_artykulow_EAN.setText("")
        ustawWidocznoscPolCeny(false)
        skanowanie_artykulow_INFO.text = getString(R.string.INFO_kolejny_artykul)
        skanowanie_artykulow_OPISPOLAEAN.text = "Wprowadź kod:"
        skanowanie_artykulow_INFO.isEnabled = false
        // Counted on each send, including ones the server later refuses or that fail to connect.
        LICZNIK_ZESKANOWANYCH++
    }

    // Wysyłanie cen na stację
    private fun wyslijCenyPaliw(
        gasStationID : Int,
        PB95 : Float,
        PB98 : Float,
        ON : Float,
        LPG : Float
    )
    {
        // Each of the four prices is sent as a Float; fields left empty arrive here as 0.0f from
        // the caller.
        lifecycleScope.launch {
            val wynik = jsonRequests.sendJSON_AddGasPrices(
                gasStationID,
                PB95,
                PB98,
                ON,
                LPG,
                ustawienia.terminalId
            )
            // Unlike wyslijCene, a successful reply shows a confirmation Toast.
            wynik.onSuccess { odpowiedz ->
                if (odpowiedz.success) {
                    Toast.makeText(this@AktywnoscStartowa, "Paliwa zostały wprowadzone", Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(this@AktywnoscStartowa, "Błąd: ${odpowiedz.message}", Toast.LENGTH_LONG).show()
                }
            }
            wynik.onFailure { błąd ->
                Toast.makeText(this@AktywnoscStartowa, "Błąd połączenia: ${błąd.localizedMessage}", Toast.LENGTH_LONG).show()

            }
        }
        // This reset also runs without waiting for the reply. It writes to the scanning views
        // bound before the fuel layout replaced them, and the caller then inflates a new scanning
        // layout.
        skanowanie_artykulow_EAN.isEnabled = true
        skanowanie_artykulow_EAN.setText("")
        ustawWidocznoscPolCeny(false)
        skanowanie_artykulow_INFO.text = getString(R.string.INFO_kolejny_artykul)
        skanowanie_artykulow_OPISPOLAEAN.text = "Wprowadź kod:"
        skanowanie_artykulow_INFO.isEnabled = false
        LICZNIK_ZESKANOWANYCH++
    }

    // Wysyłanie wybranego sklepu
    private fun wyslijWybranySklep(shop: nearbyShop) {

        // On success the terminal is moved to the chosen shop, and the screen returns to scanning
        // with a refreshed header.
        lifecycleScope.launch {
            val wynik = jsonRequests.sendJSON_setShop(shop.shopID, ustawienia.terminalId)
            // Both a refusal and a failure leave the shop list on screen so another shop can be
            // chosen.
            wynik.onSuccess { odpowiedz ->
                if (odpowiedz.success) {
                    Toast.makeText(this@AktywnoscStartowa, "Sklep ustawiony pomyślnie", Toast.LENGTH_SHORT).show()
                    // Przechodzimy do strony skanowania/cennika po ustawieniu sklepu
                    openSkanowanie()
                    // openSkanowanie ends by disabling the EAN field, so it is enabled again here.
                    skanowanie_artykulow_EAN.isEnabled = true
                    skanowanie_artykulow_EAN.setText("")
                    ustawWidocznoscPolCeny(false)
                    // Shows the "ready" text again, because the new shop starts a fresh scanning
                    // session.
                    skanowanie_artykulow_INFO.text = getString(R.string.INFO_terminal_gotowy)

                    skanowanie_artykulow_OPISPOLAEAN.text = "Wprowadź kod:"
                    skanowanie_artykulow_INFO.isEnabled = false
                } else {
                    Toast.makeText(this@AktywnoscStartowa, "Błąd: ${odpowiedz.message}", Toast.LENGTH_LONG).show()
                }
            }
            wynik.onFailure { błąd ->
                Toast.makeText(this@AktywnoscStartowa, "Błąd połączenia: ${błąd.localizedMessage}", Toast.LENGTH_LONG).show()
            }
        }
    }

    // Po kliknięciu na stację paliw
    private fun wybierzWybranaStacje(stacja: nearbyGasStation) {

        // Deklarujemy zmienną, która przechowuje referencję do kontenera, gdzie będzie 'nadmuchany'
        // oraz który zawiera elementy dla pól tekstowych
        val layout_wprowadzanie_cen_paliw = findViewById<FrameLayout>(R.id.aktywnosc_startowa_OKNO)
        // Usuwamy poprzednie
        layout_wprowadzanie_cen_paliw.removeAllViews()
        // Nadmuchuję layout_wprowadzanie_cen_paliw do kontenera
        layoutInflater.inflate(R.layout.layout_wprowadzanie_cen_paliw, layout_wprowadzanie_cen_paliw, true)

        // Komponenty Input
        layout_wprowadzanie_cen_paliw_TEXTVIEW_INFO = layout_wprowadzanie_cen_paliw.findViewById(R.id.layout_wprowadzanie_cen_paliw_TEXTVIEW_INFO)
        // Each view is looked up in the freshly inflated fuel layout. The fields keep these views
        // until the next station is chosen.
        layout_wprowadzanie_cen_paliw_TEXTVIEW_PB95 = layout_wprowadzanie_cen_paliw.findViewById(R.id.layout_wprowadzanie_cen_paliw_TEXTVIEW_PB95)
        layout_wprowadzanie_cen_paliw_POLE_PB95 = layout_wprowadzanie_cen_paliw.findViewById(R.id.layout_wprowadzanie_cen_paliw_POLE_PB95)
        layout_wprowadzanie_cen_paliw_TEXTVIEW_PB98 = layout_wprowadzanie_cen_paliw.findViewById(R.id.layout_wprowadzanie_cen_paliw_TEXTVIEW_PB98)
        layout_wprowadzanie_cen_paliw_POLE_PB98 = layout_wprowadzanie_cen_paliw.findViewById(R.id.layout_wprowadzanie_cen_paliw_POLE_PB98)
        layout_wprowadzanie_cen_paliw_TEXTVIEW_ON = layout_wprowadzanie_cen_paliw.findViewById(R.id.layout_wprowadzanie_cen_paliw_TEXTVIEW_ON)
        layout_wprowadzanie_cen_paliw_POLE_ON = layout_wprowadzanie_cen_paliw.findViewById(R.id.layout_wprowadzanie_cen_paliw_POLE_ON)
        layout_wprowadzanie_cen_paliw_TEXTVIEW_LPG = layout_wprowadzanie_cen_paliw.findViewById(R.id.layout_wprowadzanie_cen_paliw_TEXTVIEW_LPG)
        layout_wprowadzanie_cen_paliw_POLE_LPG = layout_wprowadzanie_cen_paliw.findViewById(R.id.layout_wprowadzanie_cen_paliw_POLE_LPG)
        layout_wprowadzanie_cen_paliw_BUTTON_DODAJ = layout_wprowadzanie_cen_paliw.findViewById(R.id.layout_wprowadzanie_cen_paliw_BUTTON_DODAJ)


        // Komunikat TextView
        layout_wprowadzanie_cen_paliw_TEXTVIEW_INFO.text = "Wybrano stację:" +"\n" + stacja.stationName

        // Buttony
        layout_wprowadzanie_cen_paliw_BUTTON_DODAJ.setOnClickListener{

            // An empty or non-numeric fuel field is sent as 0.0f. A comma, as in "6,49", is read as
            // the decimal point.
            val cenaPB95 = odczytajCene(layout_wprowadzanie_cen_paliw_POLE_PB95) ?: 0.0f
            val cenaPB98 = odczytajCene(layout_wprowadzanie_cen_paliw_POLE_PB98) ?: 0.0f
            val cenaON = odczytajCene(layout_wprowadzanie_cen_paliw_POLE_ON) ?: 0.0f
            val cenaLPG = odczytajCene(layout_wprowadzanie_cen_paliw_POLE_LPG) ?: 0.0f

            // The send and the screen reset in wyslijCenyPaliw come first, and then openSkanowanie
            // inflates a new scanning layout and binds its fields.
            wyslijCenyPaliw(stacja.stationID, cenaPB95, cenaPB98, cenaON, cenaLPG)
            // openSkanowanie also fetches the shop header again and disables the EAN field.
            openSkanowanie()
            // This enables again the EAN field that openSkanowanie just disabled, so a new code
            // can be typed at once.
            skanowanie_artykulow_EAN.isEnabled = true
        }

    }

    // Wysyłanie zmiany nazwy
    private fun zaktualizujNazweArtykulu(barcode: String, name: String) {
        // The new name is sent as typed, and only Toasts report the outcome. The scanning screen
        // does not wait for the reply.
        lifecycleScope.launch {
            val wynik = jsonRequests.sendJSON_updateProductName(
                                        barcode,
                                        name,
                                        ustawienia.terminalId
            )
            // On success the INFO label is not updated; it is rebuilt when the scanning layout is
            // inflated again.
            wynik.onSuccess { odpowiedz ->
                if (odpowiedz.success) {
                    Toast.makeText(this@AktywnoscStartowa, "Nazwa dla $barcode zaktualizowana pomyślnie", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this@AktywnoscStartowa, "Błąd: ${odpowiedz.message}", Toast.LENGTH_LONG).show()
                }
            }
            wynik.onFailure { błąd ->
                Toast.makeText(this@AktywnoscStartowa, "Błąd połączenia: ${błąd.localizedMessage}", Toast.LENGTH_LONG).show()
            }
        }
    }






    // Skanowanie
    private fun scanButton() {
        // The integrator is built around this activity, so the scan result is delivered to its
        // onActivityResult.
        val integrator = IntentIntegrator(this)
        // Not locked, so the scanner screen can rotate with the device.
        integrator.setOrientationLocked(false)
        integrator.initiateScan()
    }

    // Okno skanowania - funkcja otwarcia okna i wyświetlenia layout_skanowanie_artykulow
    private fun openSkanowanie() {
        // Deklarujemy zmienną, która przechowuje referencję do kontenera, gdzie będzie 'nadmuchany'
        // oraz który zawiera elementy dla pól tekstowych wybierania
        val layout = findViewById<FrameLayout>(R.id.aktywnosc_startowa_OKNO)
        // Usuwamy poprzednie
        layout.removeAllViews()
        // Nadmuchuję layout_skanowanie_artykulow do kontenera
        layoutInflater.inflate(R.layout.layout_skanowanie_artykulow, layout, true)

        // Uzyskanie dostępu do komponentów przycisków głównych
        skanowanie_artykulow_GUZIK_SKANOWANIE = layout.findViewById(R.id.skanowanie_artykulow_GUZIK_SKANOWANIE)

        // The scanning fields are bound again here because the container was cleared.
        // wybor_sklepu_GUZIK_LOKALIZUJ is not bound again here.
        skanowanieArtykulowSklep = layout.findViewById(R.id.skanowanie_artykulow_SKLEP)


        skanowanie_artykulow_INFO = layout.findViewById(R.id.skanowanie_artykulow_INFO)
        skanowanie_artykulow_EAN = layout.findViewById(R.id.skanowanie_artykulow_EAN)
        skanowanie_artykulow_OPISPOLAEAN = layout.findViewById(R.id.skanowanie_artykulow_OPISPOLAEAN)
        skanowanie_artykulow_OPISPOLAEAN.text = "Wprowadź kod:"
        skanowanie_artykulow_INFO.text = getString(R.string.INFO_terminal_gotowy)
        skanowanie_artykulow_INFO.isEnabled = false
        // The price field and its button start with whatever visibility the layout file gives
        // them; ustawWidocznoscPolCeny changes it later.
        cena = layout.findViewById(R.id.Price)
        dodajCene = layout.findViewById(R.id.dodajCene)




        // Pobranie informacji o sklepie w celu wyświetlenia w nagłówku strony
        pobierzSklep()


        // Implementacja listenera obsługującego wprowadzenie i pobranie kodu EAN z klawiatury ręcznej
        setupEANListener()

        // The handlers must be set again because the earlier ones belonged to the removed views.
        skanowanie_artykulow_GUZIK_SKANOWANIE.setOnClickListener{
            scanButton()
        }


        skanowanieArtykulowSklep.setOnClickListener{
            openWyborSklepu()
        }


        skanowanie_artykulow_INFO.setOnClickListener {
            openZmianaNazwy()
        }

        // Same price handler as in onCreate: a blank price becomes "0.00", and text that is not a
        // number stops with a Toast.
        dodajCene.setOnClickListener {
            // Jeżeli cena jest pusta wpisz domyślną 0.00
            if (cena.text.isNullOrBlank()) {
                cena.setText("0.00")
            }
            val EANText = skanowanie_artykulow_EAN.text.toString()
            val wartoscCeny = odczytajCene(cena)
                ?: return@setOnClickListener Toast.makeText(this@AktywnoscStartowa, "Nieprawidłowa cena", Toast.LENGTH_SHORT).show()
            wyslijCene(EANText, wartoscCeny)
        }

        // setOnEditorActionListener replaces the listener set by the call above, so only one
        // listener stays on the field.
        setupEANListener()

        // The field stays locked on arrival. Callers such as wybierzWybranaStacje and
        // wyslijWybranySklep enable it when typing should be allowed.
        skanowanie_artykulow_EAN.isEnabled = false
    }


    // Funkcja LAYOUT_ZMIANA_NAZWY
    private fun openZmianaNazwy() {

        // Deklarujemy zmienną, która przechowuje referencję do kontenera, gdzie będzie 'nadmuchany'
        // oraz który zawiera elementy dla pól tekstowych wybierania
        val layout = findViewById<FrameLayout>(R.id.aktywnosc_startowa_OKNO)
        // Usuwamy poprzednie
        layout.removeAllViews()
        // Nadmuchuję layout_nazwa_artykulu.
        layoutInflater.inflate(R.layout.layout_nazwa_artykulu, layout, true)

        // Uzyskanie dostępu do komponentów przycisków głównych
        layout_nazwa_artykulu_OPIS_STARA_NAZWA = layout.findViewById(R.id.layout_nazwa_artykulu_OPIS_STARA_NAZWA)


        // The scanning views are removed from the container, but their fields keep them. The
        // confirm handler below reads the EAN from that earlier field.
        layout_nazwa_artykulu_POLE_NOWA_NAZWA = layout.findViewById(R.id.layout_nazwa_artykulu_POLE_NOWA_NAZWA)
        layout_nazwa_artykulu_OPIS_EAN = layout.findViewById(R.id.layout_nazwa_artykulu_OPIS_EAN)
        layout_nazwa_artykulu_BUTTON_ZATWIERDZ = layout.findViewById(R.id.layout_nazwa_artykulu_BUTTON_ZATWIERDZ)

        // Copies the two-line "name, then code" text that pobierzNazweArtykulu set.
        layout_nazwa_artykulu_OPIS_STARA_NAZWA.text = skanowanie_artykulow_INFO.text

        layout_nazwa_artykulu_POLE_NOWA_NAZWA.setText("")
        // Focus goes straight to the empty new-name field.
        layout_nazwa_artykulu_POLE_NOWA_NAZWA.requestFocus()

        layout_nazwa_artykulu_BUTTON_ZATWIERDZ.setOnClickListener{
            // skanowanie_artykulow_EAN still refers to the scanning view bound before this layout
            // replaced it, so it gives the code looked up there.
            val EANText = skanowanie_artykulow_EAN.text.toString()
            val name = layout_nazwa_artykulu_POLE_NOWA_NAZWA.text.toString()
            // An empty name is sent too, because nothing here checks it.
            zaktualizujNazweArtykulu(EANText, name)
            // Powrót do ekranu skanowania
            openSkanowanie()
        }
    }


    // Funkcja LAYOUT_WYBOR_SKLEPU_NOWY
    private fun openWyborSklepu() {

        // Deklarujemy zmienną, która przechowuje referencję do kontenera, gdzie będzie 'nadmuchany'
        // oraz który zawiera elementy dla pól tekstowych wybierania
        val layout = findViewById<FrameLayout>(R.id.aktywnosc_startowa_OKNO)
        // Usuwamy poprzednie
        layout.removeAllViews()
        // Nadmuchuję layout_wybor_sklepu_nowy.
        layoutInflater.inflate(R.layout.layout_wybor_sklepu_nowy, layout, true)

        // Uzyskanie dostępu do komponentów przycisków głównych
        recyclerViewShops = layout.findViewById(R.id.recyclerViewShops)
        // Both views are bound again on every call, since the layout is inflated anew each time.
        wybor_sklepu_GUZIK_LOKALIZUJ = layout.findViewById(R.id.wybor_sklepu_GUZIK_LOKALIZUJ)

        // Obsługa RecyclerView i metod lokalizacyjnych
        pobierzLokalizacje()

        // A new LinearLayoutManager is set on each call because the RecyclerView itself is new.
        recyclerViewShops.layoutManager = LinearLayoutManager(this)
        // Adapter z początkową listą sklepów
        val adapter = NearbyShopsAdapter(shops) { wybranySklep ->
            // Wysłanie wybranego sklepu na serwer
            wyslijWybranySklep(wybranySklep)
        }

        // An adapter is needed from the start so the list can be drawn before the request returns.
        recyclerViewShops.adapter = adapter

        // Pobierz sklepy tylko, jeśli lokalizacja jest dostępna
        if (::lokalizacja.isInitialized) {
            // Pobierz pobliskie sklepy
            pobierzPobliskieSklepy(recyclerViewShops, lokalizacja.latitude, lokalizacja.longitude, ustawienia.terminalId)
        } else {
            // Jeśli lokalizacja nie jest dostępna, informuj użytkownika
            Toast.makeText(this, "Lokalizacja jeszcze nie jest dostępna", Toast.LENGTH_SHORT).show()
        }

        // wybor_sklepu_GUZIK_LOKALIZUJ ustawienie
        wybor_sklepu_GUZIK_LOKALIZUJ.setOnClickListener {
            // Ponowne otwarcie okna odświeża listę sklepów
            openWyborSklepu()
        }

    }


    // OKNO Funkcja LAYOUT_WYBOR_STACJI_PALIW
    // funkcja otwarcia okna i wyświetlenia -> layout_wybor_stacji_paliw
    // pobliskich stacji paliw
    private fun openWyborStacjiPaliw() {
        // Deklarujemy zmienną, która przechowuje referencję do kontenera, gdzie będzie 'nadmuchany'
        // oraz który zawiera elementy dla pól tekstowych wybierania
        val layout = findViewById<FrameLayout>(R.id.aktywnosc_startowa_OKNO)
        // Usuwamy poprzednie
        layout.removeAllViews()
        // Nadmuchuję layout_wybor_stacji_paliw.
        layoutInflater.inflate(R.layout.layout_wybor_stacji_paliw, layout, true)

        // Uzyskanie dostępu do komponentów przycisków głównych
        recyclerViewGasStations = layout.findViewById(R.id.recyclerViewGasStations)
        wybor_stacji_GUZIK_LOKALIZUJ = layout.findViewById(R.id.wybor_stacji_GUZIK_LOKALIZUJ)



        // Obsługa RecyclerView i metod lokalizacyjnych
        pobierzLokalizacje()

        // Same flow as openWyborSklepu: an empty list first, then pobierzPobliskieStacjePaliw
        // replaces it when the location is known.
        recyclerViewGasStations.layoutManager = LinearLayoutManager(this)
        // Adapter z początkową listą stacji
        val adapter = NearbyGasStationsAdapter(gasStations) { wybranaStacja ->
            Toast.makeText(this, "Wybrano stację: ${wybranaStacja.stationID}", Toast.LENGTH_SHORT).show()
        }

        // Until the reply arrives, clicks go to the Toast-only handler above and not to fuel price
        // entry.
        recyclerViewGasStations.adapter = adapter

        // Pobierz stacje tylko, jeśli lokalizacja jest dostępna
        if (::lokalizacja.isInitialized) {
            // Pobierz stacje
            pobierzPobliskieStacjePaliw(recyclerViewGasStations, lokalizacja.latitude, lokalizacja.longitude, ustawienia.terminalId)
        } else {
            // Jeśli lokalizacja nie jest dostępna, informuj użytkownika
            Toast.makeText(this, "Lokalizacja jeszcze nie jest dostępna", Toast.LENGTH_SHORT).show()
        }


        // Reopening inflates the layout again and starts another location lookup. A location found
        // by the previous open is then used for the request.
        wybor_stacji_GUZIK_LOKALIZUJ.setOnClickListener {
            openWyborStacjiPaliw()
        }

    }


    /**
     * Shows a web page for nearby fuel prices, with the terminal id and the current coordinates in
     * the query string.
     */
    private fun openStacja() {
        // Deklarujemy zmienną, która przechowuje referencję do kontenera, gdzie będzie 'nadmuchany'
        // oraz który zawiera elementy dla pól tekstowych wybierania
        val layout = findViewById<FrameLayout>(R.id.aktywnosc_startowa_OKNO)
        // Usuwamy poprzednie
        layout.removeAllViews()
        // Nadmuchuję layout_paliwa.
        layoutInflater.inflate(R.layout.layout_paliwa, layout, true)

        // Uzyskanie dostępu do komponentów przycisków głównych
        val paliwa_WEBVIEW = layout.findViewById<WebView>(R.id.paliwa_WEBVIEW)

        // This button is bound again on each call because its layout is inflated anew.
        paliwa_ZLOKALIZUJ_STACJE = layout.findViewById(R.id.paliwa_ZLOKALIZUJ_STACJE)

        // Starts a fresh lookup, but the check below can only see a location that an earlier call
        // already stored.
        pobierzLokalizacje()

        // Without a location the WebView is left empty and only a Toast is shown.
        if (::lokalizacja.isInitialized) {
            // Pobierz terminalId
            val terminalId = ustawienia.terminalId
            // Tworzymy URL z terminalId i współrzędnymi
            val url = "https://terminal-api.example/terminal/paliwa.php" +
                    "?terminalID=${terminalId}" +
                    "&lat=${lokalizacja.latitude}" +
                    "&lon=${lokalizacja.longitude}"

            // The coordinates are Doubles written with Kotlin's default toString into the query.
            paliwa_WEBVIEW.loadUrl(url)
        } else {
                // Jeśli lokalizacja nie jest dostępna, informuj użytkownika
                Toast.makeText(this, "Lokalizacja jeszcze nie jest dostępna", Toast.LENGTH_SHORT).show()
        }

            // Przycisk do zmiany wybrania stacji paliw
            paliwa_ZLOKALIZUJ_STACJE.setOnClickListener {
                // Reopening rebuilds the page and, once a location has arrived, loads the URL.
                openStacja()
            }

    }


    // Funkcja USTAWIENIA
    private fun openUstawienia() {

        // Deklarujemy zmienną, która przechowuje referencję do kontenera, gdzie będzie 'nadmuchany'
        // oraz który zawiera elementy dla pól tekstowych wybierania
        val layout = findViewById<FrameLayout>(R.id.aktywnosc_startowa_OKNO)
        // Usuwamy poprzednie
        layout.removeAllViews()
        // Nadmuchuję layout_ustawienia.
        layoutInflater.inflate(R.layout.layout_ustawienia, layout, true)

        // All the views here are looked up only for this render; only the counter TextView is kept
        // in a field.
        val ustawienia_TerminalID = layout.findViewById<TextView>(R.id.ustawienia_TerminalID)
        val USTAWIENIA_CHECKBOX_IS_VERIFIED = layout.findViewById<CheckBox>(R.id.USTAWIENIA_CHECKBOX_IS_VERIFIED)
        val USTAWIENIA_CHECKBOX_CAN_SCAN = layout.findViewById<CheckBox>(R.id.USTAWIENIA_CHECKBOX_CAN_SCAN)
        val USTAWIENIA_CHECKBOX_CAN_CHANGE_NAME = layout.findViewById<CheckBox>(R.id.USTAWIENIA_CHECKBOX_CAN_CHANGE_NAME)
        val USTAWIENIA_CHECKBOX_IS_WRITING_TO_MAIN_DB = layout.findViewById<CheckBox>(R.id.USTAWIENIA_CHECKBOX_IS_WRITING_TO_MAIN_DB)
        USTAWIENIA_TEXTVIEW_SCANNED_COUNT = layout.findViewById(R.id.USTAWIENIA_TEXTVIEW_SCANNED_COUNT)

        // The fuel-station button is disabled again here when canScan is false. enableButtons
        // would only do this for a verified terminal.
        if (!ustawienia.canScan) {
            aktywnosc_startowa_PALIWA.isEnabled = false
        }

        val terminalId = ustawienia.terminalId
        ustawienia_TerminalID.text = "TerminalID: ${terminalId}\n" +
                "Wersja aplikacji: ${ustawienia.pobierzWersjeAplikacji(this)}"

        // Read only when the settings screen is opened, so it does not change while the screen is
        // shown.
        USTAWIENIA_TEXTVIEW_SCANNED_COUNT.text = LICZNIK_ZESKANOWANYCH.toString()


        // The checkboxes show the flags from the last settings reply; nothing here reads a change
        // back.
        USTAWIENIA_CHECKBOX_IS_VERIFIED.isChecked = ustawienia.isVerified
        USTAWIENIA_CHECKBOX_CAN_SCAN.isChecked = ustawienia.canScan
        USTAWIENIA_CHECKBOX_IS_WRITING_TO_MAIN_DB.isChecked = ustawienia.canScan
        USTAWIENIA_CHECKBOX_CAN_CHANGE_NAME.isChecked = ustawienia.canModifyNames

    }




    // Obsługa wyników pozwolenia lokalizacji
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // The super call lets AppCompatActivity pass the result on to any fragments.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first entry is checked, since only ACCESS_FINE_LOCATION is requested. An empty
        // result, which comes when the request is interrupted, counts as a denial.
        if (requestCode == LOCATION_PERMISSION_REQUEST && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pobierzLokalizacje()
        } else {
            // Any other request code also reaches this branch and shows the same Toast.
            Toast.makeText(this, "Brak pozwolenia na lokalizację", Toast.LENGTH_SHORT).show()
        }
    }

    // Cena z pola tekstowego: przecinek liczy się jak kropka, tekst, który nie jest liczbą, daje null
    private fun odczytajCene(pole: EditText): Float? = pole.text.toString().replace(',', '.').toFloatOrNull()

    // Funkcja do pokazywania lub ukrywania pól przy zeskanowaniu/manualnym wprowadzeniu EAN
    private fun ustawWidocznoscPolCeny(widoczne: Boolean) {
        // GONE removes the views from the layout, not just hides them, so the screen closes up
        // around them.
        cena.visibility = if (widoczne) View.VISIBLE else View.GONE
        dodajCene.visibility = if (widoczne) View.VISIBLE else View.GONE
        // Showing the field also clears any earlier price and focuses the field, so the next typed
        // digits go there.
        if (widoczne) {
            cena.requestFocus()
            cena.setText("")
            cena.hint = "0.00"
        }
    }


    // Ukrycie klawiatury po zatwierdzeniu kodu EAN
    private fun hideKeyboard() {
        // Uzyskaj dostęp do InputMethodManager
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // Ukryj klawiaturę
        imm.hideSoftInputFromWindow(skanowanie_artykulow_EAN.windowToken, 0)

    }


    // Obsługa wyboru kodu i następnie nazwy
    private fun setupEANListener() {
        // Ustaw zdarzenie na Enter (KeyListener)
        skanowanie_artykulow_EAN.setOnEditorActionListener { v, actionId, event ->
        // Sprawdzamy, czy użytkownik zatwierdził (IME_ACTION_DONE) lub wcisnął Enter
            if (actionId == EditorInfo.IME_ACTION_DONE ||
        (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)
            ) {
                // The code is taken from the field's text, so a scan result written to it by
                // pobierzNazweArtykulu can also be confirmed.
                val barcode = skanowanie_artykulow_EAN.text.toString()
                // An empty field is still reported as handled (true), but no lookup runs.
                if (barcode.isNotEmpty()) {
                    // The lookup runs in the background, and the price field is shown at once
                    // without waiting for the name.
                    pobierzNazweArtykulu(barcode)
                    // Shown before the reply, so a price can be typed while the name is still
                    // loading.
                    ustawWidocznoscPolCeny(true)
                hideKeyboard() // Ukrycie klawiatury
                }
                // Oznaczamy, że zdarzenie zostało obsłużone
                true
            } else {
                // false lets the system handle other editor actions and key presses as usual.
                false // Nie obsługujemy innych klawiszy
            }
        }
    }


    // Obsługa zeskanowania BarCode
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // ZXing's parser returns null for request codes that are not its own. A cancelled scan
        // gives a result whose contents are null.
        val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        // Results that are not from the scanner go to the default handling.
        if (result != null) {
            // Obsługa zeskanowanego kodu
            handleScanResult(result.contents)
        } else {
            // Wynik nie pochodzi ze skanera, wywołaj standardową metodę
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    // Obsługa wyników skanowania
    private fun handleScanResult(scannedCode: String?) {
        // The price controls are shown even when the scan is cancelled, and INFO is then only
        // cleared.
        ustawWidocznoscPolCeny(true)
        // null means the scanner was closed without a code, so no lookup runs.
        if (scannedCode == null) {
            skanowanie_artykulow_INFO.text = ""
            return
        } else {
            // The lookup writes the scanned code into the EAN field and locks it. The keyboard is
            // then opened for the price.
            pobierzNazweArtykulu(scannedCode)
            // Wyświetlenie klawiatury
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            // SHOW_FORCED opens the keyboard for the price field right after the scanner screen
            // closes.
            imm.showSoftInput(cena, InputMethodManager.SHOW_FORCED)
        }
    }
}
