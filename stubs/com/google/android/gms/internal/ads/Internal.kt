// Stand-ins for the ads SDK's internal flags, executors, logger and adapter creator (an ad service,
// not rebuilt here), and for the review connection's complete listener ak0.
package com.google.android.gms.internal.ads

import adsinit.ClientSettings
import android.content.Context
import android.util.Log
import playservice.Connection
import tasks.CompleteListener
import tasks.Task
import tasks.TaskSource
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object bj {
    /** Whether initialization may leave the calling thread. */
    const val g9 = "init_off_calling_thread"

    /** Loads the flags' values. */
    fun a(context: Context) {
        ClientSettings.instance.flags.load(g9, true)
    }
}

class Flag(private val value: Boolean) {
    fun d(): Any = value
}

object kk {
    /** Initialize on the background executor. */
    val a = Flag(true)

    /** Initialize on the queued executor. */
    val b = Flag(false)
}

object b10 {
    val a: ExecutorService = Executors.newSingleThreadExecutor()
    val b: ExecutorService = Executors.newSingleThreadExecutor()
}

object k10 {
    fun b(message: String) {
        Log.d("Ads", message)
    }

    fun h(message: String, e: Throwable) {
        Log.e("Ads", message, e)
    }
}

/** Creates the mediation adapters; this stand-in has none. */
class fs

class ak0(private val connection: Connection, private val id: Int, private val source: TaskSource<*>) : CompleteListener<Any> {
    override fun onComplete(task: Task<Any>) {
        when (id) {
            // The request is done: it is no longer pending on the connection
            18 -> synchronized(connection.lock) { connection.pendingSources.remove(source) }
        }
    }
}
