/*
 * Serializable record of one gas station: a numeric ID plus its name, address, city and postal
 * code.
 */
package czb.prices.scanner

import kotlinx.serialization.Serializable

@Serializable
data class nearbyGasStation(
    val stationID : Int,
    val stationName : String,
    val stationAddress : String,
    val stationCity : String,
    val stationPostal : String
)
