package Q1

import com.ralnetix.familywise.MainActivity

object b_2 {
    /** Sends a JSON message to the page. */
    fun w(message: String) {
        MainActivity.webView?.evaluateJavascript("window.postMessage($message, \"*\")", null)
    }
}
