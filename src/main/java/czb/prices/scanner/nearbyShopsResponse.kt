/*
 * Serializable reply to a nearby-shops request, whose shop list stays null when absent.
 */
package czb.prices.scanner

import kotlinx.serialization.Serializable

@Serializable
data class nearbyShopsResponse(
    val success: Boolean,
    val message: String,
    val nearbyShops: List<nearbyShop>? = null
)
