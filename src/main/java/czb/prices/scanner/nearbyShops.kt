/*
 * Serializable request for shops near given coordinates, which default to 0.0 when omitted.
 */
package czb.prices.scanner

import kotlinx.serialization.Serializable

@Serializable
data class nearbyShops(
    val terminalID: String,
    val latitude:Double=0.0,
    val longitude:Double=0.0,
    val request:String="GET_nearby_shops"
)
