// Stand-ins for the ads SDK's internal flags, executors, logger and adapter creator (an ad service,
// not rebuilt here), and for ak0, the review connection's complete listener.
package com.google.android.gms.internal.ads

import adsinit.ClientSettings
import android.content.Context
import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import playservice.Connection
import java.util.concurrent.Executors

object bj {
    const val g9 = "init_off_calling_thread"

    /** Loads the flags. */
    fun a(context: Context) {
        ClientSettings.instance.flags.putIfAbsent(g9, true)
    }
}

class Flag(private val value: Boolean) {
    fun d(): Any = value
}

object kk {
    val a = Flag(true)
    val b = Flag(false)
}

object b10 {
    val a = Executors.newSingleThreadExecutor()
    val b = Executors.newSingleThreadExecutor()
}

object k10 {
    fun b(message: String) = Log.d("Ads", message)

    fun h(message: String, e: Throwable) = Log.e("Ads", message, e)
}

class fs

class ak0(private val connection: Connection, private val id: Int, private val source: TaskCompletionSource<*>) : OnCompleteListener<Any> {
    override fun onComplete(task: Task<Any>) {
        when (id) {
            18 -> synchronized(connection.lock) { connection.pendingSources.remove(source) }
        }
    }
}
