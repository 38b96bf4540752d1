/*
 * Opens SettingsPopup from a test activity, taps each entry, and checks the screen, dialog or
 * FileTransferApi call it triggers. tap builds a new popup for every entry and requires the popup
 * to close after the click. The file-transfer component in ComponentManager is replaced with one
 * that records its calls.
 */
package com.lanreno.panthera.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.lanreno.component.ComponentManager;
import com.lanreno.component.sdk.file.FileTransferApi;
import com.lanreno.panthera.R;
import com.lanreno.panthera.activity.MoreSettingsActivity;
import com.lanreno.panthera.activity.WifiSettingDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The settings popup's entries. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPopupTest {
    /**
     * Names of the FileTransferApi calls, in the order the popup made them.
     */
    private final List<String> transfers = new ArrayList<>();

    /** Opens the popup below an anchor, as the live screen's settings button does, and taps an entry. */
    private void tap(Activity activity, int entry) {
        // A fresh anchor is attached to the content view each time, so every popup opens below a
        // view that is in the activity's window.
        View anchor = new View(activity);
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(anchor);
        new SettingsPopup(activity).showAt(anchor);
        // The shadow application keeps the last popup shown, which is the one just opened.
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View item = popup.getContentView().findViewById(entry);
        assertEquals(View.VISIBLE, item.getVisibility());
        item.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Every entry must close the popup once its click has run.
        assertTrue(!popup.isShowing());
    }

    @Test
    public void entriesOpenTheirScreensAndTheFileTransfer() {
        // The Wi-Fi switch preference is turned on before any popup is built; the wifiset entry is
        // later required to be visible.
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .edit().putBoolean("key_wifi_switch", true).commit();
        // Records toFileList and toUploadFiles by name; the other methods give empty answers.
        ComponentManager.getInstance().setFileTransferApi(new FileTransferApi() {
            public void toFileList() { transfers.add("files"); }
            public String getDocumentStorageDirectory() { return null; }
            public boolean hasUnread() { return false; }
            public void toUploadFiles() { transfers.add("upload"); }
            public void config(String protectPasswd, String ssid) { }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);

        tap(activity, R.id.more);
        assertEquals(MoreSettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        tap(activity, R.id.upload_files);
        tap(activity, R.id.open_files);
        // Upload comes before files because that is the order of the taps.
        assertEquals(List.of("upload", "files"), transfers);
        tap(activity, R.id.wifiset);
        // The wifiset entry shows a WifiSettingDialog instead of starting a screen.
        assertTrue(ShadowDialog.getLatestDialog() instanceof WifiSettingDialog);
    }

    @Test
    public void switchUserLogsOutAndGoesBackToTheStart() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        tap(activity, R.id.switch_user);
        // the logout runs in the background and then opens the start screen
        android.content.Intent started = null;
        // Polls up to 500 × 10 ms and idles the looper each time, so the start that the background
        // logout posts can run.
        for (int i = 0; i < 500 && started == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(com.lanreno.panthera.activity.WelcomeActivity.class.getName(), started.getComponent().getClassName());
        // The popup's activity finishes after starting the start screen.
        assertTrue(activity.isFinishing());
    }
}
