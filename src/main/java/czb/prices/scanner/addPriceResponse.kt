/*
 * Serializable result holding a success flag and an optional null-default message.
 */
package czb.prices.scanner

import kotlinx.serialization.Serializable

@Serializable
data class addPriceResponse(
    val success: Boolean,
    val message: String? = null
)
