/*
 * Serializable reply holding a success flag and an optional message that defaults to null.
 */
package czb.prices.scanner

import kotlinx.serialization.Serializable

@Serializable
data class addGasPricesResponse (
    val success: Boolean,
    val message: String? = null

)
