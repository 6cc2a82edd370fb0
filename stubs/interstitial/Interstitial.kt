// Stand-in for the ads SDK's interstitial, an ad service not rebuilt here: loads answer on the main
// thread, and an ad shown is reported shown, then dismissed.
package interstitial

import ads.LoadError
import ads.LoadRequest
import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper

class Interstitial private constructor() {
    private var contentCallback: ContentCallback? = null
    var shown = false

    fun setContentCallback(callback: ContentCallback) {
        contentCallback = callback
    }

    fun show(activity: Activity) {
        shown = true
        contentCallback?.onAdShown()
        // Dismissal is reported right after showing, with no user action, unlike the SDK's
        // interstitial, which reports it once the user closes the ad.
        contentCallback?.onAdDismissed()
    }

    companion object {
        fun load(activity: Activity, unitId: String, request: LoadRequest, callback: InterstitialLoadCallback) {
            val network = (activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
            Handler(Looper.getMainLooper()).post {
                when {
                    unitId.isBlank() -> callback.onFailedToLoad(LoadError(1, "Invalid ad unit id"))
                    network?.isConnected != true -> callback.onFailedToLoad(LoadError(2, "Network error"))
                    else -> callback.onLoaded(Interstitial())
                }
            }
        }
    }
}

abstract class InterstitialLoadCallback {
    abstract fun onLoaded(ad: Interstitial)

    abstract fun onFailedToLoad(error: LoadError)
}

abstract class ContentCallback {
    open fun onAdShown() {}

    open fun onAdDismissed() {}
}
