/*
 * Logs, under the tag Ads, the initializer status it is handed when ads initialization completes.
 */
package callbacks

import adsinit.InitListener
import adsinit.InitStatus
import android.util.Log

/**
 * Told the ads initializer's status once the initialization completes.
 */
class AdsInitListener : InitListener {
    override fun onInitializationComplete(status: InitStatus) {
        Log.d("Ads", "Ads initialization complete: $status")
    }
}
