/*
 * Holds a byte array, a size and a command-type tag, and moves them through an Android Parcel.
 * writeToParcel and the Parcel constructor must keep the same order, data then size then cmdType,
 * or the fields read back shifted.
 */
package com.lanreno.digilab.protocol;

import android.os.Parcel;
import android.os.Parcelable;

public class DataPacket  implements Parcelable {

  public byte[] data = null;
  /**
   * size is stored separately and is not checked against data.length.
   */
  public int size = 0;
  public int cmdType = -1;

  public static final String KEY_DATA_PACKET = "com.lanreno.sdk.protocol.DataPacket";

  public static final Creator<DataPacket> CREATOR = new Creator<DataPacket>() {
    @Override
    public DataPacket createFromParcel(Parcel in) {
      return new DataPacket(in);
    }

    @Override
    public DataPacket[] newArray(int size) {
      return new DataPacket[size];
    }
  };

  protected DataPacket(Parcel in) {
    data = in.createByteArray();
    size = in.readInt();
    cmdType = in.readInt();
  }

  public DataPacket(byte[] data, int size, int cmdType) {
    this.data = data;
    this.size = size;
    this.cmdType = cmdType;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeByteArray(data);
    dest.writeInt(size);
    dest.writeInt(cmdType);
  }
}
