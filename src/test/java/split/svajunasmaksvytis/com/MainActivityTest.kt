/*
 * Robolectric tests drive MainActivity through its lifecycle, WebView client, JavaScript bridge
 * and key handler. They check page loads, deep links, refresh, the clipboard, back navigation,
 * renderer crashes, consent-gated ads and the review flow. Connectivity is switched through the
 * shadow ConnectivityManager. Because consent, ads and review work runs on background executors or
 * threads, tests drain those and then idle the main looper before asserting.
 */
package split.svajunasmaksvytis.com

import adsinit.AdsInitializer
import adsinit.InitCallback
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.webkit.RenderProcessGoneDetail
import com.google.android.gms.internal.ads.AdsExecutors
import consent.ConsentComponents
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import playreview.ReviewService
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
    /**
     * The default active network is kept so that a test can restore it after going offline.
     */
    private val network = manager.activeNetworkInfo
    private val connectivity = shadowOf(manager)

    private fun start(intent: Intent? = null) = Robolectric.buildActivity(MainActivity::class.java, intent).setup()

    private fun launch(online: Boolean = true): MainActivity {
        // Connectivity is cut before setup so that the activity is already offline when it loads
        // its first page.
        if (!online) connectivity.setActiveNetworkInfo(null)
        return start().get()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets the consent update, then the ads initialization, run to their end. */
    private fun settle() {
        // An empty task submitted and awaited drains the single-thread consent executor, and
        // idling then delivers the posted success callback that starts ads. The ads background
        // executor is drained the same way, and a last idle delivers whatever that work posted to
        // the main looper.
        ConsentComponents.consentState().requester.executor.submit {}.get()
        idle()
        AdsExecutors.background.submit {}.get()
        idle()
    }

    private fun loaded(activity: MainActivity) = shadowOf(activity.webView).lastLoadedUrl

    /**
     * Fetches the object registered under callAndroidFromJavascript; if none is registered, the
     * cast throws and the test fails.
     */
    private fun bridge(activity: MainActivity) =
        shadowOf(activity.webView).getJavascriptInterface("callAndroidFromJavascript") as MainActivity.JsBridge

    /**
     * Sends the back key with the given action, so down and up events can be checked separately.
     */
    private fun backKey(activity: MainActivity, action: Int) =
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(action, KeyEvent.KEYCODE_BACK))

    @Test
    fun launchShowsLogoAndLoadsHomePageOrOfflinePage() {
        val activity = launch()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.logo).visibility)
        // The WebView stays hidden behind the logo until a page finishes loading.
        assertEquals(View.INVISIBLE, activity.webView!!.visibility)
        assertTrue(activity.webView!!.settings.javaScriptEnabled && activity.webView!!.settings.domStorageEnabled)
        // Called only for its cast, which fails if the bridge was not registered.
        bridge(activity)
        assertEquals("https://split.example?app=true", loaded(activity))
        assertEquals(activity.offlineUrl, loaded(launch(online = false)))
    }

    @Test
    fun deepLinkLoadsOwnLinksOnly() {
        // A link to the app's own host keeps its path and query, with app=true appended after
        // them. A link to another host falls back to the plain home page.
        val controller = start(Intent(Intent.ACTION_VIEW, Uri.parse("https://split.example/groups/7?tab=debts")))
        assertEquals("https://split.example/groups/7?tab=debts&app=true", loaded(controller.get()))
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://other.example/groups/7")))
        assertEquals("https://split.example?app=true", loaded(controller.get()))
    }

    @Test
    fun refreshRestartsOnlineOnly() {
        // Online, a refresh finishes the activity and starts a new one with no animation; offline,
        // neither happens.
        val activity = launch()
        bridge(activity).refreshApp()
        assertTrue(activity.isFinishing)
        assertTrue(shadowOf(activity).nextStartedActivity.flags and Intent.FLAG_ACTIVITY_NO_ANIMATION != 0)

        val offline = launch(online = false)
        bridge(offline).refreshApp()
        assertFalse(offline.isFinishing)
        assertNull(shadowOf(offline).nextStartedActivity)
    }

    @Test
    fun copyPutsTextOnClipboard() {
        val activity = launch()
        bridge(activity).copyTextToClipboard("Dinner: 42.50")
        val clip = activity.getSystemService(ClipboardManager::class.java).primaryClip!!
        // The clip is labelled Split and holds exactly the text the page passed in.
        assertEquals("Split", clip.description.label)
        assertEquals("Dinner: 42.50", clip.getItemAt(0).text)
    }

    @Test
    fun backKeyGoesBackInHistoryElseFinishes() {
        val activity = launch()
        activity.webView!!.loadUrl("https://split.example/groups?app=true")
        val webView = shadowOf(activity.webView)
        webView.setCanGoBack(true)
        // With history, the key down is consumed, and after the matching up exactly one goBack has
        // happened and the activity stays open. Without history, a key down finishes it.
        assertTrue(backKey(activity, KeyEvent.ACTION_DOWN))
        backKey(activity, KeyEvent.ACTION_UP)
        assertEquals(1, webView.goBackInvocations)
        assertFalse(activity.isFinishing)
        webView.setCanGoBack(false)
        backKey(activity, KeyEvent.ACTION_DOWN)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun linkClickKeepsOwnLinksOpensOthersAndGoesOfflinePage() {
        val activity = launch()
        val webView = activity.webView!!
        // Every link is claimed by returning true. Own links load in the WebView, and other links
        // start an activity whose data is the URL.
        assertTrue(webView.webViewClient.shouldOverrideUrlLoading(webView, "https://split.example/groups"))
        assertTrue(webView.webViewClient.shouldOverrideUrlLoading(webView, "https://other.example/help"))
        assertEquals("https://other.example/help", shadowOf(activity).nextStartedActivity.dataString)
        assertEquals("https://split.example/groups", loaded(activity))
        // checkActivities(true) makes startActivity throw when nothing resolves the intent, so the
        // tel: link, which nothing resolves here, must still be claimed without the exception
        // escaping.
        shadowOf(activity.application).checkActivities(true)
        assertTrue(webView.webViewClient.shouldOverrideUrlLoading(webView, "tel:123"))

        val offline = launch(online = false)
        // Offline, even an own link leads to the offline page.
        offline.webView!!.webViewClient.shouldOverrideUrlLoading(offline.webView!!, "https://split.example/groups")
        assertEquals(offline.offlineUrl, loaded(offline))
    }

    @Test
    fun pageFinishedHidesLogoAndShowsPage() {
        val activity = launch()
        activity.webView!!.webViewClient.onPageFinished(activity.webView!!, "https://split.example?app=true")
        assertEquals(View.GONE, activity.findViewById<View>(R.id.logo).visibility)
        assertEquals(View.VISIBLE, activity.webView!!.visibility)
    }

    @Test
    fun rendererCrashDropsWebViewAndRestarts() {
        val activity = launch()
        val webView = activity.webView!!
        // RenderProcessGoneDetail is abstract, so an anonymous subclass reports a crash with
        // priority 0.
        val detail = object : RenderProcessGoneDetail() {
            override fun didCrash() = true

            override fun rendererPriorityAtExit() = 0
        }
        // Returning true marks the crash as handled. The activity then detaches and drops its
        // WebView, shows a toast, finishes and starts itself again.
        assertTrue(webView.webViewClient.onRenderProcessGone(webView, detail))
        assertNull(webView.parent)
        assertNull(activity.webView)
        assertEquals("Something went wrong. Reloading...", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
        assertNotNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun consentStartsAdsOnceAndEachCallLoadsAnInterstitial() {
        val activity = launch()
        settle()
        // After settle, the shared initializer is initialized and one interstitial is loaded.
        val initializer = AdsInitializer.instance()
        assertTrue(initializer.initialized)
        val first = activity.interstitialAd!!
        // A fresh callback is installed so the test can check that a second initAds leaves it
        // untouched, which shows initialization runs once, while every call still loads a new
        // interstitial.
        val callback = InitCallback(initializer)
        initializer.client.setInitCallback(callback)
        activity.initAds()
        idle()
        assertSame(callback, initializer.client.initCallback)
        assertNotSame(first, activity.interstitialAd!!)
    }

    @Test
    fun failedConsentStartsNoAds() {
        val activity = launch(online = false)
        ConsentComponents.consentState().requester.executor.submit {}.get()
        // The network is restored before idling delivers the consent failure, so a null ad can
        // only mean ads were never started, not that a load failed.
        connectivity.setActiveNetworkInfo(network)
        idle()
        assertNull(activity.interstitialAd)
    }

    @Test
    fun shownAdIsFollowedByTheNextOneAndFailedLoadShowsNothing() {
        val activity = launch()
        settle()
        val ad = activity.interstitialAd!!
        // The bridge's show is run by idling; showing reports a dismissal, and the dismissal loads
        // a replacement ad.
        bridge(activity).showFullscreenAndroidAd()
        idle()
        assertTrue(ad.shown)
        assertNotSame(ad, activity.interstitialAd!!)

        // Offline, the reload fails and leaves interstitialAd null, so the later show has nothing
        // to display.
        connectivity.setActiveNetworkInfo(null)
        activity.loadInterstitial()
        bridge(activity).showFullscreenAndroidAd()
        idle()
        assertNull(activity.interstitialAd)
    }

    @Test
    fun reviewLaunchesThroughThePlayStoreOnly() {
        val activity = launch()
        bridge(activity).askForReview()
        idle()
        // Without the Play Store installed, asking for a review launches nothing.
        assertNull(shadowOf(activity).nextStartedActivity)

        // Installing the Play Store package lets the review service connect.
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.android.vending" })
        bridge(activity).askForReview()
        // This gives the same per-app connection the bridge used. A marker posted to its handler
        // thread and awaited on the latch proves the queued review request has run, and idling
        // then runs the launch posted to the UI thread.
        val connection = ReviewService(activity).connection!!
        val done = CountDownLatch(1)
        connection.handler().post { done.countDown() }
        assertTrue(done.await(5, TimeUnit.SECONDS))
        idle()
        assertEquals("com.android.vending", shadowOf(activity).nextStartedActivity.`package`)
        // Once the request completes, its source is taken off the pending set.
        assertTrue(connection.pendingSources.isEmpty())
    }
}
