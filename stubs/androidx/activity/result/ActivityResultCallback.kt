// Stand-in for AndroidX Activity's ActivityResultCallback: receives a launcher's result.
package androidx.activity.result

fun interface ActivityResultCallback {
    fun onActivityResult(result: Any?)
}
