/*
 * Stand-in for AndroidUSBCamera's RecordParams (com.serenegiant.usb.encoder): where and how a
 * recording is written. The path has no extension: the recorder adds ".mp4".
 */
package com.serenegiant.usb.encoder;

public class RecordParams {
    private String recordPath;
    private int recordDuration;
    private boolean voiceClose;

    public String getRecordPath() {
        return recordPath;
    }

    public void setRecordPath(String recordPath) {
        this.recordPath = recordPath;
    }

    /** Minutes per file; 0 records one file until stopped. */
    public void setRecordDuration(int recordDuration) {
        this.recordDuration = recordDuration;
    }

    public void setVoiceClose(boolean voiceClose) {
        this.voiceClose = voiceClose;
    }
}
