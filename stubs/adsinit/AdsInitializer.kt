// Stand-in for the ads SDK's initializer, an ad service that is not rebuilt here: no network, no
// adapters; an initialization completes as soon as it runs.
package adsinit

import android.content.Context

class AdsInitializer private constructor() {
    val lock = Any()
    val setupLock = Any()
    var initializing = false
    var initialized = false
    val listeners = ArrayList<InitListener>()
    val client = Client()
    var context: Context? = null
        private set

    fun status() = if (initialized) InitStatus.READY else InitStatus.NOT_READY

    fun attach(context: Context) {
        this.context = context.applicationContext
    }

    fun initializeNow(context: Context) {
        attach(context)
        client.initCallback?.onInitialized()
    }

    class Client {
        var initCallback: InitCallback? = null
            private set
        var adapterCreator: Any? = null
            private set

        fun setInitCallback(callback: InitCallback) {
            initCallback = callback
        }

        fun setAdapterCreator(creator: Any) {
            adapterCreator = creator
        }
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

/** Marks the initializer done and tells every waiting listener its status. */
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

class QueuedInitTask(private val initializer: AdsInitializer, private val context: Context) : Runnable {
    override fun run() = initializer.initializeNow(context)
}

/** The SDK's flag values, loaded by bj.a. */
class ClientSettings {
    val flags = Flags()

    class Flags {
        private val values = HashMap<String, Any>()

        fun load(key: String, value: Any) = synchronized(values) { values.putIfAbsent(key, value) }

        fun read(key: String): Any? = synchronized(values) { values[key] }
    }

    companion object {
        val instance = ClientSettings()
    }
}
