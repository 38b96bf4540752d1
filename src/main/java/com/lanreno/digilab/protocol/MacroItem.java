/*
 * Holds one step of a macro with its display fields and a Parcel form. encodeData packs the step
 * name, the description and a JPEG of the bitmap into data. The Parcel constructor and
 * writeToParcel must keep the same field order.
 */
package com.lanreno.digilab.protocol;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class MacroItem implements Parcelable {

  public byte[] experiName = new byte[50];  // 标本名称
  public int stepNo = 0;                    // 步骤编号
  public String stepName = "";              // 步骤名称
  public int confirmState = 0;              // 确认状态(0-未确认，3-确认失败，2-确认成功)
  public int starCount = 0;                 // 星级
  public String title = "";                 // 标题
  public String desc = "";                  // 文字描述
  public String imgPath = null;             // 图片路径
  public Bitmap bitmap = null;              // 图片对象
  public byte[] data = null;                // 编码后的数据(包括名称，描述和图片)

  public static final int TYPE_UNCONFIRMED = 0;
  public static final int TYPE_CONFIRM_SUCCESS = 2;
  public static final int TYPE_CONFIRM_FAILED = 3;
  public static final int TYPE_SUBMIT_OK = 4;
  public static final int TYPE_SUBMIT_ERROR = 5;

  public static final Creator<MacroItem> CREATOR = new Creator<MacroItem>() {
    @Override
    public MacroItem createFromParcel(Parcel in) {
      return new MacroItem(in);
    }

    @Override
    public MacroItem[] newArray(int size) {
      return new MacroItem[size];
    }
  };

  public MacroItem() {
  }

  /**
   * Reads fields in exactly the order writeToParcel writes them; adding or moving a field in one
   * method needs the same change in the other.
   */
  protected MacroItem(Parcel in) {
    experiName = in.createByteArray();
    stepNo = in.readInt();
    stepName = in.readString();
    confirmState = in.readInt();
    starCount = in.readInt();
    title = in.readString();
    desc = in.readString();
    imgPath = in.readString();
    bitmap = in.readParcelable(Bitmap.class.getClassLoader());
    data = in.createByteArray();
  }

  /**
   * 编码生成发送的图片数据
   *
   * @return 编码后的数据，没有图片时为null
   */
  public byte[] encodeData() {
    // Layout is name bytes, NUL, description bytes, NUL, then JPEG bytes at quality 90; text uses
    // the platform default charset.
    if (this.bitmap != null) {
      ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
      this.bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
      byte[] bitmapData = outputStream.toByteArray();

      byte[] descBytes = this.desc.getBytes();
      byte[] nameBytes = this.stepName.getBytes();
      int nameLen = nameBytes.length;
      int descLen = descBytes.length;

      // The length reserves at least one byte each for name and description on top of the two
      // terminators, so an empty field allocates one byte more than is written. Example: name
      // "ab", empty description and a 100-byte JPEG give 100 + 2 + 1 + 2 = 105 bytes, of which 104
      // are filled and the last stays zero.
      int dataLen = bitmapData.length;
      if (nameLen == 0) {
        // 空名称占一字节
        dataLen++;
      } else {
        // name
        dataLen += nameLen;
      }

      if (descLen == 0) {
        // 空描述占一字节
        dataLen++;
      } else {
        // desc
        dataLen += descLen;
      }

      // 2字节结束符
      dataLen += 2;
      this.data = new byte[dataLen];
      ByteBuffer buffer = ByteBuffer.wrap(this.data);
      if (nameLen > 0) {
        buffer.put(nameBytes, 0, nameLen);
      }

      // 结束符
      byte zero = 0;
      buffer.put(zero);
      if (descLen > 0) {
        buffer.put(descBytes, 0, descLen);
      }

      // 结束符
      buffer.put(zero);
      // 图片数据
      buffer.put(bitmapData);
      // The array is stored in data as well as returned.
      return buffer.array();
    }

    return null;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeByteArray(experiName);
    dest.writeInt(stepNo);
    dest.writeString(stepName);
    dest.writeInt(confirmState);
    dest.writeInt(starCount);
    dest.writeString(title);
    dest.writeString(desc);
    dest.writeString(imgPath);
    dest.writeParcelable(bitmap, flags);
    dest.writeByteArray(data);
  }
}
