/*
 * Hosts the site in a full-screen WebView. It opens incoming links whose scheme and host match
 * homeUrl, loads a bundled offline page when there is no network, and sends other links to
 * external apps. onCreate wires the WebView clients and a JavaScript bridge, starts a consent
 * update, then loads the first page through handleIntent; onNewIntent reuses that path. Pages call
 * the bridge to request a review, show an interstitial, copy text or restart the activity. Ads go
 * through a shared initializer, and an interstitial is kept loaded for the bridge to show.
 */
package split.svajunasmaksvytis.com

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.RemoteException
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.Toast

import adsinit.AdsInitializer
import adsinit.BackgroundInitTask
import adsinit.ClientSettings
import adsinit.InitCallback
import adsinit.QueuedInitTask

import ads.LoadError
import ads.LoadRequest

import base.BaseActivity

import callbacks.AdsInitListener
import callbacks.ConsentUpdateListener
import callbacks.ReviewFlowListener

import com.google.android.gms.internal.ads.AdapterCreator
import com.google.android.gms.internal.ads.AdsExecutors
import com.google.android.gms.internal.ads.AdsFlags
import com.google.android.gms.internal.ads.AdsLog
import com.google.android.gms.internal.ads.InitFlags

import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks

import consent.ConsentComponents
import consent.ConsentState
import consent.ConsentUpdateTask

import consentrequest.RequestParameters

import interstitial.Interstitial
import interstitial.InterstitialLoadCallback

import listeners.ConsentErrorListener

import playreview.ReviewFlowRequest
import playreview.ReviewService
import playreview.ReviewUnavailableException

import playservice.ConnectRunnable
import playservice.PendingSourceListener
import playservice.ServiceLogger

import review.ReviewClient

import java.net.MalformedURLException
import java.net.URL

class MainActivity : BaseActivity() {
    /**
     * Nullable because onRenderProcessGone destroys the view and clears this field before the
     * activity restarts.
     */
    var webView: WebView? = null
    var interstitialAd: Interstitial? = null
    lateinit var activity: MainActivity
    lateinit var appContext: Context
    /**
     * Loaded in place of any page whenever isNetworkAvailable reports no connection.
     */
    val offlineUrl = "file:///android_asset/pages/offline.html"
    /**
     * Used both to accept app links by scheme and host and, in onKeyDown, as the page where Back
     * finishes the activity.
     */
    val homeUrl = "https://split.example"
    lateinit var consentInformation: ConsentState

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        activity = this
        appContext = applicationContext

        // Prepare the WebView
        webView = findViewById(R.id.webview)
        val webSettings = webView!!.settings
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.databaseEnabled = true
        webView!!.webViewClient = PageClient()
        webView!!.webChromeClient = ChromeClient()
        // Stays hidden behind the logo until PageClient.onPageFinished reveals it.
        webView!!.visibility = View.INVISIBLE

        // Enable the JS bridge
        val jsBridge = JsBridge(appContext, activity)
        // The second argument is the global object name the page's JavaScript uses to reach the
        // JsBridge methods.
        webView!!.addJavascriptInterface(jsBridge, "callAndroidFromJavascript")

        // Request the consent information
        val paramsBuilder = RequestParameters.Builder()
        paramsBuilder.tagForUnderAgeOfConsent = false
        val params = RequestParameters(paramsBuilder)
        consentInformation = ConsentComponents.from(this).consentState()
        val requester = consentInformation.requester
        // The consent update is handed to the requester's executor, and its results go to
        // ConsentUpdateListener or ConsentErrorListener.
        requester.executor.execute(
            ConsentUpdateTask(requester, this, params, ConsentUpdateListener(this), ConsentErrorListener())
        )

