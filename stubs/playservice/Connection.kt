// Stand-in for Play Core's connection to a Play Store service: the service itself is a host that
// can't be had, so connecting succeeds while the Play Store is installed and runs the request on
// the connection's own thread.
package playservice

import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.HandlerThread
import android.os.RemoteException
import android.util.Log
import tasks.TaskSource
import java.util.Locale
import java.util.WeakHashMap
import java.util.concurrent.atomic.AtomicInteger

class Connection private constructor(private val context: Context, val logger: ServiceLogger) {
    val lock = Any()
    val pendingSources = HashSet<TaskSource<*>>()
    val connectCount = AtomicInteger()
    private val handler by lazy { Handler(HandlerThread(logger.tag).apply { start() }.looper) }

    fun handler() = handler

    fun connect() = storeInstalled(context)

    companion object {
        const val STORE_PACKAGE = "com.android.vending"
        private val shared = WeakHashMap<Context, Connection>()

        /** One connection for each app. */
        @Synchronized
        fun shared(context: Context, logger: ServiceLogger): Connection =
            shared.getOrPut(context.applicationContext) { Connection(context.applicationContext, logger) }

        fun storeInstalled(context: Context) = try {
            context.packageManager.getPackageInfo(STORE_PACKAGE, 0)
            true
        } catch (_: PackageManager.NameNotFoundException) {
            false
        }
    }
}

/** Connects to the service and runs the request; a failed connection fails the request's source. */
class ConnectRunnable(
    private val connection: Connection,
    private val source: TaskSource<*>,
    private val request: Runnable,
) : Runnable {
    override fun run() {
        if (connection.connect()) {
            request.run()
        } else {
            source.setException(RemoteException("Failed to bind to the service."))
        }
    }
}

class ServiceLogger(val tag: String) {
    fun info(format: String, vararg args: Any) {
        if (Log.isLoggable("PlayCore", Log.INFO)) {
            Log.i("PlayCore", format(tag, format, *args))
        }
    }

    companion object {
        fun format(tag: String, message: String, vararg args: Any): String =
            "$tag : " + String.format(Locale.US, message, *args)
    }
}
