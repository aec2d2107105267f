package czb.prices.scanner

import kotlinx.serialization.Serializable

/**
 * Klasa przechowująca dane o POS/terminal wysyłane na API
 */
@Serializable
data class Terminal(
    val terminalID: String,
    val request: String = "GET_terminal_permissions"
)
