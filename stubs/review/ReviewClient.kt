// Stand-in for Play Core's in-app review manager. The Play Store's review screen is a host that
// can't be had: the review info carries the intent that opens the app's page in the Play Store.
package review

import android.app.Activity
import android.content.Intent
import playreview.ReviewService
import tasks.Task
import tasks.TaskSource

class ReviewInfo(val screen: Intent)

class ReviewClient(val service: ReviewService) {
    /** Starts the review screen from the activity on its UI thread. */
    fun launchReviewFlow(activity: Activity, reviewInfo: ReviewInfo): Task<Any> {
        activity.runOnUiThread { activity.startActivity(reviewInfo.screen) }
        return TaskSource<Any>().apply { setResult(Unit) }.task
    }
}
