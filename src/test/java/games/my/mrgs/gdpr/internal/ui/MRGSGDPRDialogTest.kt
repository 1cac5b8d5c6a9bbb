/*
 * Drives the GDPR dialog fragment inside a Robolectric activity. Showing posts work to the main
 * looper, so each step idles it before checking. Results arrive through a ResultReceiver that
 * collects each code and bundle. The page, submits, back press, links and a ShowOptions parcel
 * round trip are each checked against those results or the activities started.
 */
package games.my.mrgs.gdpr.internal.ui

import android.app.Activity
import android.content.Intent
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.Parcel
import android.os.ResultReceiver
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import games.my.mrgs.gdpr.internal.HtmlPageBuilder
import games.my.mrgs.gdpr.internal.HtmlPageBuilderTest
import games.my.mrgs.gdpr.internal.ShowOptions
import games.my.mrgs.gdpr.internal.ui.web.MRGSWebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MRGSGDPRDialogTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val results = mutableListOf<Pair<Int, Bundle?>>()
    /**
     * With a null handler, ResultReceiver calls onReceiveResult on the sending thread, so each
     * result is in the list as soon as send returns.
     */
    private val receiver = object : ResultReceiver(null) {
        override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
            results += resultCode to resultData
        }
    }

    private fun options(fileName: String = "gdpr.html") =
        ShowOptions("42", fileName, "ACME", Color.WHITE, false, null, HtmlPageBuilderTest.localization("en"))

    /**
     * Returns null when no fragment tagged "MRGSGDPR" is attached, which is how a failed show
     * looks.
     */
    private fun showDialog(fileName: String = "gdpr.html"): MRGSGDPRDialog? {
        MRGSGDPRDialog.show(activity, options(fileName), receiver)
        shadowOf(Looper.getMainLooper()).idle()
        return activity.fragmentManager.findFragmentByTag("MRGSGDPR") as MRGSGDPRDialog?
    }

    /**
     * Relies on the WebView being the first child of the dialog's root view.
     */
    private val MRGSGDPRDialog.webView get() = (view as ViewGroup).getChildAt(0) as WebView

    @Test
    fun pageShowsAndSubmitSendsResultOnce() {
        val dialog = showDialog()!!
        val webView = dialog.webView
        val page = activity.assets.open("gdpr.html").bufferedReader().readText()
        // The loaded HTML equals the builder's output with a null host, so links keep the default
        // host.
        assertEquals(
            HtmlPageBuilder("42", "ACME", page, null, HtmlPageBuilderTest.localization("en")).buildHtml(),
            shadowOf(webView).lastLoadDataWithBaseURL.data
        )
        val client = shadowOf(webView).webViewClient
        client.onPageFinished(webView, null)
        // Advancing the looper clock by 50 ms lets delayed work posted by onPageFinished run
        // before visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        assertEquals(View.VISIBLE, webView.visibility)

        client.shouldOverrideUrlLoading(webView, "mrgsgdpr://submit?advertising=true")
        // A second submit after the first adds no result: one RESULT_OK arrives, carrying the
        // first submit's advertising=true.
        client.shouldOverrideUrlLoading(webView, "mrgsgdpr://submit?advertising=false")
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(Activity.RESULT_OK, results.single().first)
        assertTrue(results.single().second!!.getBoolean("ADVERTISING_ACCEPT_RESULT"))
        assertNull(activity.fragmentManager.findFragmentByTag("MRGSGDPR"))
    }

    @Test
    fun backAndUnreadableAssetCancel() {
        showDialog()!!.dialog.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Activity.RESULT_CANCELED, results.single().first)
        // Even a cancel carries the ADVERTISING_ACCEPT_RESULT key in its bundle.
        assertTrue(results.single().second!!.containsKey("ADVERTISING_ACCEPT_RESULT"))

        // An asset that can't be read shows no dialog but still sends a cancel, making two cancels
        // in all.
        assertNull(showDialog("missing.html"))
        assertEquals(listOf(Activity.RESULT_CANCELED, Activity.RESULT_CANCELED), results.map { it.first })
    }

    @Test
    fun externalLinkOpensBrowserElseWebViewActivity() {
        val webView = showDialog()!!.webView
        val link = "https://example.com/partners"
        // No activity resolves the browser intent yet, so the link opens in MRGSWebViewActivity
        // instead.
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, link)
        val inApp = shadowOf(activity).nextStartedActivity
        assertEquals(MRGSWebViewActivity::class.java.name, inApp.component!!.className)

        // Starting the captured intent shows the link in a WebView, as the content view's first
        // child, under the title "GDPR".
        val shown = Robolectric.buildActivity(MRGSWebViewActivity::class.java, inApp).setup().get()
        assertEquals("GDPR", shown.title)
        assertEquals(link, shadowOf(shown.window.decorView.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView).lastLoadedUrl)

        val browser = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        shadowOf(activity.packageManager).addResolveInfoForIntent(browser, ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "browser"; name = "Browser" }
        })
        // Once a browser resolves ACTION_VIEW, the same link leaves the app through that intent.
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, link)
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun showOptionsSurviveParcel() {
        val parcel = Parcel.obtain()
        options().writeToParcel(parcel, 0)
        // Rewinding to position 0 is needed before reading back what was just written.
        parcel.setDataPosition(0)
        val copy = ShowOptions.createFromParcel(parcel)

        assertEquals(options().toString(), copy.toString())
        val page = activity.assets.open("gdpr.html").bufferedReader().readText()
        // Localization texts are compared through the HTML they produce, so a text lost in the
        // parcel would show as a different page.
        assertEquals(
            HtmlPageBuilder("42", "ACME", page, null, options().localization).buildHtml(),
            HtmlPageBuilder("42", "ACME", page, null, copy.localization).buildHtml()
        )
    }
}
