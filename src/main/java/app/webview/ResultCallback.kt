package app.webview

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.storage.PreferenceStore
import com.google.android.gms.tasks.OnSuccessListener
import com.ralnetix.familywise.MainActivity
import org.json.JSONObject

/**
 * Mode 0: the FCM token is stored and sent to the page.
 * Mode 5: the file chooser's result goes to the page's pending callback.
 * Other modes only hold the activity.
 */
class ResultCallback(val activity: MainActivity, private val mode: Int) :
    ActivityResultCallback<Any?>, OnSuccessListener<Any?> {

    /**
     * Activity results take the same path as task successes.
     */
    override fun onActivityResult(result: Any?) = onSuccess(result)

    override fun onSuccess(result: Any?) {
        when (mode) {
            0 -> {
                // Mode 0 needs a String token. Any other type throws ClassCastException.
                PreferenceStore.sharedPreferences.edit().putString("FCM_TOKEN", result as String).apply()
                PageMessenger.post(JSONObject().put("command", "FCM_TOKEN").put("token", result).toString())
            }
            5 -> {
                // Only an OK result that carries data gives a Uri. A cancel or an empty result
                // gives null.
                val uri = (result as ActivityResult).takeIf { it.resultCode == Activity.RESULT_OK }?.data?.data
                activity.fileChooserCallback?.onReceiveValue(uri?.let { arrayOf(it) })
                // Cleared so that a later result cannot answer the same callback twice.
                activity.fileChooserCallback = null
            }
        }
    }
}
