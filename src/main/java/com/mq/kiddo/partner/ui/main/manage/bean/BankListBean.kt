/*
 * Holds one saved bank card record, with all twelve properties as nullable strings, and makes it
 * Parcelable by hand so it can travel in an Intent or Bundle. writeToParcel writes the properties
 * in declaration order. CREATOR.createFromParcel reads them back in that same order through the
 * primary constructor. The two sequences must stay aligned.
 */
package com.mq.kiddo.partner.ui.main.manage.bean

import android.os.Parcel
import android.os.Parcelable

data class BankListBean(
    val accountName: String?,
    val bankCode: String?,
    val bankName: String?,
    val cardNumber: String?,
    val gmtCreate: String?,
    val gmtModified: String?,
    val id: String?,
    val idCard: String?,
    val userId: String?,
    val subBankName: String?,
    val subBankCode: String?,
    val mobile: String?,
) : Parcelable {

    /**
     * Writes follow the constructor order, so adding or moving a property means changing both this
     * method and createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(accountName)
        parcel.writeString(bankCode)
        parcel.writeString(bankName)
        parcel.writeString(cardNumber)
        parcel.writeString(gmtCreate)
        parcel.writeString(gmtModified)
        parcel.writeString(id)
        parcel.writeString(idCard)
        parcel.writeString(userId)
        parcel.writeString(subBankName)
        parcel.writeString(subBankCode)
        parcel.writeString(mobile)
    }

    /**
     * Returns 0 because no property is a file descriptor or other special object.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * A companion named CREATOR compiles to the static CREATOR field that Android looks up to
     * rebuild the object.
     */
    companion object CREATOR : Parcelable.Creator<BankListBean> {
        override fun createFromParcel(parcel: Parcel): BankListBean {
            // Arguments are positional, so each readString fills the next property in declaration
            // order, and a null that was written reads back as null.
            return BankListBean(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        /**
         * Used by the framework to allocate typed arrays when it unparcels lists of this bean.
         */
        override fun newArray(size: Int): Array<BankListBean?> {
            return arrayOfNulls(size)
        }
    }
}
