/*
 * Serializable reply carrying a success flag and a message string.
 */
package czb.prices.scanner

import kotlinx.serialization.Serializable

@Serializable
data class setGasStationResponse(
    val success: Boolean,
    val message: String
)
