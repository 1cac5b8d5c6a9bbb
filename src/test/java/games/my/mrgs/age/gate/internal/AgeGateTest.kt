/*
 * Tests the age-range lookups. GoogleAgeGate is checked through the Play age signals fake,
 * SamsungAgeGate through an installed store package and a provider call, and
 * queryAgeRangeOrException through a provider cursor whose rules depend on the platform. One fake
 * provider, StoreProvider, serves both the call and the query from static state, which each test
 * sets before it makes its request. The last test checks how statuses map to events, platforms to
 * sandbox names, and responses to a legal status.
 */
package games.my.mrgs.age.gate.internal

import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import com.google.android.play.agesignals.AgeSignalsManager
import com.google.android.play.agesignals.AgeSignalsResult
import com.google.android.play.agesignals.model.AgeSignalsVerificationStatus
import games.my.mrgs.MRGSPlatform
import games.my.mrgs.age.gate.MRGSAgeRangeLegalStatus
import games.my.mrgs.age.gate.internal.exceptions.AgeRangeApiException
import games.my.mrgs.age.gate.internal.exceptions.ApiException
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AgeGateTest {
    private val context = RuntimeEnvironment.getApplication()

    /** A store app on the device: answers the Galaxy Store's call and the provider query. */
    class StoreProvider : ContentProvider() {
        override fun onCreate() = true
        // Only the "getAgeSignalResult" method gets the configured bundle; any other method, or an
        // unset bundle, answers null.
        override fun call(method: String, arg: String?, extras: Bundle?) = bundle.takeIf { method == "getAgeSignalResult" }
        // The query ignores the URI and all filters and always returns one row, whose values must
        // follow the order of COLUMNS.
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
            MatrixCursor(COLUMNS).apply { addRow(row) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

        // These are static, so every provider instance Robolectric creates reads the values the
        // test set.
        companion object {
            val COLUMNS = arrayOf("responseStatus", "userStatus", "userId", "installId", "ageLower", "ageUpper", "mostRecentApprovalDate")
            var bundle: Bundle? = null
            var row: Array<Any?> = emptyArray()
        }
    }

    private fun query(platform: MRGSPlatform, vararg row: Any?): AgeRangeResponse {
        StoreProvider.row = arrayOf(*row)
        Robolectric.setupContentProvider(StoreProvider::class.java, "test.age.provider")
        return runBlocking {
            queryAgeRangeOrException(context, platform) { scheme("content"); authority("test.age.provider") }
        }
    }

    /**
     * Makes the store app appear installed: a package with the version float in its metadata, plus
     * the provider under the authority SamsungAgeGate calls. The tests show 1.0 and 1.2 accepted
     * and 0.9 rejected as outdated.
     */
    private fun installGalaxyStore(version: Float) {
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.sec.android.app.samsungapps"
            applicationInfo = ApplicationInfo().apply {
                packageName = "com.sec.android.app.samsungapps"
                metaData = Bundle().apply { putFloat("com.sec.android.app.samsungapps.AccountabilityActProvider.version", version) }
            }
        })
        Robolectric.setupContentProvider(StoreProvider::class.java, "com.sec.android.app.samsungapps.provider.ASAA")
    }

    @Test
    fun googlePlayResultBecomesResponseAndFailureIsThrown() {
        AgeSignalsManager.setNextAgeSignalsResult(
            AgeSignalsResult(AgeSignalsVerificationStatus.SUPERVISED, 13, 15, "install-1", Date(1_700_000_000_000))
        )
        // The fake result's fields carry over one to one; the Date's epoch millis become
        // mostRecentApprovalDate unchanged.
        val response = runBlocking { GoogleAgeGate().requestAgeRange(context) }
        assertEquals(MRGSAgeRangeLegalStatus.SUPERVISED, response.userLegalStatus)
        assertEquals(13, response.ageLower)
        assertEquals(15, response.ageUpper)
        assertEquals("install-1", response.installId)
        assertEquals(1_700_000_000_000, response.mostRecentApprovalDate)

        AgeSignalsManager.setNextAgeSignalsException(IllegalStateException("Play Store unavailable"))
        // A failure from the manager comes out with the same exception type and message, not
        // wrapped.
        val error = assertThrows(IllegalStateException::class.java) { runBlocking { GoogleAgeGate().requestAgeRange(context) } }
        assertEquals("Play Store unavailable", error.message)
    }

    @Test
    fun googlePlayRequestEndsWhenCallerIsCancelledFirst() {
        val answer = AgeSignalsManager.answerNextAgeSignalsLater()
        runBlocking {
            // Launched in its own scope, so runBlocking isn't its parent and the cancel below acts
            // on this job alone.
            val request = CoroutineScope(Dispatchers.Default).launch { GoogleAgeGate().requestAgeRange(context) }
            delay(300)
            request.cancel()
            // The answer arrives only after the cancel. withTimeout fails the test if join doesn't
            // return within 5 s, that is, if the cancelled request hangs.
            answer.setResult(AgeSignalsResult(AgeSignalsVerificationStatus.VERIFIED, 18))
            withTimeout(5_000) { request.join() }
        }
    }

    @Test
    fun galaxyStoreBundleBecomesResponse() {
        installGalaxyStore(1.0f)
        // result_code 0 marks success. Ages come as strings and are parsed to Int, and the absent
        // ageUpper gives null.
        StoreProvider.bundle = Bundle().apply {
            putInt("result_code", 0)
            putString("userStatus", "VERIFIED")
            putString("ageLower", "18")
            putString("installID", "install-2")
            putString("mostRecentApprovalDate", "2024-05-01")
        }
        val response = runBlocking { SamsungAgeGate().requestAgeRange(context) }
        assertEquals(MRGSAgeRangeLegalStatus.VERIFIED, response.userLegalStatus)
        assertEquals(18, response.ageLower)
        assertNull(response.ageUpper)
        assertEquals("install-2", response.installId)
        // The plain date string is expected as epoch millis at the start of that day in UTC.
        assertEquals(1_714_521_600_000, response.mostRecentApprovalDate)
    }

    @Test
    fun galaxyStoreErrorsGiveTheirCodes() {
        // Runs before any install, so the store package is missing and the lookup throws with
        // PLAY_STORE_NOT_FOUND's code.
        val missing = assertThrows(AgeRangeApiException::class.java) { runBlocking { SamsungAgeGate().requestAgeRange(context) } }
        assertEquals(ResponseStatus.PLAY_STORE_NOT_FOUND.code, missing.code)

        installGalaxyStore(0.9f)
        val old = assertThrows(AgeRangeApiException::class.java) { runBlocking { SamsungAgeGate().requestAgeRange(context) } }
        assertEquals(ResponseStatus.PLAY_STORE_VERSION_OUTDATED.code, old.code)

        installGalaxyStore(1.2f)
        // A nonzero result_code turns into an ApiException carrying that code, with result_message
        // as its message.
        StoreProvider.bundle = Bundle().apply { putInt("result_code", 7); putString("result_message", "not signed in") }
        val failed = assertThrows(ApiException::class.java) { runBlocking { SamsungAgeGate().requestAgeRange(context) } }
        assertEquals(7, failed.code)
        assertEquals("not signed in", failed.message)
    }

    @Test
    fun providerCursorFollowsPlatformRules() {
        // On ANDROID the user id is dropped and the install id kept; the timestamp at 10:00Z gives
        // its exact epoch millis.
        val android = query(MRGSPlatform.ANDROID, "NO_ERROR", "SUPERVISED_APPROVAL_DENIED", "user", "install", 13, 15, "2024-05-01T10:00:00.000Z")
        assertEquals(MRGSAgeRangeLegalStatus.SUPERVISED_APPROVAL_DENIED, android.userLegalStatus)
        assertNull(android.userId)
        assertEquals("install", android.installId)
        assertEquals(13, android.ageLower)
        assertEquals(15, android.ageUpper)
        assertEquals(1_714_557_600_000, android.mostRecentApprovalDate)

        // On AMAZON it is the reverse: the user id is kept, the install id dropped, and a denied
        // status reads as pending. 13:00 at +03:00 is the same instant as 10:00Z, so the millis
        // match the ANDROID case.
        val amazon = query(MRGSPlatform.AMAZON, "NO_ERROR", "SUPERVISED_APPROVAL_DENIED", "user", "install", 16, null, "2024-05-01T13:00:00.000+03:00")
        assertEquals(MRGSAgeRangeLegalStatus.SUPERVISED_APPROVAL_PENDING, amazon.userLegalStatus)
        assertEquals("user", amazon.userId)
        assertNull(amazon.installId)
        assertNull(amazon.ageUpper)
        assertEquals(1_714_557_600_000, amazon.mostRecentApprovalDate)
    }

    @Test
    fun providerErrorStatusThrowsItsCode() {
        // A known error status throws its own code, whatever the null columns hold.
        val notFound = assertThrows(AgeRangeApiException::class.java) { query(MRGSPlatform.ANDROID, "PLAY_STORE_NOT_FOUND", null, null, null, null, null, null) }
        assertEquals(ResponseStatus.PLAY_STORE_NOT_FOUND.code, notFound.code)
        // An unrecognised status string falls back to INTERNAL_ERROR's code.
        val unknown = assertThrows(AgeRangeApiException::class.java) { query(MRGSPlatform.ANDROID, "SERVICE_DOWN", null, null, null, null, null, null) }
        assertEquals(ResponseStatus.INTERNAL_ERROR.code, unknown.code)
    }

    @Test
    fun statusesMapToEventsAndNames() {
        assertTrue(toEventBy(MRGSAgeRangeLegalStatus.VERIFIED) is Event.Verified)
        assertTrue(toEventBy(MRGSAgeRangeLegalStatus.SUPERVISED) is Event.Supervised)
        assertTrue(toEventBy(MRGSAgeRangeLegalStatus.SUPERVISED_APPROVAL_PENDING) is Event.SupervisedApprovalPending)
        assertTrue(toEventBy(MRGSAgeRangeLegalStatus.SUPERVISED_APPROVAL_DENIED) is Event.SupervisedApprovalDenied)
        assertTrue(toEventBy(MRGSAgeRangeLegalStatus.UNKNOWN) is Event.Unknown)
        // EMPTY maps to NotApplicable, not to Unknown.
        assertTrue(toEventBy(MRGSAgeRangeLegalStatus.EMPTY) is Event.NotApplicable)

        assertEquals("google", MRGSPlatform.ANDROID.toSandboxName())
        assertEquals("samsung", MRGSPlatform.SAMSUNG.toSandboxName())
        assertEquals("amazon", MRGSPlatform.AMAZON.toSandboxName())

        // UNKNOWN and an unset status both give no legal status.
        assertNull(AgeRangeResponse { userLegalStatus = MRGSAgeRangeLegalStatus.UNKNOWN }.getAgeLegalStatus())
        assertNull(AgeRangeResponse { }.getAgeLegalStatus())
        // VERIFIED and SUPERVISED need the hidden server key, which this build doesn't hold.
        assertNull(AgeRangeResponse { userLegalStatus = MRGSAgeRangeLegalStatus.VERIFIED; ageLower = 18 }.getAgeLegalStatus())
    }
}
