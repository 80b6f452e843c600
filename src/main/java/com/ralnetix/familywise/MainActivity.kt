/*
 * An Android activity that hosts one WebView as the app's interface and connects native features
 * to the page. onCreate inflates the layout, finds the WebView, checks connectivity, registers the
 * multi-permission launcher, configures the WebView (asking for missing permissions and loading
 * the start page), publishes the view through the companion field, queries for app updates and
 * forwards fields from a launch payload to the page. Messages to the page go through PageMessenger
 * as JSON strings keyed by "command". onResume repeats the DND report, a delayed connectivity
 * check and an update query, using the appUpdateManager assigned in onCreate. Back presses walk
 * WebView history and, once it is empty, prune the cache directory and finish.
 */
package com.ralnetix.familywise

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.format.DateUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import app.permissions.PermissionLists
import app.sos.SosController
import app.storage.PreferenceStore
import app.webview.AppUpdateResultHandler
import app.webview.DismissClickListener
import app.webview.FileChooserChromeClient
import app.webview.FunctionDelegate
import app.webview.LinkWebViewClient
import app.webview.NoOpTouchListener
import app.webview.PageMessenger
import app.webview.ResultCallback
import app.webview.WindowInsetsHandler

import com.google.android.gms.tasks.TaskExecutors
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.mygadgetguard.parentsgovern.R

import java.io.File

import org.json.JSONObject

class MainActivity : AppCompatActivity() {
    lateinit var binding: WindowInsetsHandler
    val requestCode = 1
    lateinit var appUpdateManager: AppUpdateManager
    var pendingUri: Uri? = null
    var handled = false
    var fileChooserCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Assigned in onCreate before configureWebView runs, because configureWebView may launch it
     * and reading a lateinit field before assignment throws.
     */
    lateinit var multiplePermissionRequest: ActivityResultLauncher<Array<String>>

    val pickerLauncher =
        registerForActivityResult(ActivityResultContracts.PickVisualMedia(), ResultCallback(this, 2))

    val downloadListener = ResultCallback(this, 3)

