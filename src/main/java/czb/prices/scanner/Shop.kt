/*
 * Serializable request naming a terminal, with request defaulting to GET_shop.
 */
package czb.prices.scanner

import kotlinx.serialization.Serializable

@Serializable
data class Shop (
    val terminalID: String,
    val request: String = "GET_shop"
)
