// Stand-in for Google Play's AppUpdateManagerFactory: h(context) gives the update manager.
package a

import J1.e_2
import android.content.Context

object a_2 {
    fun h(context: Context) = e_2()
}
