/*
 * Checks HtmlPageBuilder on the real GDPR page asset. Placeholders are filled from a Localization,
 * and links get the app id and host. With no localization, the page is left alone apart from its
 * links.
 */
package games.my.mrgs.gdpr.internal

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class HtmlPageBuilderTest {
    /**
     * The relative path resolves against the module directory, which Gradle uses as the working
     * directory for tests.
     */
    private val page = File("src/main/assets/gdpr.html").readText()

    @Test
    fun placeholdersAreFilledAndLinksGetAppIdAndHost() {
        // The publisher " ACME " is trimmed before it replaces $GDPR_PUBLISHER$, and the "ko" page
        // gets a keep-all word-break on its header.
        val html = HtmlPageBuilder("42", " ACME ", page, "my.host", localization("ko")).buildHtml()

        assertFalse(html.contains("\$GDPR_"))
        assertTrue(html.contains("<p style=\"word-break: keep-all; margin: 0; padding: 0;\">header</p>"))
        assertTrue(html.contains(">submitButton</p>"))
        assertTrue(html.contains(">publisherUpdateText by ACME</p>"))
        assertTrue(html.contains("\"https://my.host/pub/terms.php?appId=42\""))
        assertTrue(html.contains("\"https://my.host/pub/privacy.php?appId=42\""))
    }

    @Test
    fun withoutLocalizationOnlyLinksChange() {
        val html = HtmlPageBuilder("42", "ACME", page).buildHtml()
        assertEquals(
            page.replace("terms.php\"", "terms.php?appId=42\"").replace("privacy.php\"", "privacy.php?appId=42\""),
            html
        )

        // An existing query keeps its place after appId: "?lang=en" becomes "?appId=42&lang=en".
        val withQuery = HtmlPageBuilder("42", "ACME", "<a href=\"https://sdk-portal.example/pub/terms.php?lang=en\">").buildHtml()
        assertEquals("<a href=\"https://sdk-portal.example/pub/terms.php?appId=42&lang=en\">", withQuery)
    }

    companion object {
        /** Each text is its field's name, so a text in the wrong place shows. */
        fun localization(language: String) = Localization(
            language, "header", "updatedHeader", "text", "updateText", "updateCheckBox", "advertisingText",
            "advertisingCheckBox", "submitButton", "continueButton", "publisherUpdateText by \$GDPR_PUBLISHER\$"
        )
    }
}
