package czb.prices.scanner

import android.provider.Settings
import android.view.View
import org.robolectric.RuntimeEnvironment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GlowneMenuTest {
    @Test
    fun menuPokazujeIChowaPrzyciski() {
        val context = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "T-100")
        val start = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(AktywnoscStartowa::class.java.name, start.component!!.className)
        val activity = Robolectric.buildActivity(AktywnoscStartowa::class.java, start).setup().get()
        val przyciski = listOf(R.id.aktywnosc_startowa_USTAWIENIA, R.id.aktywnosc_startowa_SKANUJ, R.id.aktywnosc_startowa_PALIWA)
            .map { activity.findViewById<FloatingActionButton>(it) }
        przyciski.forEach { assertEquals(View.INVISIBLE, it.visibility) }
        activity.findViewById<View>(R.id.BUTTON_AKTYWNOSC_STARTOWA_MENU).performClick()
        przyciski.forEach { assertEquals(View.VISIBLE, it.visibility) }
        activity.findViewById<View>(R.id.BUTTON_AKTYWNOSC_STARTOWA_MENU).performClick()
        przyciski.forEach { assertEquals(View.INVISIBLE, it.visibility) }
    }
}
