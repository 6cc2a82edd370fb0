// Stand-in for the consent platform, an ad service not rebuilt here: there is no consent form, so
// an update needs only a network, and then ads may be requested.
package consent

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import consentrequest.RequestParameters
import java.util.concurrent.Executors

object ConsentComponents {
    private val state = ConsentState()

    fun from(context: Context) = this

    fun consentState() = state
}

class ConsentState {
    val requester = Requester(this)

    @Volatile
    var canRequestAds = false

    class Requester(val state: ConsentState) {
        val executor = Executors.newSingleThreadExecutor()
    }
}

fun interface ConsentUpdateSuccessListener {
    fun onConsentInfoUpdateSuccess()
}

fun interface ConsentUpdateFailureListener {
    fun onConsentInfoUpdateFailure(error: Exception)
}

class ConsentUpdateTask(
    private val requester: ConsentState.Requester,
    private val activity: Activity,
    private val params: RequestParameters,
    private val onSuccess: ConsentUpdateSuccessListener,
    private val onFailure: ConsentUpdateFailureListener,
) : Runnable {
    override fun run() {
        val main = Handler(Looper.getMainLooper())
        val network = (activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        if (network?.isConnected != true) {
            main.post { onFailure.onConsentInfoUpdateFailure(Exception("No network")) }
            return
        }
        // Set true on any connected update, whatever the request parameters, unlike the UMP SDK,
        // where it depends on the consent status gathered.
        requester.state.canRequestAds = true
        main.post { onSuccess.onConsentInfoUpdateSuccess() }
    }
}
