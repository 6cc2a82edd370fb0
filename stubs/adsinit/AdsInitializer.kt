// Stand-in for the ads SDK's initializer, an ad service not rebuilt here: it completes at once.
package adsinit

import android.content.Context
import com.google.android.gms.internal.ads.AdapterCreator
import java.util.concurrent.ConcurrentHashMap

class AdsInitializer private constructor() {
    val lock = Any()
    val setupLock = Any()
    var initializing = false
    var initialized = false
    val listeners = ArrayList<InitListener>()
    val client = Client()

    fun status() = if (initialized) InitStatus.READY else InitStatus.NOT_READY

    /** Nothing to attach to: this stand-in has no services that need the context. */
    fun attach(context: Context) {}

    fun initializeNow(context: Context) {
        client.initCallback?.onInitialized()
    }

    class Client {
        var initCallback: InitCallback? = null
            private set

        fun setInitCallback(callback: InitCallback) {
            initCallback = callback
        }

        fun setAdapterCreator(creator: AdapterCreator) {}
    }

    companion object {
        private val instance = AdsInitializer()

        fun instance() = instance
    }
}

enum class InitStatus { NOT_READY, READY }

fun interface InitListener {
    fun onInitializationComplete(status: InitStatus)
}

class InitCallback(private val initializer: AdsInitializer) {
    fun onInitialized() {
        synchronized(initializer.lock) {
            initializer.initializing = false
            initializer.initialized = true
            initializer.listeners.forEach { it.onInitializationComplete(initializer.status()) }
            initializer.listeners.clear()
        }
    }
}

class BackgroundInitTask(private val initializer: AdsInitializer, private val context: Context) : Runnable {
    override fun run() = initializer.initializeNow(context)
}

/** The same task, queued on the other executor. */
typealias QueuedInitTask = BackgroundInitTask

class ClientSettings {
    val flags = Flags()

    class Flags : ConcurrentHashMap<String, Any>() {
        fun read(key: String) = get(key)
    }

    companion object {
        val instance = ClientSettings()
    }
}
