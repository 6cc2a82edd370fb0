/*
 * Tests TopicsProvider, which wraps the platform TopicsManager's callback API in a suspending
 * call. It checks that the SDK name passes through, that platform topics convert in order into
 * androidx topics, and that an error is thrown to the caller.
 */
package topics

import android.adservices.topics.GetTopicsRequest
import android.adservices.topics.GetTopicsResponse
import android.adservices.topics.Topic
import android.adservices.topics.TopicsManager
import android.os.OutcomeReceiver
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.mockito.ArgumentMatchers.any
import org.mockito.Mockito.doAnswer
import org.mockito.Mockito.mock
import java.util.concurrent.Executor

class TopicsProviderTest {
    /**
     * Holds the platform request the mock received, so the SDK name that was passed through can be
     * checked.
     */
    private var asked: GetTopicsRequest? = null

    /** Asks a platform TopicsManager that answers with the outcome given. */
    private fun topics(answer: (OutcomeReceiver<GetTopicsResponse, Exception>) -> Unit) = runBlocking {
        val manager = mock(TopicsManager::class.java)
        // The mock records the request, then runs the given answer on the executor it was handed,
        // passing the OutcomeReceiver argument to it.
        doAnswer {
            asked = it.getArgument(0)
            it.getArgument<Executor>(1).execute { answer(it.getArgument(2)) }
        }.`when`(manager).getTopics(any(), any(), any())
        // runBlocking lets the suspending call be awaited from a plain helper.
        TopicsProvider(manager).getTopics(androidx.privacysandbox.ads.adservices.topics.GetTopicsRequest("split-ads"))
    }

    @Test
    fun topicsComeBackInOrderOrEmpty() {
        // Each platform Topic is built from taxonomy version, model version and topic id. The
        // androidx topics must match field by field and in the same order.
        val two = listOf(Topic(2L, 5L, 10010), Topic(3L, 6L, 10020))
        assertEquals(listOf(androidx.privacysandbox.ads.adservices.topics.Topic(2L, 5L, 10010), androidx.privacysandbox.ads.adservices.topics.Topic(3L, 6L, 10020)),
            topics { it.onResult(GetTopicsResponse.Builder(two).build()) }.topics)
        assertEquals("split-ads", asked!!.adsSdkName)
        assertEquals(listOf<Any>(), topics { it.onResult(GetTopicsResponse.Builder(listOf()).build()) }.topics)
    }

    @Test(expected = IllegalStateException::class)
    fun errorReachesTheCaller() {
        // The exception given to onError must reach the caller as the same exception type.
        topics { it.onError(IllegalStateException("Service is not available")) }
    }
}
