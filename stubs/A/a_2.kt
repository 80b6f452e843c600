// Stand-in for AndroidX Core's ContextCompat: the permission check, handed on to the framework.
package A

import android.content.Context

object a_2 {
    fun a(context: Context, permission: String): Int = context.checkSelfPermission(permission)
}
