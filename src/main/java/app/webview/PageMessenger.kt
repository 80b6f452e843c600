package app.webview

import com.ralnetix.familywise.MainActivity

object PageMessenger {
    /** Sends a JSON message to the page. */
    fun post(message: String) {
        // message goes in as raw script, so it must be valid JSON. Nothing is sent while webView
        // is null.
        MainActivity.webView?.evaluateJavascript("window.postMessage($message, \"*\")", null)
    }
}
