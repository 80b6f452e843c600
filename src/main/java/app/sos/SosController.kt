package app.sos

import android.app.Activity
import android.content.Context
import com.ralnetix.familywise.MyFirebaseMessagingService

object SosController {
    /** Stops and releases the SOS alarm, if one is sounding. */
    fun stopAlarm(context: Context) {
        MyFirebaseMessagingService.soundPool?.release()
        // Clearing the field shows a later stop or SOS that nothing is sounding, and release runs
        // only once per pool.
        MyFirebaseMessagingService.soundPool = null
    }

    /** The page's stop_sos link ends the SOS the same way. */
    fun stop(activity: Activity) = stopAlarm(activity)
}
