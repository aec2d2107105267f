// Stand-in for Google Play services' fused location provider, a device service that these machines
// do not have (the real client fails at once with ApiException 17). This Robolectric shadow of
// LocationServices, applied to the tests and the start by robolectric.properties, hands
// LokalizacjaProvider a client whose getCurrentLocation answers with the device's last GPS location
// from Android's LocationManager, which the start or the test gives the device through Robolectric.
package czb.prices.stub

import android.content.Context
import android.location.LocationManager
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Tasks
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.lang.reflect.Proxy

@Implements(LocationServices::class)
class ShadowLocationServices {
    companion object {
        /**
         * Unlike Play services' client, only getCurrentLocation works; it ignores priority and
         * cancellation token and returns the last known GPS fix, not a fresh one.
         */
        @Implementation
        @JvmStatic
        fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient =
            Proxy.newProxyInstance(
                FusedLocationProviderClient::class.java.classLoader,
                arrayOf(FusedLocationProviderClient::class.java)
            ) { _, metoda, _ ->
                check(metoda.name == "getCurrentLocation") { "${metoda.name}: not in this stand-in" }
                val menedzer = context.getSystemService(LocationManager::class.java)
                Tasks.forResult(menedzer.getLastKnownLocation(LocationManager.GPS_PROVIDER))
            } as FusedLocationProviderClient
    }
}
