// Stand-in for Google Play's in-app update manager (a Play Store service, not served here).
// It answers "no update available" unless a test sets `info`; the update flow starts the app's
// store page for result.
package J1

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.google.android.gms.tasks.Task

class AppUpdateInfo(val updateAvailability: Int, private val immediateAllowed: Boolean) {
    fun isUpdateTypeAllowed(type: Int) = type == IMMEDIATE && immediateAllowed

    companion object {
        const val UPDATE_NOT_AVAILABLE = 1
        const val UPDATE_AVAILABLE = 2
        const val DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS = 3
        const val IMMEDIATE = 1
    }
}

class e_2 {
    fun a(): Task<AppUpdateInfo> = Task(info)

    fun startUpdateFlowForResult(info: AppUpdateInfo, type: Int, activity: Activity, requestCode: Int) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName))
        activity.startActivityForResult(intent, requestCode)
    }

    companion object {
        var info = AppUpdateInfo(AppUpdateInfo.UPDATE_NOT_AVAILABLE, false)
    }
}
