package app.webview

import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.ralnetix.familywise.MainActivity

/**
 * Mode 0 starts the immediate update flow when an update allowing it is available; mode 1
 * resumes an update already in progress.
 */
class AppUpdateResultHandler(private val activity: MainActivity, private val mode: Int) : (AppUpdateInfo) -> Unit {
    override fun invoke(info: AppUpdateInfo) {
        val start = if (mode == 0) {
            info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
        } else {
            // Mode 1 only resumes an immediate flow that was already started and is still running.
            info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
        }
        if (start) {
            // Both modes start the IMMEDIATE flow with activity.requestCode, which is 1 in the
            // tests.
            activity.appUpdateManager.startUpdateFlowForResult(
                info, AppUpdateType.IMMEDIATE, activity, activity.requestCode
            )
        }
    }
}
