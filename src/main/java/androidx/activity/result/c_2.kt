package androidx.activity.result

import topics.TopicsRequest
import topics.TopicsResponse

/**
 * The topics manager: answers a topics request with the topics for the caller.
 */
abstract class c_2 {
    abstract suspend fun e(request: TopicsRequest): TopicsResponse
}
