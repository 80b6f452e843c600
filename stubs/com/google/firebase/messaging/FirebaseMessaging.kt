// Stand-in for Firebase Cloud Messaging's token API (it needs a Firebase project and Google's servers): it makes its own token.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {
    /**
     * A random UUID, fixed for the process, unlike FCM's server-issued token.
     */
    private val currentToken = UUID.randomUUID().toString()

    val token: Task<String>
        get() = Tasks.forResult(currentToken)

    companion object {
        private val instance = FirebaseMessaging()
        fun getInstance() = instance
    }
}
