/*
 * A WebChromeClient that sends the page's console output to Logcat at debug level, with the source
 * and line number.
 */
package games.my.mrgs.gdpr.internal.ui

import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient

import androidx.annotation.RestrictTo

/**
 * Logs the page's console messages under the tag.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class WebViewLogger(private val tag: String) : WebChromeClient() {

    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        Log.d(tag, "${consoleMessage.message()} (${consoleMessage.sourceId()}:${consoleMessage.lineNumber()})")
        // Returning true marks the message as handled, so the WebView does not log it again.
        return true
    }
}
