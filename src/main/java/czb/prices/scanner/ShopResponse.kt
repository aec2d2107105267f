/*
 * Serializable shop reply where an absent shopID decodes as 0 and an absent message as null.
 */
package czb.prices.scanner

import kotlinx.serialization.Serializable

@Serializable
data class ShopResponse (
    val success: Boolean,
    val shopID: Int? = 0,
    val shopName: String ,
    val shopAddress: String,
    val  shopCity: String,
    val message: String? = null
)
