/*
 * Fetches advertising topics from the platform TopicsManager and converts them to the androidx
 * topic types. getTopics builds the platform request through the overridable buildRequest,
 * suspends until the platform answers, and maps each returned topic in order.
 */
package topics

import android.adservices.topics.TopicsManager
import androidx.core.os.asOutcomeReceiver
import androidx.privacysandbox.ads.adservices.topics.GetTopicsRequest
import androidx.privacysandbox.ads.adservices.topics.GetTopicsResponse
import androidx.privacysandbox.ads.adservices.topics.Topic
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.concurrent.Executor

open class TopicsProvider(private val topicsManager: TopicsManager) : TopicsSource() {

    override suspend fun getTopics(request: GetTopicsRequest): GetTopicsResponse {
        val topicsRequest = buildRequest(request)

        // The inline executor runs the callback on whichever thread delivers it, and the outcome
        // receiver resumes the coroutine with the response or throws its error.
        val topicsManagerResponse: android.adservices.topics.GetTopicsResponse = suspendCancellableCoroutine { cancellableContinuation ->
            topicsManager.getTopics(topicsRequest, Executor { it.run() }, cancellableContinuation.asOutcomeReceiver())
        }

        return GetTopicsResponse(
            topicsManagerResponse.topics.map { topic ->
                Topic(topic.taxonomyVersion, topic.modelVersion, topic.topicId)
            },
        )
    }

    /**
     * Only the SDK name is carried over; subclasses can override this to set more fields.
     */
    open fun buildRequest(request: GetTopicsRequest): android.adservices.topics.GetTopicsRequest {
        return android.adservices.topics.GetTopicsRequest.Builder()
            .setAdsSdkName(request.adsSdkName)
            .build()
    }
}
