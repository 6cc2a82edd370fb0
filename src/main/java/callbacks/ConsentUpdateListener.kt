/*
 * On a successful consent update, this reads MainActivity's consent state and starts ads on the UI
 * thread only if ad requests are allowed. Otherwise it does nothing.
 */
package callbacks

import consent.ConsentUpdateSuccessListener
import split.svajunasmaksvytis.com.MainActivity

/**
 * Called when the consent information is updated; starts the ads once they may be requested.
 */
class ConsentUpdateListener(val activity: MainActivity) : ConsentUpdateSuccessListener {
    override fun onConsentInfoUpdateSuccess() {
        if (activity.consentInformation.canRequestAds) {
            activity.runOnUiThread { activity.initAds() }
        }
    }
}
