/*
 * Carries a camera device's id, name, address, port and type, and moves it between components as a
 * Parcelable. writeToParcel and the private Parcel constructor used by CREATOR must handle the
 * five fields in the same order and with the same types; adding a field means changing both, or
 * later fields will read the wrong values.
 */
package com.lanreno.component.sdk.device;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 相机设备信息：类型 1 Wi-Fi，2 USB，3 Touptek
 */
public class CamDevice implements Parcelable {

    private int id;
    private String name;
    private String ip;
    private int port;
    private int type;

    public CamDevice() {
    }

    /**
     * Reads in writeToParcel's exact order: id, name, ip, port, type.
     */
    private CamDevice(Parcel src) {
        id = src.readInt();
        name = src.readString();
        ip = src.readString();
        port = src.readInt();
        type = src.readInt();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(ip);
        dest.writeInt(port);
        dest.writeInt(type);
    }

    /**
     * Android finds this through the public static field named CREATOR when unmarshalling, so the
     * name cannot change.
     */
    public static final Creator<CamDevice> CREATOR = new Creator<CamDevice>() {
        public CamDevice createFromParcel(Parcel source) {
            return new CamDevice(source);
        }

        public CamDevice[] newArray(int size) {
            return new CamDevice[size];
        }
    };
}
