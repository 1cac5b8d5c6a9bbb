/*
 * Opens a URL in an activity that holds only a WebView. start packs the title and URL into intent
 * extras, and onCreate reads them back.
 */
package games.my.mrgs.gdpr.internal.ui.web

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.annotation.RestrictTo

/**
 * Shows a link of the GDPR page inside the app, with the given title.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
class MRGSWebViewActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing title extra leaves the title null.
        title = intent.getStringExtra(TITLE_KEY)
        val webView = WebView(this).apply {
            // Links inside the shown page stay in this view.
            webViewClient = WebViewClient()
            settings.javaScriptEnabled = true
        }
        setContentView(webView)
        // A missing url extra throws IllegalStateException here, so the activity has to be
        // launched through start or with the same extra keys.
        webView.loadUrl(checkNotNull(intent.getStringExtra(URL_KEY)))
    }

    companion object {
        private const val TITLE_KEY = "title"
        private const val URL_KEY = "url"

        /**
         * Uses the given activity to launch; no new-task flag is added, so the caller must be an
         * Activity rather than any Context.
         */
        fun start(activity: Activity, title: String, url: String) {
            activity.startActivity(
                Intent(activity, MRGSWebViewActivity::class.java)
                    .putExtra(TITLE_KEY, title)
                    .putExtra(URL_KEY, url)
            )
        }
    }
}
