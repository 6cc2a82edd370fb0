// Stand-in for Play Core's review manager: the launch opens the screen that the review info carries.
package review

import android.app.Activity
import android.content.Intent
import playreview.ReviewService
import tasks.Task
import tasks.TaskSource

class ReviewInfo(val screen: Intent)

class ReviewClient(val service: ReviewService) {
    fun launchReviewFlow(activity: Activity, reviewInfo: ReviewInfo): Task<Any> {
        activity.runOnUiThread { activity.startActivity(reviewInfo.screen) }
        return TaskSource<Any>().apply { setResult(Unit) }.task
    }
}
