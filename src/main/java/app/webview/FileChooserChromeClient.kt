package app.webview

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

/** Keeps the page's file callback and opens the picker that ResultCallback mode 5 answers. */
class FileChooserChromeClient(private val handler: WindowInsetsHandler) : WebChromeClient() {
    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams
    ): Boolean {
        // The callback is stored before the picker opens, so that the mode 5 result can find it.
        handler.activity.fileChooserCallback = filePathCallback
        handler.activity.filePickerLauncher.launch(fileChooserParams.createIntent())
        // Returning true promises the WebView an answer, with null when nothing is picked.
        return true
    }
}
