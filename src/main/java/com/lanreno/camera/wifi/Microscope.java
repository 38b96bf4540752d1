/*
 * Carries microscope state taken from the stream headers: a sequence number, plus objective lens
 * and light intensity that can be passed between Android components as a Parcel. Only lens and
 * intensity are parcelled and compared; seqNo travels in neither.
 */
package com.lanreno.camera.wifi;

import android.os.Parcel;
import android.os.Parcelable;

public class Microscope implements Parcelable {

    public static final String EXTRA = "com.lanreno.sdk.protocol.Microscope";

    public int seqNo = 0;
    public int objectiveLens = 0;
    public int lightIntensity = 0;

    private int streamFormat = 2;
    private static final int FORMAT_MJPG = 1;
    private static final int FORMAT_H264 = 2;

    public Microscope() {
    }

    public Microscope(int objectiveLens, int lightIntensity) {
        this.objectiveLens = objectiveLens;
        this.lightIntensity = lightIntensity;
    }

    /**
     * Must read in the same order writeToParcel writes: lens first, then intensity.
     */
    private Microscope(Parcel src) {
        objectiveLens = src.readInt();
        lightIntensity = src.readInt();
    }

    /**
     * Ignores seqNo, so two headers with different sequence numbers but the same lens and light
     * count as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Microscope) {
            Microscope o = (Microscope) obj;
            return (this.objectiveLens == o.objectiveLens && this.lightIntensity == o.lightIntensity);
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(objectiveLens);
        dest.writeInt(lightIntensity);
    }

    public static final Creator<Microscope> CREATOR = new Creator<Microscope>() {
        public Microscope createFromParcel(Parcel source) {
            return new Microscope(source);
        }

        public Microscope[] newArray(int size) {
            return new Microscope[size];
        }
    };
}
