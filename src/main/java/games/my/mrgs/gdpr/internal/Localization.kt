/*
 * Carries the GDPR page's texts for one language and can travel through a Parcel, e.g. inside a
 * Bundle. writeToParcel and the Parcel constructor must handle the eleven strings in the same
 * order, so a new field has to be added to both at the same position.
 */
package games.my.mrgs.gdpr.internal

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.RestrictTo

/**
 * The texts of the GDPR page in one language.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
class Localization(
    val language: String,
    val header: String,
    val updatedHeader: String,
    val text: String,
    val updateText: String,
    val updateCheckBox: String,
    val advertisingText: String,
    val advertisingCheckBox: String,
    val submitButton: String,
    val continueButton: String,
    val publisherUpdateText: String
) : Parcelable {

    /**
     * Fields are read in exactly the order writeToParcel writes them; each must be non-null.
     */
    constructor(parcel: Parcel) : this(
        checkNotNull(parcel.readString()),
        checkNotNull(parcel.readString()),
        checkNotNull(parcel.readString()),
        checkNotNull(parcel.readString()),
        checkNotNull(parcel.readString()),
        checkNotNull(parcel.readString()),
        checkNotNull(parcel.readString()),
        checkNotNull(parcel.readString()),
        checkNotNull(parcel.readString()),
        checkNotNull(parcel.readString()),
        checkNotNull(parcel.readString())
    )

    /**
     * Writes every property in declaration order; flags are not used.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(language)
            writeString(header)
            writeString(updatedHeader)
            writeString(text)
            writeString(updateText)
            writeString(updateCheckBox)
            writeString(advertisingText)
            writeString(advertisingCheckBox)
            writeString(submitButton)
            writeString(continueButton)
            writeString(publisherUpdateText)
        }
    }

    /**
     * No file descriptors are written, so the contents flag is zero.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only language and header appear, so the long page texts stay out of the string.
     */
    override fun toString(): String {
        return "Localization(language='$language', header='$header')"
    }

    /**
     * The companion is named CREATOR because the Parcelable contract looks up a static field by
     * that name.
     */
    companion object CREATOR : Parcelable.Creator<Localization> {

        override fun createFromParcel(parcel: Parcel): Localization {
            return Localization(parcel)
        }

        /**
         * Returns an all-null array of the requested size for the framework to fill.
         */
        override fun newArray(size: Int): Array<Localization?> {
            return arrayOfNulls(size)
        }
    }
}
