/*
 * Serializable query holding a terminal ID and coordinates, which default to 0.0, with a fixed
 * request action name.
 */
package czb.prices.scanner

import kotlinx.serialization.Serializable

@Serializable
data class nearbyGasStations(
    val terminalID: String,
    val latitude: Double=0.0,
    val longitude: Double=0.0,
    val request : String = "GET_nearby_gasstations"
)
