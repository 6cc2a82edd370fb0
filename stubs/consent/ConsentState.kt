// Stand-in for the consent platform (an ad service, not rebuilt here): no consent form; an update
// needs a network, and then ads may be requested. The state is kept in the app's preferences.
package consent

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import consentrequest.RequestParameters
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class ConsentComponents private constructor(private val context: Context) {
    fun consentState() = ConsentState(context.getSharedPreferences("consent", Context.MODE_PRIVATE))

    companion object {
        fun from(context: Context) = ConsentComponents(context.applicationContext)
    }
}

class ConsentState(val prefs: SharedPreferences) {
    val requester = Requester(this)

    fun canRequestAds() = prefs.getBoolean("canRequestAds", false)

    class Requester(val state: ConsentState) {
        val executor: ExecutorService = sharedExecutor
    }

    private companion object {
        val sharedExecutor: ExecutorService = Executors.newSingleThreadExecutor()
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
            main.post { onFailure.onConsentInfoUpdateFailure(Exception("No network: consent information not updated")) }
            return
        }
        // Without a consent form, consent is not required and ads may be requested.
        requester.state.prefs.edit().putBoolean("canRequestAds", true).commit()
        main.post { onSuccess.onConsentInfoUpdateSuccess() }
    }
}
