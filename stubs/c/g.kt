// Stand-in for AndroidX's ActivityResultLauncher: r(input) launches its contract.
package c

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResultCallback
import androidx.fragment.app.E_2

class g(
    private val activity: Activity,
    private val contract: E_2,
    val callback: ActivityResultCallback,
    private val requestCode: Int
) {
    @Suppress("UNCHECKED_CAST")
    fun r(input: Any) {
        when (contract.mode) {
            1 -> activity.requestPermissions(input as Array<String>, requestCode)
            2 -> activity.startActivityForResult(input as Intent, requestCode)
        }
    }
}
