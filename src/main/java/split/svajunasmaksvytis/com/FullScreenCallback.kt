/*
 * Reacts to an interstitial being dismissed by asking MainActivity to load another interstitial.
 */
package split.svajunasmaksvytis.com

import interstitial.ContentCallback

/**
 * The interstitial's content callback: once the ad is dismissed, the next one is loaded.
 */
class FullScreenCallback(val activity: MainActivity) : ContentCallback() {
    override fun onAdDismissed() {
        activity.loadInterstitial()
    }
}
