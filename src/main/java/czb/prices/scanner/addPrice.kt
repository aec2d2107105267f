/*
 * Serializable price record with optional barcode and terminalID, defaulting its request tag.
 */
package czb.prices.scanner

import kotlinx.serialization.Serializable

@Serializable
data class addPrice(
    val barcode: String? = null,
    val price: Float,
    val request: String = "ADD_price",
    val terminalID: String? = null
)
