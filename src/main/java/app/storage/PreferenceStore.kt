/*
 * App-wide SharedPreferences holder; reading it before assignment throws
 * UninitializedPropertyAccessException.
 */
package app.storage

import android.content.SharedPreferences

object PreferenceStore {
    lateinit var sharedPreferences: SharedPreferences
}
