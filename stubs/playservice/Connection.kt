// Stand-in for Play Core's connection to a Play Store service, a host that can't be had: it connects
// while the Play Store is installed and runs requests on its own thread.
package playservice

import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.HandlerThread
import android.os.RemoteException
import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import java.util.concurrent.atomic.AtomicInteger

class Connection private constructor(private val context: Context, val logger: ServiceLogger) {
    val lock = Any()
    val pendingSources = HashSet<TaskCompletionSource<*>>()
    val connectCount = AtomicInteger()
    private val handler = Handler(HandlerThread(logger.tag).apply { start() }.looper)

    fun handler() = handler

    fun connect() = storeInstalled(context)

    companion object {
        const val STORE_PACKAGE = "com.android.vending"
        private val connections = HashMap<Context, Connection>()

        /** One connection for each app. */
        @Synchronized
        fun of(context: Context, logger: ServiceLogger): Connection =
            connections.getOrPut(context.applicationContext) { Connection(context.applicationContext, logger) }

        fun storeInstalled(context: Context) = try {
            context.packageManager.getPackageInfo(STORE_PACKAGE, 0) != null
        } catch (_: PackageManager.NameNotFoundException) {
            false
        }
    }
}

class ConnectRunnable(private val connection: Connection, private val source: TaskCompletionSource<*>, private val request: Runnable) : Runnable {
    override fun run() {
        if (connection.connect()) request.run() else source.setException(RemoteException("Failed to bind to the service."))
    }
}

class ServiceLogger(val tag: String) {
    fun info(format: String, vararg args: Any) = Log.i("PlayCore", format(tag, format, *args))

    companion object {
        fun format(tag: String, message: String, vararg args: Any) = "$tag : " + message.format(*args)
    }
}

/** Told when a request's task completes; id 18 takes the request off the pending sources. */
class PendingSourceListener(private val connection: Connection, private val id: Int, private val source: TaskCompletionSource<*>) : OnCompleteListener<Any> {
    override fun onComplete(task: Task<Any>) {
        when (id) {
            18 -> synchronized(connection.lock) { connection.pendingSources.remove(source) }
        }
    }
}
