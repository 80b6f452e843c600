package com.ralnetix.familywise

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * Starts the app in its host, Robolectric, as the system would (create, start, resume), and prints
 * what it did: `mvn test -Dtest=StartApp`. Its name keeps it out of the test suite.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        // Unlike setup(), this skips postCreate and making the activity visible.
        Robolectric.buildActivity(MainActivity::class.java).create().start().resume()
        // Runs posted work, so that messages to the page are sent before printing.
        ShadowLooper.idleMainLooper()
        val webView = shadowOf(MainActivity.webView!!)
        println("WebView loaded: " + webView.lastLoadedUrl)
        println("Sent to the page: " + webView.lastEvaluatedJavascript)
    }
}
