/*
 * Serializable result holding a success flag, a message, and a station list that defaults to null
 * when absent.
 */
package czb.prices.scanner

import kotlinx.serialization.Serializable

@Serializable
data class nearbyGasStationsResponse (
    val success:Boolean,
    val message:String,
    val nearbyGasStations: List<nearbyGasStation>? = null
)
