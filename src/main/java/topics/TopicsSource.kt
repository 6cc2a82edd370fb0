/*
 * Declares the suspending contract that subclasses fill in to turn a GetTopicsRequest into a
 * GetTopicsResponse.
 */
package topics

import androidx.privacysandbox.ads.adservices.topics.GetTopicsRequest
import androidx.privacysandbox.ads.adservices.topics.GetTopicsResponse

/**
 * The topics manager: answers a topics request with the topics for the caller.
 */
abstract class TopicsSource {
    abstract suspend fun getTopics(request: GetTopicsRequest): GetTopicsResponse
}
