/*
 * Serializable request pairing a barcode with a new name; request defaults to UPDATE_name.
 */
package czb.prices.scanner

import kotlinx.serialization.Serializable

@Serializable
data class ChangeArticleName(
    val barcode: String? = null,
    val name: String? = null,
    val request: String = "UPDATE_name",
    val terminalID: String? = null
)
