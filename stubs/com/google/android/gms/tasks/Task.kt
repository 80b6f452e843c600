// Stand-in for Google Play services' Task, used by the Firebase and Play update stand-ins:
// a task already completed with its result.
package com.google.android.gms.tasks

import java.util.concurrent.Executor

fun interface OnSuccessListener<T> {
    fun onSuccess(result: T)
}

class Task<T>(private val result: T) {
    fun addOnSuccessListener(listener: OnSuccessListener<in T>): Task<T> {
        listener.onSuccess(result)
        return this
    }

    fun d(executor: Executor, listener: OnSuccessListener<in T>): Task<T> {
        executor.execute { listener.onSuccess(result) }
        return this
    }
}
