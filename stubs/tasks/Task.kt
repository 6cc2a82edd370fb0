// Stand-in for Play services' tasks: a result or an exception, set once, and the listeners told of it.
package tasks

class Task<T> {
    private val listeners = ArrayList<CompleteListener<T>>()
    var isComplete = false
        private set
    var result: T? = null
        private set
    var exception: Exception? = null
        private set
    val isSuccessful get() = isComplete && exception == null

    fun addCompleteListener(listener: CompleteListener<T>): Task<T> {
        synchronized(this) {
            if (!isComplete) return apply { listeners.add(listener) }
        }
        listener.onComplete(this)
        return this
    }

    internal fun complete(result: T?, exception: Exception?) {
        synchronized(this) {
            this.result = result
            this.exception = exception
            isComplete = true
        }
        listeners.forEach { it.onComplete(this) }
    }
}

fun interface CompleteListener<T> {
    fun onComplete(task: Task<T>)
}

class TaskSource<T> {
    val task = Task<T>()

    fun setResult(result: T) = task.complete(result, null)

    fun setException(exception: Exception) = task.complete(null, exception)
}

object TaskFactory {
    fun <T> forFailure(exception: Exception) = TaskSource<T>().apply { setException(exception) }.task
}
