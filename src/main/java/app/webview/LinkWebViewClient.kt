package app.webview

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.ralnetix.familywise.MainActivity
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import app.sos.SosController

class LinkWebViewClient(
    val context: Context,
    val shouldOverrideUrlLoadingCallBack: ResultCallback,
    val injectJavaScript: ResultCallback
): WebViewClient() {

    override fun shouldOverrideUrlLoading(
        view: WebView,
        request: WebResourceRequest
    ): Boolean {
        val url = request.url.toString()
        if (url.contains("link://")) {
            val activity = shouldOverrideUrlLoadingCallBack.activity
            if (url == "link://get_fcm_token") {
                // The token arrives asynchronously, and a new ResultCallback built from the
                // activity and 0 receives it on success.
                FirebaseMessaging.getInstance().token
                    .addOnSuccessListener(ResultCallback(activity, 0))
            }
            try {
                val finalValue: String = when {
                    url.contains("share_code") -> url.split("/")[3]
                    url.contains("invite_link") -> url.split("/invite_link/")[1]
                    url.contains("call") -> url.split("/call/")[1]
                    else -> ""
                }
                // These checks are separate ifs, so a URL matching several markers runs each
                // matching action.
                if(url.contains("share_code") && finalValue.isNotEmpty())
                    activity.shareInvite(finalValue, 1)
                if(url.contains("invite_link") && finalValue.isNotEmpty())
                    activity.shareInvite(finalValue,2)
                if(url.contains("call") && finalValue.isNotEmpty())
                    activity.dialPhone(finalValue)
                if(url.contains("stop_sos")){
                   SosController.stop(activity)
                }
                if(url.contains("enable_dnd")){
                    val notificationManager =
                        activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    if(notificationManager.isNotificationPolicyAccessGranted.not()){
                        val intent =
                            Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
                        activity.startActivity(intent)
                    }
                }
            } catch (e: Exception) {
                // The exception is recorded and not rethrown, and the URL still counts as handled.
                FirebaseCrashlytics.getInstance().recordException(e)
            }
            return true
        } else {
            // Documents and downloads are opened outside the WebView
            if (url.contains("aggrement/")
                || url.contains("documents/") || url.contains("aml/nafiles/") || url.contains("emm_link.apk")
            ) {
                // This uses the constructor context, not the callback's activity.
                val intent = Intent(Intent.ACTION_VIEW, request.url)
                context.startActivity(intent)
                return true
            }
        }

        return super.shouldOverrideUrlLoading(view, request)
    }

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
    }

    // Visited history updates are ignored
    override fun doUpdateVisitedHistory(view: WebView, url: String, isReload: Boolean) {
    }
}
