// Stand-in for AndroidX AppCompat's AppCompatActivity (its .aar resources don't build with Debian's aapt):
// an Activity whose activity-result launchers run over requestPermissions and startActivityForResult.
package androidx.appcompat.app

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultCallback
import androidx.fragment.app.E_2
import c.g

open class AppCompatActivity : Activity() {
    private val launchers = ArrayList<g>()

    fun registerForActivityResult(contract: E_2, callback: ActivityResultCallback): g =
        g(this, contract, callback, REQUEST_CODE_BASE + launchers.size).also { launchers.add(it) }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        launcherFor(requestCode)?.callback?.onActivityResult(
            permissions.indices.associate { permissions[it] to (grantResults[it] == PackageManager.PERMISSION_GRANTED) }
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picked item's intent when the screen returned OK, else null.
        launcherFor(requestCode)?.callback?.onActivityResult(if (resultCode == RESULT_OK) data else null)
    }

    private fun launcherFor(requestCode: Int) = launchers.getOrNull(requestCode - REQUEST_CODE_BASE)

    companion object {
        private const val REQUEST_CODE_BASE = 0x1000
    }
}
