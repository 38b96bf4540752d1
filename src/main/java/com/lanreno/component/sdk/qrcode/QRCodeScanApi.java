/*
 * Contract to render text as a sized QR Bitmap and to start a scan from an Activity.
 */
package com.lanreno.component.sdk.qrcode;

import android.app.Activity;
import android.graphics.Bitmap;

public interface QRCodeScanApi {
    Bitmap createQRCode(String text, int size);

    void startQRCodeScanner(Activity activity, int scanCode);
}
