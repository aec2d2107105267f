/*
 * Holds this device's terminal identifier and three permission flags. The identifier comes from
 * the Android secure settings ID through pobierzDeviceId and must be set before terminalId is
 * read, or the getter throws. The flags start false and change only in updateSettingsFromJson,
 * which sets each one true only when its response field equals 1, so null or any other number
 * gives false. pobierzWersjeAplikacji reads the package version name and is independent of the
 * other state.
 */
package czb.prices.scanner

import android.app.Activity
import android.content.pm.PackageManager
import android.provider.Settings

class Ustawienia {
    private var terminalIdValue: String? = null
    val terminalId: String
        get() = terminalIdValue ?: throw UninitializedPropertyAccessException("lateinit property terminalId has not been initialized")
   
    
    private var terminalIsVerified: Boolean = false
    val isVerified: Boolean
        get() = terminalIsVerified
    
    private var terminalCanAddPrices: Boolean = false
    val canScan: Boolean
        get() = terminalCanAddPrices

    
    private var terminalCanChangeArticleNames: Boolean = false
    val canModifyNames: Boolean
        get() = terminalCanChangeArticleNames

    /**
     * Pobiera unikalny identyfikator urządzenia.
     * Używa Settings.Secure.ANDROID_ID.
     */
    fun pobierzDeviceId(activity: Activity) {
        terminalIdValue = Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID)
    }
    
    /**
     * Pobiera wersję aplikacji z package manager.
     */
    fun pobierzWersjeAplikacji(activity: Activity): String {
        var version = "1.0"

        try {
            // Returns "1.0" when versionName is null or the package lookup throws
            // NameNotFoundException.
            version = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName ?: "1.0"
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return version
    }
    
    /**
     * Aktualizuje ustawienia z odpowiedzi JSON
     */
    fun updateSettingsFromJson(response: TerminalPermissionsResponse) {
        // Update terminal status
        terminalIsVerified = response.isVerified == 1
        
        // Update permissions
        terminalCanAddPrices = response.canScan == 1
        terminalCanChangeArticleNames = response.canChangeName == 1
    }
}
