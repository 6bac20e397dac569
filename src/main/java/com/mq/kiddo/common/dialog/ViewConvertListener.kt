/*
 * Abstract callback through which a caller fills in a dialog's views via a ViewHolder. It is
 * Parcelable, so it can be stored in a Bundle.
 */
package com.mq.kiddo.common.dialog

import android.os.Parcel
import android.os.Parcelable

abstract class ViewConvertListener : Parcelable {

    constructor()

    protected constructor(parcel: Parcel)

    /**
     * 重写此方法
     *
     * @param holder viewHolder
     *
     * @param dialog BaseDialog
     */
    abstract fun convertView(holder: ViewHolder, dialog: BaseDialog)

    override fun describeContents() = 0

    /**
     * Nothing is written here, so CREATOR rebuilds an anonymous subclass whose convertView is
     * empty. Fields or behavior of the original subclass are not carried across parceling.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {

    }

    companion object {
        val CREATOR: Parcelable.Creator<ViewConvertListener> = object : Parcelable.Creator<ViewConvertListener> {
            override fun createFromParcel(source: Parcel): ViewConvertListener {
                return object : ViewConvertListener(source) {
                    override fun convertView(holder: ViewHolder, dialog: BaseDialog) {

                    }
                }
            }

            override fun newArray(size: Int): Array<ViewConvertListener?> {
                return arrayOfNulls(size)
            }
        }
    }
}
