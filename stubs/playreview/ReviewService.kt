// Stand-in for Play Core's review service client; the Play Store's review service, a host that
// can't be had, answers here with the intent for the app's store page.
package playreview

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.google.android.gms.tasks.TaskCompletionSource
import playservice.Connection
import playservice.ServiceLogger
import review.ReviewInfo

class ReviewService(context: Context) {
    val packageName: String = context.packageName
    val connection = if (Connection.storeInstalled(context)) Connection.of(context, logger) else null

    fun reviewInfo() = ReviewInfo(
        Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")).setPackage(Connection.STORE_PACKAGE)
    )

    companion object {
        val logger = ServiceLogger("ReviewService")
    }
}

/** Completes the second source with the review info, or the first with the error. */
class ReviewFlowRequest(val service: ReviewService, val failure: TaskCompletionSource<Any>, val success: TaskCompletionSource<Any>) : Runnable {
    override fun run() {
        val info = try {
            service.reviewInfo()
        } catch (e: Exception) {
            return failure.setException(e)
        }
        success.setResult(info)
    }
}

class ReviewUnavailableException : Exception("The Play Store is not installed")