    val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission(), ResultCallback(this, 4))

    val filePickerLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            ResultCallback(this, 5)
        )

    /**
     * Opens the dialer with a tel: URI built from the raw value, so the user still has to place
     * the call; any failure, such as no app handling ACTION_DIAL, is recorded to Crashlytics
     * instead of crashing.
     */
    fun dialPhone(value: String) {
        try {
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:$value")
            startActivity(intent)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Reports whether this app holds notification policy (Do Not Disturb) access, not whether DND
     * mode is on; for example, granted access sends {"command":"DND_INFO","dndEnabled":true}.
     */
    fun sendDndStatus() {
        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val isDndAccessGranted = notificationManager.isNotificationPolicyAccessGranted

        val json = JSONObject().apply {
            put("command", "DND_INFO")
            put("dndEnabled", isDndAccessGranted)
        }
        PageMessenger.post(json.toString())
    }

    val pageErrorListener = ResultCallback(this, 3)
    val pageLoadListener = ResultCallback(this, 3)

    /**
     * Only shows a dialog when offline and reports nothing to the page; the result is never
     * returned.
     */
    fun checkConnectivity() {
        try {
            val connectivityManager =
                getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val network: Network? = connectivityManager.activeNetwork

            var isNetworkAvailable = false
            if (network != null) {
                val capabilities = connectivityManager.getNetworkCapabilities(network)
                // Only Wi-Fi or cellular transports count, so an active network with neither still
                // shows the dialog; a null capabilities result is treated as unavailable.
                isNetworkAvailable = capabilities?.let {
                    it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                } ?: false
            }

            if (!isNetworkAvailable) {
                MaterialAlertDialogBuilder(this)
                    .setTitle("No Internet Connection")
                    .setMessage("Please check your internet connection and try again.")
                    .setPositiveButton("OK", DismissClickListener())
                    .setCancelable(false)
                    .show()
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * The permission request is launched asynchronously, so the settings and page load below run
     * without waiting for the user's answer.
     */
    fun configureWebView() {
        val requestNotificationsPermission =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
        val requiredPermissions =
            if (requestNotificationsPermission) {
                PermissionLists.api33Permissions
            } else {
                PermissionLists.legacyPermissions
            }
        // One missing permission is enough to request the whole list again, including those
        // already granted.
        val isRequired = requiredPermissions.any {
            ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED
        }
        if (isRequired) {
            multiplePermissionRequest.launch(requiredPermissions)
        }
        (binding.value.settings).javaScriptEnabled = true
        (binding.value.settings).domStorageEnabled = true
        (binding.value.settings).builtInZoomControls = false
        (binding.value.settings).displayZoomControls = false
        (binding.value.settings).allowContentAccess = true
        (binding.value.settings).allowFileAccess = true
        (binding.value.settings).javaScriptCanOpenWindowsAutomatically = true
        (binding.value.settings).mediaPlaybackRequiresUserGesture = false
        (binding.value).isVerticalScrollBarEnabled = true

        (binding.value).loadUrl("https://webapp.example/")

        val webViewClient = LinkWebViewClient(this, pageErrorListener, pageLoadListener)
        (binding.value).webViewClient = webViewClient
        val webChromeClient = FileChooserChromeClient(WindowInsetsHandler(this))
        (binding.value).webChromeClient = webChromeClient

        val touchListener = NoOpTouchListener()
        (binding.value).setOnTouchListener(touchListener)
    }

    /**
     * Type 1 wraps the value as a code and type 2 as a link; any other id shares an empty text
     * through the system chooser.
     */
    fun shareInvite(sharingValue: String, sharingTypeId: Int) {
        val sharingMessage = when (sharingTypeId) {
            1 -> "Join using this code: $sharingValue. Download the app now!"
            2 -> "Join using this link: $sharingValue. Download the app now!"
            else -> ""
        }

        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.putExtra(Intent.EXTRA_TEXT, sharingMessage)
        sendIntent.type = "text/plain"

        val shareIntent = Intent.createChooser(sendIntent, "Share via")
        startActivity(shareIntent)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val view = layoutInflater.inflate(R.layout.activity_main, null, false)
        val root = view as ConstraintLayout
        // The web view is looked up among the direct children of the root layout
        var webViewChild: View? = null
        // findViewById on each child searches that child and its descendants, so a nested WebView
        // is found too, but the root itself is never matched.
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                webViewChild = view.getChildAt(i).findViewById<View>(R.id.webView)
                if (webViewChild != null) {
                    break
                }
            }
        }
        // A missing WebView fails fast with the view's resource name instead of leaving binding
        // unset.
        val mainWebView = webViewChild as WebView?
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.webView)
            )
        binding = WindowInsetsHandler(root, mainWebView)
        setContentView(root)

        try {
            checkConnectivity()

            // Registered during onCreate, as the Activity Result API requires registration before
            // the activity is started; the result callback ignores the outcome.
            multiplePermissionRequest = registerForActivityResult(
                ActivityResultContracts.RequestMultiplePermissions()
            ) { }

            configureWebView()

            // The companion webView keeps the view of the most recently created activity until
            // that activity is destroyed. It is set only after the WebView is configured.
            webView = (binding.value)
            // Must succeed here because onResume reads appUpdateManager without a guard; an
            // exception earlier in this try leaves it unassigned.
            appUpdateManager = AppUpdateManagerFactory.create(this)
            val listener = AppUpdateResultHandler(this, 0)
            val appUpdateInfoTask = appUpdateManager.appUpdateInfo
            appUpdateInfoTask.addOnSuccessListener(
                TaskExecutors.MAIN_THREAD,
                FunctionDelegate(listener, 1)
            )

            // Extras come from the launching intent, such as a tapped notification; any extras at
            // all stop the SOS alarm, even when no payload is present.
            if (intent != null) {
                val extras = intent.extras
                if (extras != null) {
                    var childId = ""
                    var familyId = ""
                    var command = ""

                    SosController.stopAlarm(this)

                    var payLoad = extras.getString("payLoad") ?: ""
                    if (payLoad.isNotEmpty()) {
                        val data = JSONObject(payLoad)

                        if (data.has("childId")) childId = data.getString("childId")
                        if (data.has("familyId")) familyId = data.getString("familyId")
                        if (data.has("command")) command = data.getString("command")

                        // For MESSAGE_RECEIVED the sender replaces childId, so a payload with
                        // childId "a" and senderId "b" forwards "b".
                        if (command.isNotEmpty() && command == "MESSAGE_RECEIVED") {
                            if (data.has("senderId")) {
                                childId = data.getString("senderId")
                            }
                        }

                        // Both ids are required; a payload with only familyId sends nothing.
                        if (!childId.isEmpty() && !familyId.isEmpty()) {
                            // The 3000 ms delay gives the page time to load before the message is
                            // posted; the command may be empty.
                            Handler(Looper.getMainLooper()).postDelayed({
                                PageMessenger.post(
                                    JSONObject()
                                        .put("command", command)
                                        .put("childId", childId)
                                        .put("familyId", familyId)
                                        .toString()
                                )
                            }, 3000)
                        }
                    }
                }
            }

            val preferences =
                getSharedPreferences("MySharedPrefs", MODE_PRIVATE)
            // Shared with code outside this activity through PreferenceStore, and set only after
            // the rest of onCreate succeeds.
            PreferenceStore.sharedPreferences = preferences
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Only ACTION_DOWN of the back key is handled here; every other key goes to the default
     * handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                when {
                    (binding.value).canGoBack() -> {
                        (binding.value).goBack()
                        return true
                    }
                    else -> {
                        // Cache pruning happens only when the activity is about to finish, not on
                        // every back press.
                        pruneCache(cacheDir)

                        finish()
                        return true
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object {
        var webView: WebView? = null
        /**
         * Returns how many files and directories were deleted, counting those removed in
         * subdirectories by recursion; a null or non-directory argument returns 0.
         */
        fun pruneCache(dir: File?): Int {
            var deletedFileCount = 0

            if (dir != null && dir.isDirectory) {
                try {
                    for (file in dir.listFiles()!!) {
                        if (file.isDirectory) {
                            deletedFileCount += pruneCache(file)
                        }
                        // The threshold subtracts zero days, so it equals the current time and
                        // every file whose modification time is before now is deleted; a directory
                        // is tried after its contents, so it is removed only if it became empty.
                        if (file.lastModified() < System.currentTimeMillis() - 0 * DateUtils.DAY_IN_MILLIS) {
                            if (file.delete()) {
                                deletedFileCount++
                            }
                        }
                    }
                } catch (e: Exception) {
                }
            }
            return deletedFileCount
        }
    }

    override fun onResume() {
        super.onResume()
        sendDndStatus()
        // The connectivity check waits 3000 ms after each resume, so a returning user sees the
        // offline dialog only after that delay.
        Handler(Looper.getMainLooper()).postDelayed({
            checkConnectivity()
        }, 3000)

        // The second constructor argument differs from the one used in onCreate, as does the
        // FunctionDelegate argument, so the resume path takes a different update handling than the
        // first launch.
        val listener = AppUpdateResultHandler(this, 1)
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo
        appUpdateInfoTask.addOnSuccessListener(
            TaskExecutors.MAIN_THREAD,
            FunctionDelegate(listener, 0)
        )
    }

    override fun onDestroy() {
        // Clears the shared reference only when it still points at this activity's view, so a
        // newer activity's WebView stays published.
        if (webView === binding.value) webView = null
        super.onDestroy()
    }
}
