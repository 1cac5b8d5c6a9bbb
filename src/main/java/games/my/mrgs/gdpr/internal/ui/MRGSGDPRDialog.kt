/*
 * A DialogFragment that shows the consent page in a WebView, with a progress spinner on top.
 * show() puts the options and receiver into the arguments, and onCreate reads them back to build a
 * GdprPresenter. onViewCreated starts loading, the page returns through onShowContent, and
 * hideLoader reveals it. Back presses and results go to the presenter, which calls closeDialog.
 * onDestroyView detaches the presenter and drops it, and no instance state is kept.
 */
package games.my.mrgs.gdpr.internal.ui

import android.app.Activity
import android.app.Dialog
import android.app.DialogFragment
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.annotation.MainThread
import androidx.annotation.RestrictTo
import games.my.mrgs.gdpr.R
import games.my.mrgs.gdpr.internal.ShowOptions
import games.my.mrgs.gdpr.internal.utils.applyFullScreenMode
import games.my.mrgs.gdpr.internal.utils.hide
import games.my.mrgs.gdpr.internal.utils.show

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class MRGSGDPRDialog : DialogFragment(), Contract.View {

    private lateinit var progressBar: ProgressBar
    private lateinit var webView: WebView

    private val handler = Handler(Looper.getMainLooper())

    /**
     * Set in onCreate and cleared in onDestroyView. The !! uses below rely on being called within
     * that window.
     */
    private var presenter: Contract.Presenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("MRGSGDPR", "MRGSGDPRDialog#onCreate")

        // Both arguments are required, so a fragment built without show() fails here.
        val options = arguments.getParcelable<ShowOptions>(OPTIONS_KEY)
            ?: throw IllegalArgumentException("Required value was null.")
        val receiver = arguments.getParcelable<ResultReceiver>(RECEIVER_KEY)
            ?: throw IllegalArgumentException("Required value was null.")
        presenter = GdprPresenter(this, options, receiver)
    }

    /**
     * The back key never closes the dialog directly. It goes to the presenter as a decline,
     * through its one-shot guard.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = object : Dialog(activity!!, R.style.GDPRTheme) {
        override fun onBackPressed() = presenter!!.onBackPressed()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        return FrameLayout(context).apply {
            val presenter = presenter!!
            setBackgroundColor(presenter.backgroundColor)
            // Full-screen mode is applied again on every window focus change.
            viewTreeObserver.addOnWindowFocusChangeListener { applyFullScreenMode(this@MRGSGDPRDialog) }

            webView = WebView(context).apply {
                // Hidden until hideLoader runs, so only the spinner shows while the page loads.
                visibility = View.INVISIBLE
                layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                isVerticalScrollBarEnabled = true
                isHorizontalScrollBarEnabled = false
                webViewClient = GdprWebViewProcessor(presenter)
                webChromeClient = WebViewLogger("MRGSGDPR")
                settings.apply {
                    javaScriptEnabled = true
                    domStorageEnabled = true
                    // Minimum font sizes of 1 let the page's small text render at the size the
                    // page sets.
                    minimumFontSize = 1
                    minimumLogicalFontSize = 1
                    // safeBrowsingEnabled exists only from API 26, hence the version check.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        safeBrowsingEnabled = false
                    }
                }
            }

            // The progress bar is added after the WebView, so the FrameLayout draws it on top.
            addView(webView)

            progressBar = ProgressBar(context).apply {
                visibility = View.VISIBLE
                layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT).apply {
                    gravity = Gravity.CENTER
                }
            }

            addView(progressBar)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        presenter!!.loadContent(activity!!)
    }

    override fun onShowContent(content: String, mimeType: String, encoding: String) {
        // The page is loaded from a string with a null base URL and no history URL.
        webView.loadDataWithBaseURL(null, content, mimeType, encoding, null)
    }

    override fun hideLoader() {
        // The swap runs 50 ms later on the main looper, whichever thread reported that the page
        // finished.
        handler.postDelayed({
            progressBar.hide()
            webView.show()
        }, 50)
    }

    @MainThread
    override fun closeDialog() {
        webView.stopLoading()
        // When the fragment has no Dialog, it is marked as not showing one before it is dismissed.
        if (dialog == null) {
            showsDialog = false
        }
        // The state-loss variant lets the close run even after the activity has saved its state.
        dismissAllowingStateLoss()
    }

    override fun onDestroyView() {
        // Detaching clears the presenter's view reference, so a result posted later won't call
        // into this destroyed fragment.
        presenter?.onDetach()
        presenter = null
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Instance state is not saved.
    }

    companion object {
        private const val OPTIONS_KEY = "show_options"
        private const val RECEIVER_KEY = "receiver"

        /**
         * Entry point: the receiver gets RESULT_OK or RESULT_CANCELED with the advertising flag
         * once the user decides.
         */
        fun show(activity: Activity, showOptions: ShowOptions, receiver: ResultReceiver) {
            val dialog = MRGSGDPRDialog()

            Bundle().also {
                it.putParcelable(RECEIVER_KEY, receiver)
                it.putParcelable(OPTIONS_KEY, showOptions)
                dialog.arguments = it
            }

            // Uses the platform android.app fragment manager under the tag "MRGSGDPR".
            dialog.show(activity.fragmentManager, "MRGSGDPR")
        }
    }
}
