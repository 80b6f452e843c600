/*
 * Runs MainActivity under Robolectric and checks what it does through the shadow of the static
 * MainActivity.webView. Each test launches the activity and drives it by calling the WebView
 * client's URL handler, the chrome client, key events and the update manager. It then reads the
 * started intents, the last evaluated script, PreferenceStore and
 * MyFirebaseMessagingService.soundPool. These statics outlive a single launch, so tests that
 * launch twice see the newest values. The main looper is paused, so delayed work runs only when
 * idle advances the clock.
 */
package com.ralnetix.familywise

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.media.SoundPool
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.KeyEvent
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import app.permissions.PermissionLists
import app.storage.PreferenceStore
import app.webview.AppUpdateResultHandler
import app.webview.FileChooserChromeClient
import app.webview.LinkWebViewClient
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import com.google.firebase.messaging.FirebaseMessaging
import com.mygadgetguard.parentsgovern.R
import java.io.File
import java.time.Duration
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use reads whatever MainActivity.webView holds at that moment, including
     * after a second launch in the same test.
     */
    private val web get() = shadowOf(MainActivity.webView!!)

    /**
     * setup runs create, start, postCreate, resume and visible; the idle then runs work the
     * activity posted with no delay.
     */
    private fun launch(intent: Intent? = null) =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { idle() }

    /**
     * Advances the paused main looper's clock by millis and runs every task due by then; 0 runs
     * only tasks already due.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Calls the installed client's shouldOverrideUrlLoading directly with a main-frame GET
     * request. Per the WebViewClient contract, true means the app handled the URL and false lets
     * the WebView load it.
     */
    private fun open(url: String) = web.webViewClient.shouldOverrideUrlLoading(MainActivity.webView!!, object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    })

    /**
     * Pops the next started activity, expects a chooser that wraps the target intent in
     * EXTRA_INTENT, and returns that target's text; the !! fails the test when no chooser was
     * started.
     */
    private fun Activity.nextShared() =
        shadowOf(this).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT)

    /**
     * Granted before every test so launches need not request them; the first test denies them
     * again to see the request.
     */
    @Before
    fun grantPermissions() = shadowOf(app).grantPermissions(*PermissionLists.api33Permissions)

    @Test
    fun startConfiguresAndLoadsThePage() {
        shadowOf(app).denyPermissions(*PermissionLists.api33Permissions)
        val activity = launch()
        val settings = MainActivity.webView!!.settings
        assertTrue(settings.javaScriptEnabled && settings.domStorageEnabled && !settings.mediaPlaybackRequiresUserGesture)
        assertEquals("https://webapp.example/", web.lastLoadedUrl)
        assertTrue(web.webViewClient is LinkWebViewClient && web.webChromeClient is FileChooserChromeClient)
        assertArrayEquals(PermissionLists.api33Permissions, shadowOf(activity).lastRequestedPermission.requestedPermissions)
        // Passes only if both are the same object, since the context hands out one instance per
        // preferences file name.
        assertEquals(activity.getSharedPreferences("MySharedPrefs", Context.MODE_PRIVATE), PreferenceStore.sharedPreferences)
    }

    @Test
    fun dialogOnlyWithoutWifiOrCellular() {
        launch()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        // Empty capabilities replace those of the active network, so the second launch sees
        // neither Wi-Fi nor cellular and shows the dialog.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance())
        launch()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("No Internet Connection", shadowOf(dialog).title)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun pushExtrasStopTheAlarmAndReachThePageAfterThreeSeconds() {
        // A pool already set stands for a sounding alarm; a launch with a payLoad extra must
        // release it and set the field to null.
        MyFirebaseMessagingService.soundPool = SoundPool.Builder().build()
        launch(Intent().putExtra("payLoad", """{"childId":"c1","familyId":"f1","command":"LOCATION"}"""))
        assertNull(MyFirebaseMessagingService.soundPool)
        // Right after launch, the last script is the DND status. The push message comes only once
        // 3000 ms pass, rebuilt with command first: input childId, familyId, command becomes
        // command, childId, familyId.
        assertTrue(web.lastEvaluatedJavascript.contains("DND_INFO"))
        idle(3000)
        assertEquals("""window.postMessage({"command":"LOCATION","childId":"c1","familyId":"f1"}, "*")""", web.lastEvaluatedJavascript)
    }

    @Test
    fun pushSenderIdAndMissingIds() {
        // With senderId present, the forwarded message carries s1 as its childId in place of c1.
        launch(Intent().putExtra("payLoad", """{"childId":"c1","senderId":"s1","familyId":"f1","command":"MESSAGE_RECEIVED"}"""))
        idle(3000)
        assertTrue(web.lastEvaluatedJavascript.contains(""""childId":"s1""""))
        // Without familyId nothing is forwarded: after 3000 ms, the last script is still the DND
        // status.
        launch(Intent().putExtra("payLoad", """{"childId":"c1","command":"LOCATION"}"""))
        idle(3000)
        assertTrue(web.lastEvaluatedJavascript.contains("DND_INFO"))
    }

    @Test
    fun resumeSendsDndStatus() {
        launch()
        // A plain launch ends by posting the Do Not Disturb state, here off.
        assertEquals("""window.postMessage({"command":"DND_INFO","dndEnabled":false}, "*")""", web.lastEvaluatedJavascript)
    }

    @Test
    fun backWalksHistoryThenEmptiesCacheAndFinishes() {
        val activity = launch()
        // Two history entries let the first back press go back one page; the second press, with no
        // history left, finishes.
        web.pushEntryToHistory("https://webapp.example/")
        web.pushEntryToHistory("https://webapp.example/home")
        // The file sits in a subfolder of cacheDir, so its removal shows that emptying the cache
        // reaches nested files.
        val cached = File(File(activity.cacheDir, "dir").apply { mkdirs() }, "page").apply { writeText("x") }
        cached.setLastModified(System.currentTimeMillis() - 1000)
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(web.goBackInvocations == 1 && !activity.isFinishing && cached.exists())
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(activity.isFinishing && !cached.exists())
    }

    @Test
    fun pageLinks() {
        val activity = launch()
        // The text after share_code/ becomes the code in the shared sentence, and the handler
        // returns true.
        assertTrue(open("link://share_code/CODE1"))
        assertEquals("Join using this code: CODE1. Download the app now!", activity.nextShared())
        open("link://invite_link/https://invite.example/x")
        assertEquals("Join using this link: https://invite.example/x. Download the app now!", activity.nextShared())
        open("link://call/5551234")
        assertEquals(Uri.parse("tel:5551234"), shadowOf(activity).nextStartedActivity.data)
        assertTrue(open("https://webapp.example/documents/terms.pdf"))
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
        assertFalse(open("https://webapp.example/home"))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun dndLinkOpensSettingsOnlyWithoutAccess() {
        val activity = launch()
        open("link://enable_dnd")
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        shadowOf(activity.getSystemService(NotificationManager::class.java)).setNotificationPolicyAccessGranted(true)
        open("link://enable_dnd")
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun tokenLinkStoresAndSendsTheCurrentToken() {
        launch()
        var token = ""
        FirebaseMessaging.getInstance().token.addOnSuccessListener { token = it }
        open("link://get_fcm_token")
        idle()
        assertEquals(token, PreferenceStore.sharedPreferences.getString("FCM_TOKEN", ""))
        assertEquals("""window.postMessage({"command":"FCM_TOKEN","token":"$token"}, "*")""", web.lastEvaluatedJavascript)
    }

    @Test
    fun sosPushSoundsTheAlarmUntilThePageStopsIt() {
        // The service passes the intent's extras as the message data, so this intent stands for an
        // SOS push; startCommand delivers it.
        val push = Intent("com.google.firebase.MESSAGING_EVENT").putExtra("payLoad", """{"command":"SOS"}""")
        Robolectric.buildService(MyFirebaseMessagingService::class.java, push).create().startCommand(0, 1)
        val alarm = shadowOf(MyFirebaseMessagingService.soundPool)
        // Reports the sample as loaded, which triggers the service's load listener to start
        // playing it.
        alarm.notifyResourceLoaded(R.raw.sos_alarm, true)
        assertTrue(alarm.wasResourcePlayed(R.raw.sos_alarm))
        launch()
        open("link://stop_sos")
        assertNull(MyFirebaseMessagingService.soundPool)
        // A non-SOS push must not create a new pool after the page stopped the alarm.
        push.putExtra("payLoad", """{"command":"LOCATION"}""")
        Robolectric.buildService(MyFirebaseMessagingService::class.java, push).create().startCommand(0, 2)
        assertNull(MyFirebaseMessagingService.soundPool)
    }

    /** Records the request code of each update flow that the app starts. */
    private class UpdateManager(context: Context) : FakeAppUpdateManager(context) {
        /**
         * Request codes in call order: the test's own calls and the app's.
         */
        val started = ArrayList<Int>()
        /**
         * Lets the fake start its flow first, so its state advances as usual, then records the
         * code.
         */
        override fun startUpdateFlowForResult(info: AppUpdateInfo, type: Int, activity: Activity, requestCode: Int) =
            super.startUpdateFlowForResult(info, type, activity, requestCode).also { started.add(requestCode) }
    }

    @Test
    fun updateInProgressResumesOnResume() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val update = UpdateManager(controller.get()).apply { setUpdateAvailable(2) }
        controller.get().appUpdateManager = update
        controller.pause().resume()
        idle()
        assertTrue(update.started.isEmpty())
        // The test starts the immediate flow itself with code 0, then accepts it and starts the
        // download, putting an update in progress. The next resume must start the flow again, and
        // the app's request code is expected to be 1.
        update.startUpdateFlowForResult(update.appUpdateInfo.result, AppUpdateType.IMMEDIATE, controller.get(), 0)
        update.userAcceptsUpdate()
        update.downloadStarts()
        controller.pause().resume()
        idle()
        assertEquals(listOf(0, 1), update.started)
    }

    @Test
    fun onlyAnAvailableImmediateUpdateStartsAtCreate() {
        val activity = launch()
        val update = UpdateManager(activity).also { activity.appUpdateManager = it }
        update.setUpdateAvailable(2, AppUpdateType.FLEXIBLE)
        AppUpdateResultHandler(activity, 0)(update.appUpdateInfo.result)
        assertTrue(update.started.isEmpty())
        update.setUpdateAvailable(2)
        AppUpdateResultHandler(activity, 0)(update.appUpdateInfo.result)
        assertEquals(listOf(1), update.started)
    }

    @Test
    fun fileChooserGetsThePickedFileOrNull() {
        val activity = launch()
        var received: Array<Uri>? = null
        // Minimal chooser parameters whose createIntent asks for any image through
        // ACTION_GET_CONTENT.
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        }
        web.webChromeClient.onShowFileChooser(MainActivity.webView!!, ValueCallback { received = it }, params)
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        val picked = Uri.parse("content://media/photo/1")
        // A RESULT_OK answer with data passes a one-element array holding the picked Uri to the
        // page's callback.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().setData(picked))
        assertArrayEquals(arrayOf(picked), received)
        web.webChromeClient.onShowFileChooser(MainActivity.webView!!, ValueCallback { received = it }, params)
        // The second call stores a new callback; a cancelled result gives it null even though the
        // intent carries data.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, Intent().setData(picked))
        assertNull(received)
    }
}
