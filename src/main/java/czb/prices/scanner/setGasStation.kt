/*
 * Serializable request sending a station ID and terminal ID, tagged SET_gasstation by default.
 */
package czb.prices.scanner

import kotlinx.serialization.Serializable

@Serializable
data class setGasStation(
    val gasStationID: Int,
    val terminalID: String,
    val request: String = "SET_gasstation"
)
