/*
 * Carries the settings for showing the consent page: project id, template file name, publisher,
 * background colour, link handling, an optional host and an optional Localization. It implements
 * Parcelable so the options can travel in an Android Intent or Bundle. The parcel constructor must
 * read fields in exactly the order writeToParcel writes them.
 */
package games.my.mrgs.gdpr.internal

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY)
class ShowOptions(
    val projectId: String,
    val fileName: String,
    val publisher: String,
    val backgroundColor: Int,
    val isExternalLinksInWebViewAllowed: Boolean,
    val host: String? = null,
    val localization: Localization? = null
) : Parcelable {

    /**
     * Reads in write order. The first three strings must be non-null, or checkNotNull throws
     * IllegalStateException, while host and localization may be null.
     */
    constructor(parcel: Parcel) : this(
        checkNotNull(parcel.readString()),
        checkNotNull(parcel.readString()),
        checkNotNull(parcel.readString()),
        parcel.readInt(),
        parcel.readByte() != 0.toByte(),
        parcel.readString(),
        parcel.readParcelable(Localization::class.java.classLoader)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(projectId)
            writeString(fileName)
            writeString(publisher)
            writeInt(backgroundColor)
            writeByte((if (isExternalLinksInWebViewAllowed) 1 else 0).toByte())
            writeString(host)
            // Nested write, so Localization must itself be Parcelable. A null value is written as
            // null and reads back as null.
            writeParcelable(localization, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "ShowOptions(projectId='$projectId', fileName='$fileName', publisher='$publisher', " +
                "host='$host', backgroundColor=$backgroundColor, " +
                "isExternalLinksInWebViewAllowed=$isExternalLinksInWebViewAllowed, " +
                "localization=$localization)"
    }

    /**
     * A companion named CREATOR gives the static CREATOR field that Android uses through
     * reflection to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<ShowOptions> {

        override fun createFromParcel(parcel: Parcel): ShowOptions {
            return ShowOptions(parcel)
        }

        override fun newArray(size: Int): Array<ShowOptions?> {
            return arrayOfNulls(size)
        }
    }
}
