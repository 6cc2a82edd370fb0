/*
 * Handles the completed review-info request. On success the task result is cast to ReviewInfo and
 * the review flow is launched over the bridge's activity. On failure only a warning is logged.
 */
package callbacks

import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import review.ReviewClient
import review.ReviewInfo
import split.svajunasmaksvytis.com.MainActivity

/**
 * Launches the review flow once the review info has been obtained; a failed request is only logged.
 */
class ReviewFlowListener(val manager: ReviewClient, val bridge: MainActivity.JsBridge) : OnCompleteListener<Any> {
    override fun onComplete(task: Task<Any>) {
        if (task.isSuccessful) {
            // A result of any other type makes this cast throw ClassCastException.
            manager.launchReviewFlow(bridge.activity, task.result as ReviewInfo)
        } else {
            Log.w("Review", "In-app review request failed", task.exception)
        }
    }
}
