/*
 * Toggles the visibility of three views together each time wyswietl is called.
 */
package czb.prices.scanner

import android.view.View

class HandlerGlowneMenu(
    private val menu: View,
    private val ustawienia: View,
    private val skanuj: View,
    private val paliwa: View
) {
    fun wyswietl() {
        // Only INVISIBLE turns VISIBLE; any other state, including GONE, becomes INVISIBLE, so
        // each view flips on its own state.
        ustawienia.visibility = if (ustawienia.visibility == View.INVISIBLE) View.VISIBLE else View.INVISIBLE
        skanuj.visibility = if (skanuj.visibility == View.INVISIBLE) View.VISIBLE else View.INVISIBLE
        paliwa.visibility = if (paliwa.visibility == View.INVISIBLE) View.VISIBLE else View.INVISIBLE
    }
}
