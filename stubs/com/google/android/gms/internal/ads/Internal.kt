// Stand-ins for the ads SDK's internal flags, executors, logger and adapter creator (an ad service,
// not rebuilt here).
package com.google.android.gms.internal.ads

import adsinit.ClientSettings
import android.content.Context
import android.util.Log
import java.util.concurrent.Executors

object AdsFlags {
    const val OFF_CALLING_THREAD = "init_off_calling_thread"

    /** Loads the flags. */
    fun load(context: Context) {
        ClientSettings.instance.flags.putIfAbsent(OFF_CALLING_THREAD, true)
    }
}

class Flag(private val value: Boolean) {
    fun value(): Any = value
}

object InitFlags {
    val background = Flag(true)
    val queued = Flag(false)
}

object AdsExecutors {
    val background = Executors.newSingleThreadExecutor()
    val queued = Executors.newSingleThreadExecutor()
}

object AdsLog {
    fun debug(message: String) = Log.d("Ads", message)

    fun error(message: String, e: Throwable) = Log.e("Ads", message, e)
}

class AdapterCreator
