// Stand-in for Firebase Cloud Messaging's token API (not served here): it makes its own token.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import java.util.UUID

class FirebaseMessaging private constructor() {
    private val currentToken = UUID.randomUUID().toString()

    val token: Task<String>
        get() = Task(currentToken)

    companion object {
        private val instance = FirebaseMessaging()
        fun getInstance() = instance
    }
}
