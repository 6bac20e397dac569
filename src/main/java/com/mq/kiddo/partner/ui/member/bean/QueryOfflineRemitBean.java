/*
 * Carries one remittance record between Android components as a Parcelable: account and bank name,
 * card number, amount, pay type, status, timestamps and user id. The Parcel constructor and
 * writeToParcel must handle the fields in the same order, and CREATOR rebuilds instances through
 * that constructor.
 */
package com.mq.kiddo.partner.ui.member.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class QueryOfflineRemitBean implements Parcelable {


  public String accountName;
  public double amount;
  public String bankName;
  public String cardNumber;
  public long gmtCreate;
  public long gmtModified;
  public long id;
  public int payType;
  public String remark;
  public String resources;
  public int status;
  public int type;
  public long userId;

  /**
   * Starts at 0 and is the last value written and read.
   */
  public int processEndFlag = 0;

  /**
   * Each read must match the write at the same position in writeToParcel; if one side changes
   * alone, every later field gets the wrong bytes.
   */
  protected QueryOfflineRemitBean(Parcel in) {
    this.accountName = in.readString();
    this.amount = in.readDouble();
    this.bankName = in.readString();
    this.cardNumber = in.readString();
    this.gmtCreate = in.readLong();
    this.gmtModified = in.readLong();
    this.id = in.readLong();
    this.payType = in.readInt();
    this.resources = in.readString();
    this.status = in.readInt();
    this.type = in.readInt();
    this.userId = in.readLong();
    // remark comes after userId rather than in declaration order, which matches where
    // writeToParcel writes it.
    this.remark = in.readString();
    this.processEndFlag = in.readInt();
  }

  public static final Creator<QueryOfflineRemitBean> CREATOR = new Creator<QueryOfflineRemitBean>() {
    @Override
    public QueryOfflineRemitBean createFromParcel(Parcel in) {
      return new QueryOfflineRemitBean(in);
    }

    @Override
    public QueryOfflineRemitBean[] newArray(int size) {
      return new QueryOfflineRemitBean[size];
    }
  };

  @Override
  public int describeContents() {
    // Returns 0 because no file descriptors are written into the parcel.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(accountName);
    dest.writeDouble(amount);
    dest.writeString(bankName);
    dest.writeString(cardNumber);
    dest.writeLong(gmtCreate);
    dest.writeLong(gmtModified);
    dest.writeLong(id);
    dest.writeInt(payType);
    dest.writeString(resources);
    dest.writeInt(status);
    dest.writeInt(type);
    dest.writeLong(userId);
    dest.writeString(remark);
    dest.writeInt(processEndFlag);
  }
}
