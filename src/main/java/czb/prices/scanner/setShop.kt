/*
 * Serializable request linking a shop ID to a terminal, tagged "SET_shop" by default.
 */
package czb.prices.scanner

import kotlinx.serialization.Serializable

@Serializable
data class setShop(
    val shopID : Int,
    val terminalID : String,
    val request : String = "SET_shop"
)
