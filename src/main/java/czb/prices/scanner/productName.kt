/*
 * Serializable request carrying an optional barcode, tagged GET_article_name by default.
 */
package czb.prices.scanner

import kotlinx.serialization.Serializable

@Serializable
data class productName(
    val barcode: String? = null,
    val request: String = "GET_article_name"
)
