package czb.prices.scanner

import kotlinx.serialization.Serializable

/**
 * Model danych do przechowania odpowiedzi od API o stanie POS/terminal
 */
@Serializable
data class TerminalPermissionsResponse(
    val success: Boolean,
    val terminalID: String? = null,
    val isVerified: Int? = null,
    val canScan: Int? = null,
    val canChangeName: Int? = null,
    val message: String? = null
)
