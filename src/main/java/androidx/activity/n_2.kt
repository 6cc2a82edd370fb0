package androidx.activity

import android.os.OutcomeReceiver
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

object n_2 {
    /**
     * Resumes the continuation with the receiver's result, or with its error.
     */
    fun <R> a(continuation: Continuation<R>): OutcomeReceiver<R, Exception> =
        object : OutcomeReceiver<R, Exception> {
            override fun onResult(result: R) = continuation.resume(result)

            override fun onError(error: Exception) = continuation.resumeWithException(error)
        }
}
