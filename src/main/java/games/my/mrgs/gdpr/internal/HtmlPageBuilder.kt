/*
 * Turns an HTML template into the final consent page. buildHtml first swaps each known placeholder
 * token for the matching Localization text, then modifyTermsLinks tags the terms and privacy links
 * with the project id. Finally it rewrites default URLs to a custom host when one is given.
 * Without a Localization, placeholders are left in the page as they are, but link rewriting still
 * runs.
 */
package games.my.mrgs.gdpr.internal

import androidx.annotation.RestrictTo

import games.my.mrgs.utils.MRGSStringUtils

@RestrictTo(RestrictTo.Scope.LIBRARY)
class HtmlPageBuilder(
    private val projectId: String,
    private val publisher: String,
    private val html: String,
    private val host: String? = null,
    private val localization: Localization? = null
) {

    /**
     * Each entry maps to one Localization field in findTextByPlaceholder, so adding an entry needs
     * a matching branch there.
     */
    private enum class PlaceHolder(val placeholder: String) {
        HEADER("\$GDPR_HEADER\$"),
        UPDATE_HEADER("\$GDPR_UPDATE_HEADER\$"),
        TEXT("\$GDPR_TEXT\$"),
        UPDATE_TEXT("\$GDPR_UPDATE_TEXT\$"),
        UPDATE_CHECKBOX("\$GDPR_UPDATE_CHECK_BOX\$"),
        ADVERTISING_TEXT("\$GDPR_ADVERTISING_TEXT\$"),
        ADVERTISING_CHECK_BOX("\$GDPR_ADVERTISING_CHECK_BOX\$"),
        SUBMIT_BUTTON("\$GDPR_SUBMIT_BUTTON\$"),
        CONTINUE_BUTTON("\$GDPR_CONTINUE_BUTTON\$"),
        PUBLISHER_UPDATE_TEXT("\$GDPR_PUBLISHER_UPDATE_TEXT\$")
    }

    fun buildHtml(): String {
        var html = this.html
        localization?.let { localization ->
            for (placeHolder in PlaceHolder.entries) {
                // Tokens absent from the template are skipped. For those present, replace swaps
                // every occurrence.
                if (html.contains(placeHolder.placeholder)) {
                    val textByPlaceholder = findTextByPlaceholder(placeHolder, localization)
                    var replacement = textByPlaceholder
                    // For Korean, each text is wrapped in a paragraph with keep-all word breaking,
                    // so lines break between words rather than inside them.
                    if (localization.language == "ko") {
                        replacement = "<p style=\"word-break: keep-all; margin: 0; padding: 0;\">$textByPlaceholder</p>"
                    }
                    html = html.replace(placeHolder.placeholder, replacement)
                }
            }
        }
        // Runs after substitution, so links that come from localized texts are rewritten too.
        return modifyTermsLinks(html)
    }

    private fun findTextByPlaceholder(placeHolder: PlaceHolder, localization: Localization): String {
        return when (placeHolder) {
            PlaceHolder.HEADER -> localization.header
            PlaceHolder.UPDATE_HEADER -> localization.updatedHeader
            PlaceHolder.TEXT -> localization.text
            PlaceHolder.UPDATE_TEXT -> localization.updateText
            PlaceHolder.UPDATE_CHECKBOX -> localization.updateCheckBox
            PlaceHolder.ADVERTISING_TEXT -> localization.advertisingText
            PlaceHolder.ADVERTISING_CHECK_BOX -> localization.advertisingCheckBox
            PlaceHolder.SUBMIT_BUTTON -> localization.submitButton
            PlaceHolder.CONTINUE_BUTTON -> localization.continueButton
            // The publisher name, with surrounding whitespace trimmed, is inserted into this text
            // before it reaches the page.
            PlaceHolder.PUBLISHER_UPDATE_TEXT -> localization.publisherUpdateText.replace("\$GDPR_PUBLISHER\$", publisher.trim())
        }
    }

    /**
     * Adds the "appId" GET parameter to the terms and privacy links found in the page,
     * then replaces the default urls with the custom host if one is set.
     */
    private fun modifyTermsLinks(html: String): String {
        // An empty project id would give "appId=" with no value, so the page is returned
        // unchanged.
        if (projectId.isEmpty() || html.isEmpty()) {
            return html
        }
        val termsLinks = listOf<String>("https://sdk-portal.example/pub/terms.php", "https://sdk-portal.example/pub/privacy.php")
        var changed = html
        for (link in termsLinks) {
            val param = "appId=$projectId"
            // For example, with projectId "42", "…/terms.php?lang=en" becomes
            // "…/terms.php?appId=42&lang=en", and every occurrence is changed.
            if (changed.contains("$link?")) {
                changed = changed.replace("$link?", "$link?$param&")
            } else if (changed.contains("\"$link\"")) {
                changed = changed.replace("\"$link\"", "\"$link?$param\"")
            }
        }
        return if (host != null && host.isNotEmpty()) {
            MRGSStringUtils.replaceDefaultUrls(changed, host)
        } else {
            changed
        }
    }
}
