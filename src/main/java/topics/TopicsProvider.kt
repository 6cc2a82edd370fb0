package topics

import android.adservices.topics.GetTopicsRequest
import android.adservices.topics.GetTopicsResponse
import android.adservices.topics.TopicsManager
import androidx.activity.n_2
import androidx.activity.result.c_2
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.concurrent.Executor

open class TopicsProvider(private val topicsManager: TopicsManager) : c_2() {

    override suspend fun e(request: TopicsRequest): TopicsResponse {
        val topicsRequest = buildRequest(request)

        val topicsManagerResponse: GetTopicsResponse = suspendCancellableCoroutine { cancellableContinuation ->
            val e = Executor { it.run() }
            val callback = n_2.a(cancellableContinuation)
            topicsManager.getTopics(topicsRequest, e, callback)
        }

        // Keeps topic id, taxonomy version and model version; an empty topic list gives an empty
        // response.
        return TopicsResponse(
            topicsManagerResponse.topics.map { topic ->
                TopicItem(topic.topicId, topic.taxonomyVersion, topic.modelVersion)
            },
        )
    }

    open fun buildRequest(request: TopicsRequest): GetTopicsRequest {
        return GetTopicsRequest.Builder()
            .setAdsSdkName(request.adsSdkName)
            .build()
    }
}
