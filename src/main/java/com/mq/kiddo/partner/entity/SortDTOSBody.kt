/*
 * Makes a sort field and its direction Parcelable, writing a String and then an Int flag and
 * reading them back in the same order.
 */
package com.mq.kiddo.partner.entity

import android.os.Parcel
import android.os.Parcelable

data class SortDTOSBody(val field: String, val isDesc: Boolean) :
    Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(field)
        dest.writeInt(if (isDesc) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<SortDTOSBody> {
        override fun createFromParcel(parcel: Parcel): SortDTOSBody {
            // Reads must follow the write order, and any nonzero Int counts as descending.
            return SortDTOSBody(parcel.readString()!!, parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<SortDTOSBody?> {
            return arrayOfNulls<SortDTOSBody>(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SortDTOSBody> = Creator()
    }


}
