/*
 * Serializable reply holding a success flag, a name and an optional barcode.
 */
package czb.prices.scanner

import kotlinx.serialization.Serializable

@Serializable
data class productNameResponse(
    val success: Boolean,
    val name: String,
    val barcode: String? = null
)
