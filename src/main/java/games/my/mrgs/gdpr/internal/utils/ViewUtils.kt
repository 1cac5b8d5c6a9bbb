/*
 * View helpers for the GDPR dialog: an immersive mode for the dialog's window, and shortcuts that
 * toggle a view's visibility.
 */
package games.my.mrgs.gdpr.internal.utils

import android.app.DialogFragment
import android.os.Build
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController

import androidx.annotation.RestrictTo

/**
 * Hides the system bars over the dialog's window; a swipe shows them for a while.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal fun applyFullScreenMode(fragment: DialogFragment) {
    // Does nothing while the fragment has no dialog or the dialog has no window, e.g. before the
    // dialog is created.
    val window = fragment.dialog?.window ?: return
    // Android 11 and later use WindowInsetsController; older releases fall back to the deprecated
    // system UI flags with sticky immersive mode.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        window.insetsController?.apply {
            hide(WindowInsets.Type.systemBars())
            systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    } else {
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }
}

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal fun View.hide() {
    // Unlike INVISIBLE, GONE also gives up the view's space in the layout.
    visibility = View.GONE
}

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal fun View.show() {
    visibility = View.VISIBLE
}
