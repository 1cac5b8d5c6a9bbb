/*
 * Reads an HTML asset, fills it in with project settings through HtmlPageBuilder, and hands the
 * page to the view. It records one accept-or-decline outcome, sends it through the ResultReceiver
 * on the main looper, and then asks the view to close. A failed read and a back press both count
 * as a decline. Links from the page open either in the in-app web activity or in an external app.
 */
package games.my.mrgs.gdpr.internal.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.util.Log
import androidx.annotation.RestrictTo
import games.my.mrgs.gdpr.internal.HtmlPageBuilder
import games.my.mrgs.gdpr.internal.ShowOptions
import games.my.mrgs.gdpr.internal.ui.web.MRGSWebViewActivity
import java.util.concurrent.atomic.AtomicBoolean

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class GdprPresenter(
    private var view: Contract.View?,
    private val showOptions: ShowOptions,
    private val resultReceiver: ResultReceiver
) : Contract.Presenter {

    private val handler = Handler(Looper.getMainLooper())
    /**
     * One-shot guard: only the first outcome is sent, whether it comes from the page, a back press
     * or a failed load, and later calls are ignored.
     */
    private val isDialogDismissed = AtomicBoolean(false)

    override val backgroundColor: Int
        get() = showOptions.backgroundColor

    override fun loadContent(context: Context) {
        try {
            val html = context.assets.open(showOptions.fileName).bufferedReader().use { it.readText() }
            // An empty asset is treated like a read failure, because the check throws into the
            // catch below.
            check(html.isNotEmpty()) { "html is empty" }

            val builder = HtmlPageBuilder(
                showOptions.projectId,
                showOptions.publisher,
                html,
                showOptions.host,
                showOptions.localization
            )

            view?.onShowContent(builder.buildHtml(), "text/html", "utf-8")
        } catch (e: Exception) {
            Log.e("MRGSGDPR", "Couldn't read html file from assets: ${showOptions.fileName}", e)
            // A page that can't be loaded is reported as a decline, so the caller still gets a
            // result.
            onAgreementAccepted(accepted = false)
        }
    }

    override fun onBackPressed() {
        onAgreementAccepted(accepted = false)
    }

    override fun onPageFinished() {
        view?.hideLoader()
    }

    override fun onAgreementAccepted(accepted: Boolean, advertisingAccepted: Boolean) {
        if (isDialogDismissed.compareAndSet(false, true)) {
            val resultCode = if (accepted) Activity.RESULT_OK else Activity.RESULT_CANCELED
            // The result is sent before closeDialog, and both run on the main looper, which
            // matches the view's @MainThread close.
            handler.post {
                val resultData = Bundle()
                resultData.putBoolean("ADVERTISING_ACCEPT_RESULT", advertisingAccepted)
                resultReceiver.send(resultCode, resultData)
                view?.closeDialog()
            }
        }
    }

    override fun onOpenExternalLink(link: String): Boolean {
        Log.d("MRGSGDPR", "MRGSGDPRDialog - Opening external URL - $link")
        // With no attached view the link is still reported as handled, so nothing opens.
        val activity = view?.activity ?: return true

        if (showOptions.isExternalLinksInWebViewAllowed) {
            MRGSWebViewActivity.start(activity, "GDPR", link)
        } else {
            Intent(Intent.ACTION_VIEW, Uri.parse(link)).let { intent ->
                if (intent.resolveActivity(activity.packageManager) == null) {
                    MRGSWebViewActivity.start(activity, "GDPR", link)
                } else {
                    activity.startActivity(intent)
                }
            }
        }

        // Every path reports the link as handled.
        return true
    }

    override fun onDetach() {
        // A result posted after detach is still sent, but closeDialog is skipped because the view
        // is null.
        view = null
    }
}
