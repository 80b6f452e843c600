package app.webview

import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.gms.tasks.OnSuccessListener

/** Hands the update info from the task to its listener. */
class FunctionDelegate(private val listener: (AppUpdateInfo) -> Unit, private val mode: Int) :
    OnSuccessListener<AppUpdateInfo> {
    /**
     * Only a successful task reaches the listener. Failures never call it.
     */
    override fun onSuccess(result: AppUpdateInfo) = listener(result)
}
