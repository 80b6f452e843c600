// Stand-in for AndroidX AppCompat's AppCompatActivity (its .aar resources don't build with Debian's aapt):
// an Activity whose activity-result launchers run over requestPermissions and startActivityForResult.
package androidx.appcompat.app

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions
import androidx.core.app.ActivityOptionsCompat

open class AppCompatActivity : Activity() {
    private val resultHandlers = ArrayList<(Int, Intent?) -> Unit>()

    fun <I, O> registerForActivityResult(
        contract: ActivityResultContract<I, O>,
        callback: ActivityResultCallback<in O>
    ): ActivityResultLauncher<I> {
        // Codes here are sequential from REQUEST_CODE_BASE and registration is allowed at any
        // time. AndroidX picks random codes and throws when registering once the lifecycle has
        // reached STARTED.
        val requestCode = REQUEST_CODE_BASE + resultHandlers.size
        resultHandlers.add { resultCode, data -> callback.onActivityResult(contract.parseResult(resultCode, data)) }
        return object : ActivityResultLauncher<I>() {
            override val contract = contract

            override fun launch(input: I, options: ActivityOptionsCompat?) {
                val intent = contract.createIntent(this@AppCompatActivity, input)
                if (intent.action == RequestMultiplePermissions.ACTION_REQUEST_PERMISSIONS) {
                    requestPermissions(intent.getStringArrayExtra(RequestMultiplePermissions.EXTRA_PERMISSIONS)!!, requestCode)
                } else {
                    startActivityForResult(intent, requestCode)
                }
            }

            /**
             * Does nothing here; in AndroidX, unregister removes the callback so later results no
             * longer reach it.
             */
            override fun unregister() {}
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onActivityResult(
            requestCode, RESULT_OK,
            Intent().putExtra(RequestMultiplePermissions.EXTRA_PERMISSIONS, permissions)
                .putExtra(RequestMultiplePermissions.EXTRA_PERMISSION_GRANT_RESULTS, grantResults)
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        resultHandlers.getOrNull(requestCode - REQUEST_CODE_BASE)?.invoke(resultCode, data)
    }

    companion object {
        private const val REQUEST_CODE_BASE = 0x1000
    }
}
