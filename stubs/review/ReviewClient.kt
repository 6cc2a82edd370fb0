// Stand-in for Play Core's review manager: the launch opens the screen that the review info carries.
package review

import android.app.Activity
import android.content.Intent
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import playreview.ReviewService

class ReviewInfo(val screen: Intent)

class ReviewClient(val service: ReviewService) {
    fun launchReviewFlow(activity: Activity, reviewInfo: ReviewInfo): Task<Any> {
        activity.runOnUiThread { activity.startActivity(reviewInfo.screen) }
        // Done at once; Play Core's completes when the flow ends.
        return Tasks.forResult<Any>(Unit)
    }
}
