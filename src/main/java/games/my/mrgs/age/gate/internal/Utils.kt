/*
 * Reads one age-range row from a content provider and turns it into an AgeRangeResponse. Provider
 * queries and calls run on one shared background thread. queryAgeRangeOrException builds the URI
 * from the caller's lambda and awaits queryAsync. It then rejects a non-success status and maps
 * the columns, reading a different id column per platform. The resulting legal status can be
 * turned into an Event, or packed into a JSON string with an encoded age part.
 */
package games.my.mrgs.age.gate.internal

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.OperationCanceledException
import android.util.Base64
import android.util.Log

import androidx.annotation.RestrictTo

import games.my.mrgs.MRGS
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGSPlatform
import games.my.mrgs.age.gate.MRGSAgeRangeLegalStatus
import games.my.mrgs.age.gate.MRGSAgeRangeResponse
import games.my.mrgs.age.gate.internal.exceptions.AgeRangeApiException
import games.my.mrgs.internal.MRGSDefine

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.Executors

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.isActive

import org.json.JSONObject

/**
 * Suspends until the provider answers. Throws AgeRangeApiException for a non-success status and
 * IllegalArgumentException when no cursor comes back. Only the first row is read, and use closes
 * the cursor on every path, including the throws inside it.
 */
@SuppressLint("Range")
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal suspend fun queryAgeRangeOrException(
    context: Context,
    platform: MRGSPlatform,
    params: Uri.Builder.() -> Unit
): AgeRangeResponse {
    // The caller's lambda sets everything on this builder; nothing is added here.
    val builder = Uri.Builder()
    builder.params()

    return context.contentResolver.queryAsync(builder.build())?.use { cursor ->
        cursor.moveToFirst()

        val responseStatus = cursor.getString(cursor.getColumnIndex(COLUMN_RESPONSE_STATUS))

        // Success is tested ignoring case, but the code lookup below needs an exact match. Status
        // text not found among ResponseStatus entries is reported with INTERNAL_ERROR's code while
        // keeping its own text as the message.
        if (!responseStatus.equals(ResponseStatus.NO_ERROR.msg, true)) {
            val code = (ResponseStatus.entries.firstOrNull { it.msg == responseStatus }
                ?: ResponseStatus.INTERNAL_ERROR).code
            throw AgeRangeApiException(code, responseStatus!!)
        }

        // Each nullable column is checked with isNull first, so a SQL NULL becomes a Kotlin null
        // rather than 0 or an empty string.
        AgeRangeResponse {
            val v1UserStatus = cursor.getColumnIndex(COLUMN_USER_STATUS).run {
                if (cursor.isNull(this)) null
                else cursor.getString(this)
            }

            // CONSENT_NOT_GRANTED shares the pending status, and any other text, null included,
            // becomes EMPTY.
            userLegalStatus = when (v1UserStatus) {
                "VERIFIED" -> MRGSAgeRangeLegalStatus.VERIFIED
                "SUPERVISED" -> MRGSAgeRangeLegalStatus.SUPERVISED
                "SUPERVISED_APPROVAL_PENDING" -> MRGSAgeRangeLegalStatus.SUPERVISED_APPROVAL_PENDING
                "CONSENT_NOT_GRANTED" -> MRGSAgeRangeLegalStatus.SUPERVISED_APPROVAL_PENDING
                "SUPERVISED_APPROVAL_DENIED" -> {
                    // Only Android and Samsung report a denied status; other platforms treat it as pending.
                    if (platform != MRGSPlatform.ANDROID && platform != MRGSPlatform.SAMSUNG)
                        MRGSAgeRangeLegalStatus.SUPERVISED_APPROVAL_PENDING
                    else MRGSAgeRangeLegalStatus.SUPERVISED_APPROVAL_DENIED
                }
                "UNKNOWN" -> MRGSAgeRangeLegalStatus.UNKNOWN
                else -> MRGSAgeRangeLegalStatus.EMPTY
            }

            // userId is read only on Amazon and installId only on Android and Samsung; on other
            // platforms each keeps the builder's value.
            if (platform == MRGSPlatform.AMAZON) {
                userId = cursor.getColumnIndex(COLUMN_USER_ID).run {
                    if (cursor.isNull(this)) null
                    else cursor.getString(this)
                }
            }
            if (platform == MRGSPlatform.ANDROID || platform == MRGSPlatform.SAMSUNG) {
                installId = cursor.getColumnIndex(COLUMN_INSTALL_ID).run {
                    if (cursor.isNull(this)) null
                    else cursor.getString(this)
                }
            }

            // A null bound stays null here and is later written as -1 by getAgeLegalStatus.
            ageLower = cursor.getColumnIndex(COLUMN_AGE_LOWER).run {
                if (cursor.isNull(this)) null
                else cursor.getInt(this)
            }
            ageUpper = cursor.getColumnIndex(COLUMN_AGE_UPPER).run {
                if (cursor.isNull(this)) null
                else cursor.getInt(this)
            }

            // Yields epoch milliseconds, or null when the column is null or parsing fails.
            mostRecentApprovalDate = cursor.getColumnIndex(COLUMN_MOST_RECENT_APPROVAL_DATE).run {
                if (cursor.isNull(this)) {
                    null
                } else {
                    val dateAsString = cursor.getString(this)
                    try {
                        // A trailing Z in either case selects the UTC pattern, which has a literal
                        // Z and three-digit milliseconds.
                        if (dateAsString.endsWith("Z", true)) {
                            val formatter = SimpleDateFormat(
                                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                                Locale.US
                            )
                            formatter.timeZone = TimeZone.getTimeZone("UTC")
                            formatter.parse(dateAsString)?.time
                        } else {
                            // Converts the offset from "+03:00" to "+0300" so it matches the Z pattern.
                            val withoutMinutes = dateAsString.substring(0, dateAsString.length - 3)
                            // Example: a value ending "+05:30" gives withoutMinutes ending "+05"
                            // and minutes "30", so newDate ends "+0530".
                            val minutes = dateAsString.substring(dateAsString.length - 2)
                            val newDate = withoutMinutes + minutes
                            val formatter = SimpleDateFormat(
                                "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
                                Locale.US
                            )
                            formatter.parse(newDate)?.time
                        }
                    } catch (e: ParseException) {
                        // Only ParseException is caught here; the date is logged and left null, so
                        // the rest of the response is still returned.
                        MRGSLog.error("MRGSAgeGate couldn't parse 'mostRecentApprovalDate', cause: ", e)
                        null
                    }
                }
            }
        }
    } ?: throw IllegalArgumentException("Couldn't request age range, cause: cursor is null")
}

