// Stand-in for AndroidX ConstraintLayout (its .aar does not build with Debian's aapt): a plain inflatable layout.
package androidx.constraintlayout.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Children are laid out as in a FrameLayout. Constraints are ignored, unlike ConstraintLayout.
 */
class ConstraintLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)
