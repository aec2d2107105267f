/*
 * Serializable record of one station's four fuel prices, with a fixed request tag and an optional
 * terminal ID.
 */
package czb.prices.scanner

import kotlinx.serialization.Serializable

@Serializable
data class addGasPrices (
    val gasStationID: Int,
    val PB95: Float,
    val PB98: Float,
    val ON: Float,
    val LPG: Float,
    val request: String = "ADD_gas_prices",
    val terminalID: String? = null
)
