/*
 * Logs a failed consent update as a warning under the Consent tag, keeping only the exception's
 * message and not its stack trace.
 */
package listeners

import android.util.Log
import consent.ConsentUpdateFailureListener

/**
 * Called when the consent information could not be updated; the error is only logged.
 */
class ConsentErrorListener : ConsentUpdateFailureListener {
    override fun onConsentInfoUpdateFailure(error: Exception) {
        Log.w("Consent", "Consent information update failed: ${error.message}")
    }
}
