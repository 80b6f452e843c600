// Stand-in for Firebase Crashlytics (it needs a Firebase project and Google's servers): recorded exceptions are logged.
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {
    fun recordException(e: Throwable) {
        // This stub only logs. Crashlytics also reports the exception as a non-fatal.
        Log.e("FirebaseCrashlytics", "Recorded exception", e)
    }

    companion object {
        private val instance = FirebaseCrashlytics()
        fun getInstance() = instance
    }
}