/**
 * Runs the query on queryScope's single thread and suspends the caller meanwhile, so the caller's
 * dispatcher is not blocked by the provider.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal suspend fun ContentResolver.queryAsync(
    uri: Uri,
    projection: Array<String?>? = null,
    selection: String? = null,
    selectionArgs: Array<String?>? = null,
    sortOrder: String? = null,
): Cursor? {
    val cancellationSignal = CancellationSignal()
    val deferred = queryScope.async {
        try {
            query(
                uri,
                projection, selection, selectionArgs, sortOrder,
                cancellationSignal
            )?.also {
                // If the job was cancelled while the query ran, no one will receive this cursor,
                // so it is closed here.
                if (!isActive) it.close()
            }
        } catch (e: OperationCanceledException) {
            // Rethrown as a coroutine CancellationException, so await and the caller treat a
            // provider-side cancel as cancellation rather than as a failure.
            throw CancellationException("Query was cancelled by provider", e)
        }
    }
    // Cancelling the caller also cancels the provider query and the background job.
    try {
        return deferred.await()
    } catch (e: CancellationException) {
        // The signal first tells the provider to stop its query. Then the Deferred is cancelled
        // with the same cause before rethrowing.
        cancellationSignal.cancel()
        deferred.cancel(e)
        throw e
    }
}

/**
 * Same pattern as queryAsync, but there is no CancellationSignal. Cancelling the caller cancels
 * only the coroutine; a provider call already running on the thread is not interrupted.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal suspend fun ContentResolver.callAsync(
    uri: Uri,
    method: String,
    arg: String? = null,
    extras: Bundle? = null
): Bundle? {
    val deferred = queryScope.async {
        try {
            call(uri, method, arg, extras)
        } catch (e: OperationCanceledException) {
            throw CancellationException("Call was cancelled by provider", e)
        }
    }
    try {
        return deferred.await()
    } catch (e: CancellationException) {
        deferred.cancel(e)
        throw e
    }
}

/**
 * All queries and calls share this one thread and run in submission order. SupervisorJob keeps one
 * failed async from cancelling the scope for later requests.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
private val queryScope = Executors.newSingleThreadExecutor()
    .asCoroutineDispatcher()
    .let { CoroutineScope(it + SupervisorJob()) }

/**
 * The provider's cursor is expected to carry these column names.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
private const val COLUMN_USER_STATUS: String = "userStatus"

@RestrictTo(RestrictTo.Scope.LIBRARY)
private const val COLUMN_USER_ID: String = "userId"

@RestrictTo(RestrictTo.Scope.LIBRARY)
private const val COLUMN_INSTALL_ID: String = "installId"

@RestrictTo(RestrictTo.Scope.LIBRARY)
private const val COLUMN_AGE_LOWER: String = "ageLower"

@RestrictTo(RestrictTo.Scope.LIBRARY)
private const val COLUMN_AGE_UPPER: String = "ageUpper"

@RestrictTo(RestrictTo.Scope.LIBRARY)
private const val COLUMN_MOST_RECENT_APPROVAL_DATE: String = "mostRecentApprovalDate"

@RestrictTo(RestrictTo.Scope.LIBRARY)
private const val COLUMN_RESPONSE_STATUS: String = "responseStatus"

/**
 * Creates a new Event instance for each call. The when is exhaustive, so a new legal status entry
 * fails to compile here until it is mapped.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal fun toEventBy(status: MRGSAgeRangeLegalStatus): Event {
    return when (status) {
        MRGSAgeRangeLegalStatus.VERIFIED -> Event.Verified()
        MRGSAgeRangeLegalStatus.SUPERVISED -> Event.Supervised()
        MRGSAgeRangeLegalStatus.SUPERVISED_APPROVAL_PENDING -> Event.SupervisedApprovalPending()
        MRGSAgeRangeLegalStatus.SUPERVISED_APPROVAL_DENIED -> Event.SupervisedApprovalDenied()
        MRGSAgeRangeLegalStatus.UNKNOWN -> Event.Unknown()
        MRGSAgeRangeLegalStatus.EMPTY -> Event.NotApplicable()
    }
}

/**
 * Returns null for UNKNOWN and EMPTY, and for any exception while building. All three supervised
 * states are sent as "supervised".
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
fun MRGSAgeRangeResponse.getAgeLegalStatus(): String? {
    return try {
        val status = when (userLegalStatus) {
            MRGSAgeRangeLegalStatus.VERIFIED -> "verified"

            MRGSAgeRangeLegalStatus.SUPERVISED,
            MRGSAgeRangeLegalStatus.SUPERVISED_APPROVAL_PENDING,
            MRGSAgeRangeLegalStatus.SUPERVISED_APPROVAL_DENIED -> "supervised"

            MRGSAgeRangeLegalStatus.UNKNOWN,
            MRGSAgeRangeLegalStatus.EMPTY -> return null
        }

        // Example: ageLower 13 and ageUpper null give "13;-1".
        val age = buildString {
            append(ageLower ?: -1).append(';')
            append(ageUpper ?: -1)
        }

        // The age string is passed through MRGS.encode with the text from MRGSDefine. The !!
        // throws if that text is missing, and the catch below turns this into a null result.
        val rawData = MRGSDefine.show_encript_string(MRGSDefine.SERVER_ENCRYPT)!!
        val encryptedData = MRGS.encode(age.toByteArray(), rawData.toByteArray())
        // NO_WRAP keeps the Base64 on one line inside the JSON string value.
        val encodedData = Base64.encodeToString(encryptedData, Base64.NO_WRAP)

        val jsonObject = JSONObject().apply {
            put("status", status)
            put("data", encodedData)
            if (!userId.isNullOrEmpty()) put("userId", userId)
            if (!installId.isNullOrEmpty()) put("installId", installId)
        }

        jsonObject.toString()
    } catch (e: Exception) {
        Log.e("MRGService", "Couldn't create legal status, cause: ", e)
        null
    }
}

/**
 * Maps the three handled stores to lowercase names, with ANDROID given as "google"; every other
 * platform maps to an empty string.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal fun MRGSPlatform.toSandboxName(): String = when (this) {
    MRGSPlatform.AMAZON -> "amazon"
    MRGSPlatform.SAMSUNG -> "samsung"
    MRGSPlatform.ANDROID -> "google"
    else -> ""
}
