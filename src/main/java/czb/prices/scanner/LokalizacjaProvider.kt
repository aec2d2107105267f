/*
 * Wraps a one-shot high-accuracy fused location request in a suspending call that returns
 * Lokalizacja coordinates. The client is built once per provider from the given context.
 * getAktualnaLokalizacja suspends until the task's success or failure listener resumes it.
 */
package czb.prices.scanner

import android.content.Context
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class LokalizacjaProvider(private val context: Context) {
    private val fusedLocationClient: FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(context)

    suspend fun getAktualnaLokalizacja(): Lokalizacja = suspendCancellableCoroutine { cont ->
        fusedLocationClient.getCurrentLocation(
            Priority.PRIORITY_HIGH_ACCURACY,
            null
        ).addOnSuccessListener { location ->
            if (location != null) {
                cont.resume(Lokalizacja(location.latitude, location.longitude))
            } else {
                // A successful task with a null location reaches the caller as a thrown exception,
                // not a value.
                cont.resumeWithException(Exception("Brak dostępnej lokalizacji"))
            }
        }.addOnFailureListener { e ->
            cont.resumeWithException(e)
        }
    }
}
