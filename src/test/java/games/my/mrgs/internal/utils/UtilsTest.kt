/*
 * Checks the JSON helpers that return null instead of a default, and that diagnostic info objects
 * are kept one per type.
 */
package games.my.mrgs.internal.utils

import games.my.mrgs.notifications.internal.NotificationDiagnosticInfo
import games.my.mrgs.x3mads.internal.X3MAdsDiagnosticInfo
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test

class UtilsTest {

    @Test
    fun jsonHelpersGiveNullOnlyForAbsentKeyOrNoBoolean() {
        val json = JSONObject("""{"name": "mrgs", "number": 5, "yes": true, "no": "FALSE", "text": "yes"}""")
        assertEquals("mrgs", json.optStringOrNull("name"))
        // A number is read as its text, so 5 comes back as "5".
        assertEquals("5", json.optStringOrNull("number"))
        assertEquals(null, json.optStringOrNull("absent"))

        assertEquals(true, json.optBooleanOrNull("yes"))
        // The string "FALSE" reads as false, while "yes" and a number give null rather than a
        // guess.
        assertEquals(false, json.optBooleanOrNull("no"))
        assertEquals(null, json.optBooleanOrNull("text"))
        assertEquals(null, json.optBooleanOrNull("number"))
        assertEquals(null, json.optBooleanOrNull("absent"))
    }

    @Test
    fun diagnosticInfoIsOneInstancePerType() {
        // withDiagnostic changes the stored instance itself, so the next getDiagnosticInfo sees
        // adLoadTracked set.
        withDiagnostic<X3MAdsDiagnosticInfo> { adLoadTracked = true }
        val info = getDiagnosticInfo<X3MAdsDiagnosticInfo>()
        assertEquals(true, info.adLoadTracked)
        assertSame(info, getDiagnosticInfo<X3MAdsDiagnosticInfo>())
        assertNotSame(info, getDiagnosticInfo<NotificationDiagnosticInfo>())
    }
}
