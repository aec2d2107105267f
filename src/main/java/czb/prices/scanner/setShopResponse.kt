/*
 * Serializable reply carrying a success flag and an accompanying message.
 */
package czb.prices.scanner

import kotlinx.serialization.Serializable

@Serializable
data class setShopResponse(
    val success : Boolean,
    val message : String
)
