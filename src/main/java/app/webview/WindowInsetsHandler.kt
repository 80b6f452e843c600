package app.webview

import android.webkit.WebView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ralnetix.familywise.MainActivity

/**
 * The activity's view binding: `value` is the WebView of the inflated layout. Built from the
 * activity instead, it gives the chrome client its way to the activity.
 */
class WindowInsetsHandler {
    lateinit var value: WebView
    lateinit var activity: MainActivity

    /**
     * Built this way, only value is set. Reading activity then throws.
     */
    constructor(root: ConstraintLayout, value: WebView) {
        this.value = value
    }

    /**
     * Built this way, only activity is set. Reading value then throws.
     */
    constructor(activity: MainActivity) {
        this.activity = activity
    }
}
