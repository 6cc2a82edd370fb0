/*
 * Runs a numbered action against MainActivity when executed; only id 1 is handled, and any other
 * id does nothing.
 */
package split.svajunasmaksvytis.com

/**
 * A Runnable posted from the JavaScript bridge; id picks the action.
 */
class BridgeAction(private val id: Int, private val target: MainActivity) : Runnable {
    override fun run() {
        when (id) {
            // Shows the loaded interstitial, if any
            1 -> target.interstitialAd?.show(target)
        }
    }
}
