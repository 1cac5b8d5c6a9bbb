package games.my.mrgs.gdpr.internal.ui

import android.net.Uri
import android.webkit.WebResourceRequest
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

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        return onLink(request.url)
    }

    @Deprecated("Before API 24 only this one is called")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        return onLink(Uri.parse(url))
    }

    private fun onLink(uri: Uri): Boolean {
        if (uri.scheme == SUBMIT_SCHEME && uri.host == SUBMIT_HOST) {
            presenter.onAgreementAccepted(true, uri.getQueryParameter("advertising").toBoolean())
            return true
        }
        return presenter.onOpenExternalLink(uri.toString())
    }

    private companion object {
        const val SUBMIT_SCHEME = "mrgsgdpr"
        const val SUBMIT_HOST = "submit"
    }
}
