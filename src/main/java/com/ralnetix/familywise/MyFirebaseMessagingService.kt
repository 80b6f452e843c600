package com.ralnetix.familywise

import android.media.AudioAttributes
import android.media.SoundPool
import app.sos.SosController
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.mygadgetguard.parentsgovern.R
import org.json.JSONObject

class MyFirebaseMessagingService : FirebaseMessagingService() {

    /** A push whose payLoad carries the command "SOS" sounds the alarm, looping until stopped. */
    override fun onMessageReceived(message: RemoteMessage) {
        // A message without a payLoad entry is ignored.
        val payLoad = message.data["payLoad"] ?: return
        // A payLoad that is not JSON throws JSONException here.
        if (JSONObject(payLoad).optString("command") == "SOS") {
            // A second SOS replaces the first alarm, so that stopAlarm always reaches the one sounding.
            SosController.stopAlarm(this)
            val pool = SoundPool.Builder()
                .setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build())
                .build()
            // Plays only once loading succeeds (status 0). Loop -1 repeats until the pool is
            // released.
            pool.setOnLoadCompleteListener { loaded, sampleId, status ->
                if (status == 0) loaded.play(sampleId, 1f, 1f, 1, -1, 1f)
            }
            pool.load(this, R.raw.sos_alarm, 1)
            // Kept in the companion so that SosController can release it.
            soundPool = pool
        }
    }

    companion object {
        var soundPool: SoundPool? = null
    }
}
