package czb.prices.scanner

/**
 * Współrzędne urządzenia z LokalizacjaProvider, wysyłane przy pobieraniu pobliskich sklepów i stacji.
 */
data class Lokalizacja(
    val latitude: Double,
    val longitude: Double
)
