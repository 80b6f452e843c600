package app.webview

import android.view.MotionEvent
import android.view.View

/** Leaves every touch to the view. */
class NoOpTouchListener : View.OnTouchListener {
    /**
     * Returning false leaves the touch unconsumed, so the view still scrolls and clicks.
     */
    override fun onTouch(view: View, event: MotionEvent) = false
}
