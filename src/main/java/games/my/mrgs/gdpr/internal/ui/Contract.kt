/*
 * Defines the two sides of the GDPR dialog. The view shows content and closes itself; the
 * presenter loads the content and reacts to page, back and link events.
 */
package games.my.mrgs.gdpr.internal.ui

import android.app.Activity
import android.content.Context

import androidx.annotation.MainThread
import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal interface Contract {

    interface View {
        fun onShowContent(content: String, mimeType: String, encoding: String)

        fun hideLoader()

        @MainThread
        fun closeDialog()

        /**
         * The DialogFragment's own getActivity() implements this.
         */
        fun getActivity(): Activity?
    }

    interface Presenter {
        val backgroundColor: Int

        fun loadContent(context: Context)

        fun onBackPressed()

        fun onPageFinished()

        /**
         * advertisingAccepted defaults to false, so a caller that passes only accepted declines
         * advertising.
         */
        fun onAgreementAccepted(accepted: Boolean, advertisingAccepted: Boolean = false)

        /**
         * Returns true when the link was handled.
         */
        fun onOpenExternalLink(link: String): Boolean

        fun onDetach()
    }
}

/**
 * Lets Kotlin callers write view.activity instead of calling getActivity().
 */
internal val Contract.View.activity: Activity?
    get() = getActivity()
