package app.webview

import J1.AppUpdateInfo
import com.ralnetix.familywise.MainActivity

/**
 * Mode 0 starts the immediate update flow when an update allowing it is available; mode 1
 * resumes an update already in progress.
 */
class AppUpdateResultHandler(private val activity: MainActivity, private val mode: Int) : (AppUpdateInfo) -> Unit {
    override fun invoke(info: AppUpdateInfo) {
        val start = if (mode == 0) {
            info.updateAvailability == AppUpdateInfo.UPDATE_AVAILABLE &&
                info.isUpdateTypeAllowed(AppUpdateInfo.IMMEDIATE)
        } else {
            info.updateAvailability == AppUpdateInfo.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
        }
        if (start) {
            activity.appUpdateManager.startUpdateFlowForResult(
                info, AppUpdateInfo.IMMEDIATE, activity, activity.requestCode
            )
        }
    }
}
