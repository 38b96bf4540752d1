/*
 * Opens CameraDevicesActivity with the intent that CameraDeviceApi.toCameraDevices starts from a
 * host activity, after setUp has stored two cameras through the same API. Helpers lay out the
 * RecyclerView by hand, fill in and save the latest add or edit dialog, and read field errors. The
 * tests use them to check listing and choosing, validation on add, an overflowing port, editing
 * and deleting, all through the API's stored devices.
 */
package com.lanreno.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanreno.component.ComponentManager;
import com.lanreno.component.sdk.device.CamDevice;
import com.lanreno.component.sdk.device.CameraDeviceApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The camera list, opened through the camera device API as the live screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class CameraDevicesActivityTest {

    private CameraDeviceApi api;
    private Activity host;

    @Before
    public void setUp() {
        api = ComponentManager.getInstance().getCameraDeviceApi();
        // Inserted in this order, they show as row 0 (Smart Camera, type 3) and row 1 (Wi-Fi
        // Camera, type 1).
        api.newCameraDevice("Smart Camera", "0.0.0.0", 0, 3);
        api.newCameraDevice("Wi-Fi Camera", "127.0.0.1", 8080, 1);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Activity open() {
        // Request code 111. The started intent is taken from the host's shadow and used to build
        // the activity directly.
        api.toCameraDevices(host, 111);
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(CameraDevicesActivity.class, intent).setup().get();
    }

    private static RecyclerView list(Activity activity) {
        // Idling the main looper lets posted adapter updates run. A manual measure and layout at
        // 480×800 then creates the row views that getChildAt reads.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView recycler = activity.findViewById(R.id.list);
        recycler.measure(0, 0);
        recycler.layout(0, 0, 480, 800);
        return recycler;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Clicks the swipe menu button (0 edit, 1 delete) of a row. */
    private static void swipeMenu(Activity activity, int row, int button) {
        // Each row's swipe_right group holds the menu buttons in the order edit, delete.
        ViewGroup menu = list(activity).getChildAt(row).findViewById(R.id.swipe_right);
        menu.getChildAt(button).performClick();
    }

    private static Dialog fill(String name, String ip) {
        // The latest dialog is used each time, so repeated calls after an error refill the same
        // open dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.nameEdt)).setText(name);
        ((EditText) dialog.findViewById(R.id.ipEdt)).setText(ip);
        // The save click runs validation; the dialog is returned so its field errors can be read.
        dialog.findViewById(R.id.save).performClick();
        return dialog;
    }

    private static CharSequence error(Dialog dialog, int id) {
        return ((EditText) dialog.findViewById(id)).getError();
    }

    @Test
    public void listsAndChoosesACamera() {
        Activity activity = open();
        RecyclerView recycler = list(activity);
        assertEquals(2, recycler.getAdapter().getItemCount());
        View row = recycler.getChildAt(1);
        assertEquals("Wi-Fi Camera", text(row, R.id.device_name));
        assertEquals("http://127.0.0.1:8080", text(row, R.id.device_desc));

        // Clicking a row finishes with RESULT_OK, returns the device as the "camera" extra, and
        // makes it the API's current device.
        row.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        CamDevice chosen = shadowOf(activity).getResultIntent().getParcelableExtra("camera");
        assertEquals("127.0.0.1", chosen.getIp());
        assertEquals(1, chosen.getType());
        assertEquals("Wi-Fi Camera", api.getCameraDevice().getName());
    }

    @Test
    public void addsACameraWithACheckedIpAndAUniqueName() {
        Activity activity = open();
        shadowOf(activity).clickMenuItem(R.id.menu_add);
        Dialog dialog = fill("Bench", "");
        assertEquals(activity.getString(R.string.required_field), error(dialog, R.id.ipEdt));
        fill("Bench", "127.0.0.256");
        assertEquals(activity.getString(R.string.input_valid_ip), error(dialog, R.id.ipEdt));
        fill("Wi-Fi Camera", "127.0.0.1");
        assertEquals(activity.getString(R.string.repeated_field), error(dialog, R.id.nameEdt));
        assertEquals(2, api.queryCameraDevices().size());

        // Surrounding spaces are trimmed from the IP. The added camera gets port 8080 and type 1
        // and shows as the third row.
        fill("Bench", " 127.0.0.1 ");
        assertTrue(!dialog.isShowing());
        CamDevice added = api.queryCameraDevice("Bench");
        assertEquals("127.0.0.1", added.getIp());
        assertEquals(8080, added.getPort());
        assertEquals(1, added.getType());
        assertEquals("Bench", text(list(activity).getChildAt(2), R.id.device_name));
    }

    @Test
    public void portTooLargeForANumberIsRefused() {
        Activity activity = open();
        shadowOf(activity).clickMenuItem(R.id.menu_add);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.portEdt)).setText("80800000000");
        fill("Bench", "127.0.0.1");
        assertEquals(activity.getString(R.string.required_field), error(dialog, R.id.portEdt));
        assertNull(api.queryCameraDevice("Bench"));
    }

    @Test
    public void editsACameraKeepingItsIdAndType() {
        int id = api.queryCameraDevice("Wi-Fi Camera").getId();
        Activity activity = open();
        // Editing row 1 opens the dialog pre-filled with that camera's port, 8080.
        swipeMenu(activity, 1, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("8080", ((EditText) dialog.findViewById(R.id.portEdt)).getText().toString());
        fill("Lab camera", "127.0.0.2");

        CamDevice edited = api.queryCameraDevice("Lab camera");
        // The edit keeps the id and type, renames the row so the old name no longer exists, and
        // refreshes the row's description.
        assertEquals(id, edited.getId());
        assertEquals(1, edited.getType());
        assertNull(api.queryCameraDevice("Wi-Fi Camera"));
        assertEquals("http://127.0.0.2:8080", text(list(activity).getChildAt(1), R.id.device_desc));
    }

    @Test
    public void deletesTheCurrentCamera() {
        // Making Wi-Fi Camera current first shows what deleting the current device does.
        api.setCameraDevice(api.queryCameraDevice("Wi-Fi Camera"));
        Activity activity = open();
        swipeMenu(activity, 1, 1);

        assertNull(api.queryCameraDevice("Wi-Fi Camera"));
        assertEquals(1, list(activity).getAdapter().getItemCount());
        // One row is left, and the API's current device is then the one named "Demo".
        assertEquals("Demo", api.getCameraDevice().getName());
    }
}
