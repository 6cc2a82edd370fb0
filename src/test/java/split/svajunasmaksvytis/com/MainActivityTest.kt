package split.svajunasmaksvytis.com

import android.content.ClipboardManager
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.webkit.RenderProcessGoneDetail
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private fun start(intent: Intent? = null, online: Boolean = true): ActivityController<MainActivity> {
        if (!online) {
            val context = RuntimeEnvironment.getApplication()
            shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        }
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    }

    private fun launch(online: Boolean = true) = start(online = online).get()

    private fun loaded(activity: MainActivity) = shadowOf(activity.webView).lastLoadedUrl

    private fun bridge(activity: MainActivity) =
        shadowOf(activity.webView).getJavascriptInterface("callAndroidFromJavascript") as MainActivity.JsBridge

    private fun link(url: String) = Intent(Intent.ACTION_VIEW, Uri.parse(url))

    @Test
    fun launchShowsLogoAndLoadsHomePageOrOfflinePage() {
        val activity = launch()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.logo).visibility)
        assertEquals(View.INVISIBLE, activity.webView!!.visibility)
        assertTrue(activity.webView!!.settings.javaScriptEnabled)
        assertTrue(activity.webView!!.settings.domStorageEnabled)
        bridge(activity)
        assertEquals("https://split.example?app=true", loaded(activity))

        assertEquals(activity.offlineUrl, loaded(launch(online = false)))
    }

    @Test
    fun deepLinkLoadsOwnLinksOnly() {
        val controller = start(link("https://split.example/groups/7?tab=debts"))
        assertEquals("https://split.example/groups/7?tab=debts&app=true", loaded(controller.get()))

        controller.newIntent(link("https://other.example/groups/7"))
        assertEquals("https://split.example?app=true", loaded(controller.get()))
    }

    @Test
    fun refreshRestartsOnlineOnly() {
        val activity = launch()
        bridge(activity).refreshApp()
        assertTrue(activity.isFinishing)
        val restarted = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restarted.component!!.className)
        assertTrue(restarted.flags and Intent.FLAG_ACTIVITY_NO_ANIMATION != 0)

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
        assertEquals("Split", clip.description.label)
        assertEquals("Dinner: 42.50", clip.getItemAt(0).text)
    }

    @Test
    fun backKeyGoesBackInHistoryElseFinishes() {
        val activity = launch()
        val webView = shadowOf(activity.webView)
        webView.setCanGoBack(true)
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertEquals(1, webView.goBackInvocations)
        assertFalse(activity.isFinishing)

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertEquals(1, webView.goBackInvocations)
        assertFalse(activity.isFinishing)

        webView.setCanGoBack(false)
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun linkClickKeepsOwnLinksOpensOthersAndGoesOfflinePage() {
        val activity = launch()
        val webView = activity.webView!!
        assertTrue(webView.webViewClient.shouldOverrideUrlLoading(webView, "https://split.example/groups"))
        assertEquals("https://split.example/groups", loaded(activity))

        assertTrue(webView.webViewClient.shouldOverrideUrlLoading(webView, "https://other.example/help"))
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://other.example/help", opened.dataString)
        assertEquals("https://split.example/groups", loaded(activity))

        val offline = launch(online = false)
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
        val detail = object : RenderProcessGoneDetail() {
            override fun didCrash() = true

            override fun rendererPriorityAtExit() = 0
        }
        assertTrue(webView.webViewClient.onRenderProcessGone(webView, detail))
        assertNull(webView.parent)
        assertNull(activity.webView)
        assertEquals("Something went wrong. Reloading...", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
