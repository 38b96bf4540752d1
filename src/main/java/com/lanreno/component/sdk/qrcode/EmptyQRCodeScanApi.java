/*
 * A do-nothing QRCodeScanApi: createQRCode returns a null Bitmap for any text and size, and
 * startQRCodeScanner ignores the activity and scan code.
 */
package com.lanreno.component.sdk.qrcode;

import android.app.Activity;
import android.graphics.Bitmap;

public class EmptyQRCodeScanApi implements QRCodeScanApi {
    @Override
    public Bitmap createQRCode(String enteredText, int size) {
        return null;
    }

    @Override
    public void startQRCodeScanner(Activity activity, int scanCode) {

    }
}
