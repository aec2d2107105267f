/*
 * Serializable reply with a success flag and an optional message.
 */
package czb.prices.scanner

import kotlinx.serialization.Serializable

@Serializable
data class ChangeArticleNameResponse(
    val success: Boolean,
    val message: String? = null
)
