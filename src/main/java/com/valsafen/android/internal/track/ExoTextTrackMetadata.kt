/*
 * Metadata entry that carries a text track's source URI and kind inside a Media3 format and can be
 * parcelled; ExoTextTrackAdapter reads it to override the kind derived from role flags and to set
 * src.
 */
package com.valsafen.android.internal.track

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.media3.common.Metadata
import com.valsafen.android.api.player.track.texttrack.TextTrackKind

data class ExoTextTrackMetadata(
    val source: Uri?,
    val kind: TextTrackKind?,
) : Metadata.Entry {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(source, flags)
        // The kind is written as a presence int followed by its enum name; createFromParcel must
        // read in the same order.
        if (kind != null) {
            dest.writeInt(1)
            dest.writeString(kind.name)
        } else {
            dest.writeInt(0)
        }
    }

    internal class ExoTextTrackMetadataCreator : Parcelable.Creator<ExoTextTrackMetadata> {
        override fun createFromParcel(parcel: Parcel): ExoTextTrackMetadata {
            return ExoTextTrackMetadata(
                source = parcel.readParcelable(ExoTextTrackMetadata::class.java.classLoader),
                kind = if (parcel.readInt() == 0) null else TextTrackKind.valueOf(parcel.readString()!!),
            )
        }

        override fun newArray(size: Int): Array<ExoTextTrackMetadata?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ExoTextTrackMetadata> = ExoTextTrackMetadataCreator()
    }
}
