/*
 * Gets an age-range answer by querying a content provider exposed by a separate store app.
 * requestAgeRange first checks that the store package is installed and declares a provider version
 * of at least 1.0 in its metadata. It then calls the provider on the IO dispatcher and maps the
 * returned Bundle into an AgeRangeResponse. A missing store, a too-old provider, a null Bundle or
 * a nonzero result code each end in an exception; unknown or absent fields become EMPTY or null
 * instead.
 */
package games.my.mrgs.age.gate.internal

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import androidx.annotation.RestrictTo
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGSPlatform
import games.my.mrgs.age.gate.MRGSAgeRangeLegalStatus
import games.my.mrgs.age.gate.internal.exceptions.AgeRangeApiException
import games.my.mrgs.age.gate.internal.exceptions.ApiException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class SamsungAgeGate : BaseAgeGate() {

    override val name: String = "MRGSSamsungAgeGate"
    override val domain: String = "com.samsung"
    override val platformSandbox: MRGSPlatform = MRGSPlatform.SAMSUNG

    @Throws(AgeRangeApiException::class)
    private fun checkProviderAvailable(context: Context) {
        try {
            val applicationInfo = context.packageManager.getApplicationInfo(
                "com.sec.android.app.samsungapps",
                PackageManager.GET_META_DATA
            )
            // Metadata may be absent, giving null, and a metadata bundle without the key yields
            // 0.0, so both cases fall below 1.0 and are rejected as outdated.
            val version = applicationInfo.metaData
                ?.getFloat("com.sec.android.app.samsungapps.AccountabilityActProvider.version", 0.0F)

            if (version == null || version < 1.0F) {
                throw AgeRangeApiException(
                    ResponseStatus.PLAY_STORE_VERSION_OUTDATED.code,
                    "Samsung Galaxy Store version must be 4.6.03.1 or higher"
                )
            }
        } catch (ex: PackageManager.NameNotFoundException) {
            // A failed package lookup means the store is not installed, and it is reported with
            // its own status code, separate from the outdated case.
            throw AgeRangeApiException(
                ResponseStatus.PLAY_STORE_NOT_FOUND.code,
                "Samsung Galaxy Store is not found: ${ex.message}"
            )
        }
    }

    override suspend fun requestAgeRange(context: Context): AgeRangeResponse = withContext(Dispatchers.IO) {
        checkProviderAvailable(context)

        val bundle = requireNotNull(
            context.contentResolver.callAsync(
                Uri.parse("content://com.sec.android.app.samsungapps.provider.ASAA/settings"),
                "getAgeSignalResult"
            )
        ) { "Couldn't request age range, cause: response is null" }
        // A missing result_code defaults to 1, so a Bundle without it is treated as an error; only
        // 0 counts as success.
        val resultCode = bundle.getInt("result_code", 1)
        if (resultCode != 0) {
            throw ApiException(resultCode, bundle.getString("result_message", "unknown error")!!)
        }

        AgeRangeResponse {
            installId = bundle.getString("installID", null)
            // Status strings must match exactly, and any other value, including the empty default,
            // maps to EMPTY.
            userLegalStatus =
                when (bundle.getString("userStatus", "")) {
                    "UNKNOWN" -> MRGSAgeRangeLegalStatus.UNKNOWN
                    "VERIFIED" -> MRGSAgeRangeLegalStatus.VERIFIED
                    "SUPERVISED" -> MRGSAgeRangeLegalStatus.SUPERVISED
                    "SUPERVISED_APPROVAL_PENDING" -> MRGSAgeRangeLegalStatus.SUPERVISED_APPROVAL_PENDING
                    "SUPERVISED_APPROVAL_DENIED" -> MRGSAgeRangeLegalStatus.SUPERVISED_APPROVAL_DENIED
                    else -> MRGSAgeRangeLegalStatus.EMPTY
                }
            // Bounds arrive as strings: "13" becomes 13, while a missing, empty or non-numeric
            // value becomes null.
            ageLower = bundle.getString("ageLower", "").toIntOrNull()
            ageUpper = bundle.getString("ageUpper", "").toIntOrNull()
            mostRecentApprovalDate =
                bundle.getString("mostRecentApprovalDate", null)
                    ?.let {
                        try {
                            // The date is read as yyyy-MM-dd at midnight UTC and stored as epoch
                            // milliseconds; a value that fails to parse is logged and left null
                            // instead of failing the whole request.
                            SimpleDateFormat("yyyy-MM-dd", Locale.US)
                                .apply { timeZone = TimeZone.getTimeZone("UTC") }
                                .parse(it)?.time
                        } catch (ex: Exception) {
                            MRGSLog.error("MRGSDSamsungAgeGate couldn't parse $it as 'mostRecentApprovalDate', cause: ", ex)
                            null
                        }
                    }
        }
    }
}
