// Stand-in for Play Core's review service client: the Play Store (com.android.vending) is a host
// that can't be had, so its review service answers here with the intent for the app's store page.
package playreview

import android.content.Context
import android.content.Intent
import android.net.Uri
import playservice.Connection
import playservice.ServiceLogger
import review.ReviewInfo
import tasks.TaskSource

class ReviewService(context: Context) {
    val packageName: String = context.packageName

    /** Null unless the Play Store is installed. */
    val connection: Connection? = if (Connection.storeInstalled(context)) Connection.shared(context, logger) else null

    fun reviewInfo() = ReviewInfo(
        Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
            .setPackage(Connection.STORE_PACKAGE)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    )

    companion object {
        val logger = ServiceLogger("ReviewService")
    }
}

/** Asks the service for the review info: success completes the second source, an error the first. */
class ReviewFlowRequest(
    private val service: ReviewService,
    private val failure: TaskSource<Any>,
    private val success: TaskSource<Any>,
) : Runnable {
    override fun run() {
        val info = try {
            service.reviewInfo()
        } catch (e: Exception) {
            failure.setException(e)
            return
        }
        success.setResult(info)
    }
}

class ReviewUnavailableException : Exception("In-app review is unavailable: the Play Store is not installed")
