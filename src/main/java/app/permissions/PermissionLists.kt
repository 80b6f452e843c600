/*
 * Runtime permission sets: API 33 notifications and images, and older storage.
 */
package app.permissions

import android.Manifest

object PermissionLists {
    val api33Permissions = arrayOf(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_MEDIA_IMAGES)
    val legacyPermissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
}
