/*
 * Presents 72 fixed labels, "Dev 1" to "Dev 72", in a ListView and reports the tapped row's index
 * to a registered callback. zL builds the content view and wires the list, and selection flows
 * from the list's item click to OnDeviceSelectedListener.
 */
package com.lanreno.scann;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class DeviceListActivity extends com.flyco.dialog.d.a.a_2 {
    public interface OnDeviceSelectedListener {
        /**
         * idx is the zero-based row position, which is also the index into data.
         */
        public void onDeviceSelected(int idx);
    }

    private OnDeviceSelectedListener mCallback;

    /**
     * Must be set before the list is tapped, since the click handler calls the callback without a
     * null check.
     */
    public void setCallback(OnDeviceSelectedListener callback) {
        this.mCallback = callback;
    }

    /**
     * Row labels shown in order; row i displays data[i].
     */
    private String[] data = {"Dev 1", "Dev 2", "Dev 3", "Dev 4", "Dev 5",
            "Dev 6", "Dev 7", "Dev 8", "Dev 9", "Dev 10",
            "Dev 11", "Dev 12", "Dev 13", "Dev 14", "Dev 15",
            "Dev 16", "Dev 17", "Dev 18", "Dev 19", "Dev 20",
            "Dev 21", "Dev 22", "Dev 23", "Dev 24", "Dev 25",
            "Dev 26", "Dev 27", "Dev 28", "Dev 29", "Dev 30",
            "Dev 31", "Dev 32", "Dev 33", "Dev 34", "Dev 35",
            "Dev 36", "Dev 37", "Dev 38", "Dev 39", "Dev 40",
            "Dev 41", "Dev 42", "Dev 43", "Dev 44", "Dev 45",
            "Dev 46", "Dev 47", "Dev 48", "Dev 49", "Dev 50",
            "Dev 51", "Dev 52", "Dev 53", "Dev 54", "Dev 55",
            "Dev 56", "Dev 57", "Dev 58", "Dev 59", "Dev 60",
            "Dev 61", "Dev 62", "Dev 63", "Dev 64", "Dev 65",
            "Dev 66", "Dev 67", "Dev 68", "Dev 69", "Dev 70",
            "Dev 71", "Dev 72",
    };

    Context context = null;

    /**
     * Keeps the context in its own field as well as passing it to the superclass.
     */
    public DeviceListActivity(Context ctx) {
        super(ctx);
        this.context = ctx;
    }


    @Override
    public View zL() {
        H(0.4f);
        // Inflated without a parent, so the layout's root layout params are not applied against a
        // container here.
        View inflate = View.inflate(mContext, R.layout.activity_device_list, null);
        inflate.setBackground(com.flyco.dialog.c.a_2.e(
                androidx.core.content.ContextCompat.getColor(mContext, android.R.color.white), I(5.0f))
        );

        // simple_list_item_1 shows each string in a single TextView row.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.mContext,
                android.R.layout.simple_list_item_1, data);

        ListView listView = (ListView) inflate.findViewById(R.id.deviceList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For example, tapping "Dev 10" passes position 9.
                mCallback.onDeviceSelected(position);
            }
        });
        return inflate;
    }

    @Override
    public void zM() {

    }
}
