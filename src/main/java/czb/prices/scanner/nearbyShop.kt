/*
 * Serializable record of one shop: a numeric ID plus name, address, city and postal code strings.
 */
package czb.prices.scanner

import kotlinx.serialization.Serializable

@Serializable
data class nearbyShop (
    val shopID:Int,
    val shopName:String,
    val shopAddress:String,
    val shopCity:String,
    val shopPostal:String
)
