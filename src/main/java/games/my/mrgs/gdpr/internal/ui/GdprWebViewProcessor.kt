/*
 * Connects a WebView to the presenter: it passes on page-load completion and link clicks.
 */
package games.my.mrgs.gdpr.internal.ui

import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.annotation.RestrictTo

/**
 * Hands the page's events to the presenter. The page's submit navigates to
 * "mrgsgdpr://submit?advertising=true|false"; every other link is external.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class GdprWebViewProcessor(private val presenter: Contract.Presenter) : WebViewClient() {

    override fun onPageFinished(view: WebView, url: String?) {
        presenter.onPageFinished()
    }

    /**
     * The WebResourceRequest form hands its URL on to this one.
     */
    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        val uri = Uri.parse(url)
        if (uri.scheme == SUBMIT_SCHEME && uri.host == SUBMIT_HOST) {
            presenter.onAgreementAccepted(true, uri.getQueryParameter("advertising").toBoolean())
            // Returning true stops the WebView from loading the custom URL itself.
            return true
        }
        // The presenter's answer decides whether the WebView also loads the link.
        return presenter.onOpenExternalLink(url)
    }

    private companion object {
        const val SUBMIT_SCHEME = "mrgsgdpr"
        const val SUBMIT_HOST = "submit"
    }
}