        // Show content
        handleIntent(intent)
    }

    /**
     * Works out the page to open from the intent, marks it as opened from the app, and loads it or
     * the offline page.
     */
    fun handleIntent(intent: Intent) {
        val appLinkAction = intent.action
        val appLinkData: Uri? = intent.data
        var pageUrl = homeUrl

        // Only view intents whose link shares homeUrl's scheme and host are honored; any other
        // intent starts at homeUrl.
        if (appLinkAction == Intent.ACTION_VIEW && appLinkData != null && isHomeUrl(appLinkData)) {
            try {
                val url = URL(appLinkData.scheme, appLinkData.host, appLinkData.path)
                pageUrl = url.toString()
                appLinkData.query?.let { pageUrl += "?$it" }
            } catch (_: MalformedURLException) {
                pageUrl = homeUrl
            }
        }

        pageUrl += if (pageUrl.contains("?")) {
            "&app=true"
        } else {
            "?app=true"
        }

        // When offline, the computed pageUrl is discarded and the bundled offline page loads
        // instead.
        if (isNetworkAvailable()) {
            webView!!.loadUrl(pageUrl)
        } else {
            webView!!.loadUrl(offlineUrl)
        }
    }

    private fun isHomeUrl(uri: Uri): Boolean {
        val home = Uri.parse(homeUrl)
        return uri.scheme.equals(home.scheme, ignoreCase = true) &&
            uri.host.equals(home.host, ignoreCase = true)
    }

    /**
     * Registers a listener with the shared ads initializer and starts initialization only when it
     * is neither running nor finished, then requests a fresh interstitial.
     */
    fun initAds() {
        val listener = AdsInitListener()
        val initializer = AdsInitializer.instance()
        // Register the listener; only the first call starts the initialization
        val startNow = synchronized(initializer.lock) {
            if (initializer.initializing) {
                initializer.listeners.add(listener)
                false
            } else if (!initializer.initialized) {
                initializer.initializing = true
                initializer.listeners.add(listener)
                true
            } else {
                initializer.status()
                false
            }
        }
        if (startNow) {
            synchronized(initializer.setupLock) {
                // A RemoteException while attaching is only logged, and flag loading and
                // initialization still go ahead.
                try {
                    initializer.attach(this)
                    initializer.client.setInitCallback(InitCallback(initializer))
                    initializer.client.setAdapterCreator(AdapterCreator())
                } catch (e: RemoteException) {
                    AdsLog.error("MobileAdsSettingManager initialization failed", e)
                }
                // The flags are loaded here before the conditions just below read them.
                AdsFlags.load(this)
                // The background executor needs both the background flag and the
                // off-calling-thread setting; the queued executor needs the queued flag plus that
                // same setting; otherwise initialization runs synchronously on this thread.
                if ((InitFlags.background.value() as Boolean) && (ClientSettings.instance.flags.read(AdsFlags.OFF_CALLING_THREAD) as Boolean)) {
                    AdsLog.debug("Initializing on bg thread")
                    AdsExecutors.background.execute(BackgroundInitTask(initializer, this))
                } else if ((InitFlags.queued.value() as Boolean) && (ClientSettings.instance.flags.read(AdsFlags.OFF_CALLING_THREAD) as Boolean)) {
                    AdsExecutors.queued.execute(QueuedInitTask(initializer, this))
                } else {
                    AdsLog.debug("Initializing on calling thread")
                    initializer.initializeNow(this)
                }
            }
        }
        interstitialAd = null
        loadInterstitial()
    }

    fun loadInterstitial() {
        // Clearing the field first keeps a previously loaded ad from being shown while the new
        // load is pending; it stays null if the load fails.
        interstitialAd = null
        val adRequest = LoadRequest(LoadRequest.Builder())

        Interstitial.load(this, getString(R.string.ADS_INTERSTITIAL_UNIT_ID), adRequest,
            object : InterstitialLoadCallback() {
                override fun onLoaded(ad: Interstitial) {
                    interstitialAd = ad
                    interstitialAd!!.setContentCallback(FullScreenCallback(this@MainActivity))
                }

                override fun onFailedToLoad(error: LoadError) {
                    interstitialAd = null
                }
            }
        )
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> if (event.action == KeyEvent.ACTION_DOWN) {
                // Finish app instead of processing the history
                if (webView!!.canGoBack() && webView!!.url?.substringBefore('?')?.trimEnd('/') != homeUrl) {
                    webView!!.goBack()
                    return true
                } else {
                    finish()
                    return true
                }
            }

            else -> {}
        }
        // Other keys, and Back when it is not handled above, keep the default behaviour.
        return super.onKeyDown(keyCode, event)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Links delivered to a running activity go through the same routing as the launch intent.
        handleIntent(intent)
    }

    /**
     * This JavaScript Interface class is called "callAndroidFromJavascript".
     * This class holds methods that the JavaScript code can call.
     */
    inner class JsBridge(val context: Context?, val activity: Activity) {

        /**
         * Tell Android to show the App Review prompt
         */
        @JavascriptInterface
        fun askForReview() {
            // Throws if the bridge was built without a context; the application context is used
            // when it is available.
            val givenContext = context!!
            val manager = ReviewClient(ReviewService(givenContext.applicationContext ?: givenContext))
            val service = manager.service
            val logger = ReviewService.logger
            logger.info("requestInAppReview (%s)", service.packageName)
            // Without a service connection the request fails at once with
            // ReviewUnavailableException, which still reaches ReviewFlowListener below.
            val request = if (service.connection == null) {
                if (Log.isLoggable("PlayCore", Log.ERROR)) {
                    Log.e(
                        "PlayCore",
                        ServiceLogger.format(
                            logger.tag,
                            "Play Store app is either not installed or not the official version"
                        )
                    )
                }
                Tasks.forException(ReviewUnavailableException())
            } else {
                val source = TaskCompletionSource<Any>()
                val connection = service.connection
                val flowRequest = ReviewFlowRequest(service, source, source)
                // Track the pending request, then connect to the review service
                synchronized(connection.lock) {
                    connection.pendingSources.add(source)
                    source.task.addOnCompleteListener(PendingSourceListener(connection, 18, source))
                }
                synchronized(connection.lock) {
                    // The counter is bumped on every request; a nonzero previous value only
                    // produces a debug log, and the connect runnable is posted either way.
                    if (connection.connectCount.getAndIncrement() > 0) {
                        if (Log.isLoggable("PlayCore", Log.DEBUG)) {
                            Log.d(
                                "PlayCore",
                                ServiceLogger.format(connection.logger.tag, "Already connected to the service.")
                            )
                        }
                    }
                }
                // ConnectRunnable runs on the connection's handler with the source and the flow
                // request built from it, and the source's task becomes the result.
                connection.handler().post(ConnectRunnable(connection, source, flowRequest))
                source.task
            }
            // The outcome of either branch, success or failure, goes to ReviewFlowListener
            // together with the client.
            request.addOnCompleteListener(ReviewFlowListener(manager, this))
        }

        /**
         * Tell Android to show the Fullscreen Ad
         */
        @JavascriptInterface
        fun showFullscreenAndroidAd() {
            // JavaScript interface methods are not called on the UI thread, so the ad action is
            // posted to run on the WebView's thread.
            webView!!.post(BridgeAction(1, this@MainActivity))
        }

        /**
         * Tell Android to refresh the whole app
         */
        @JavascriptInterface
        fun refreshApp() {
            // When offline the call does nothing and the current page stays.
            if (isNetworkAvailable()) {
                val intent = this@MainActivity.intent
                // Transitions are suppressed around finish and restart so the activity reloads
                // without animation, reusing its current intent and so its original link.
                this@MainActivity.overridePendingTransition(0, 0)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                this@MainActivity.finish()
                this@MainActivity.overridePendingTransition(0, 0)
                this@MainActivity.startActivity(intent)
            }
        }

        /**
         * Copy a text into the system buffer
         */
        @JavascriptInterface
        fun copyTextToClipboard(text: String) {
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("Split", text)
            clipboard.setPrimaryClip(clip)
        }
    }

    /**
     * This Page Client class keeps the app's own pages in the WebView, opens other
     * links externally, shows the page once loaded and restarts after a renderer crash.
     */
    inner class PageClient : WebViewClient() {
        /**
         * Every branch returns true, so the WebView never loads a link by itself; app pages and
         * the offline page are loaded explicitly through loadUrl.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            var givenUrl = url
            // Online, links outside homeUrl open in another app, or are ignored when no app handles
            // them; offline, every link is replaced by the offline page.
            if (isNetworkAvailable()) {
                if (!isHomeUrl(Uri.parse(url))) {
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } catch (_: ActivityNotFoundException) {
                    }
                    return true
                }
            } else {
                givenUrl = offlineUrl
            }
            view.loadUrl(givenUrl)
            return true
        }

        /**
         * Left empty; the page stays hidden until it finishes loading.
         */
        override fun onPageStarted(view: WebView, url: String, bitmap: Bitmap?) {}

        override fun onPageFinished(view: WebView, url: String) {
            // Hides the launch logo and reveals the WebView hidden in onCreate; later pages repeat
            // this with no change.
            findViewById<ImageView>(R.id.logo).visibility = View.GONE
            webView!!.visibility = View.VISIBLE
        }

        override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
            // The crashed WebView is detached, destroyed and cleared before the restart, so no
            // further call reaches it.
            findViewById<ViewGroup>(R.id.activity_main).removeView(webView)
            webView!!.removeAllViews()
            webView!!.destroy()
            webView = null

            Toast.makeText(applicationContext, "Something went wrong. Reloading...", Toast.LENGTH_LONG).show()

            overridePendingTransition(0, 0)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            finish()
            overridePendingTransition(0, 0)
            startActivity(intent)

            // Returning true tells the WebView the crash was handled, so the app process is not
            // terminated.
            return true
        }
    }

    /**
     * This Chrome Client class keeps the default WebChromeClient behaviour.
     */
    inner class ChromeClient : WebChromeClient()

    /**
     * True only when an active network exists and reports itself connected.
     */
    fun isNetworkAvailable(): Boolean {
        val connectivityManager =
            (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        return connectivityManager.activeNetworkInfo != null && connectivityManager.activeNetworkInfo!!.isConnected
    }
}
