/*
 * Spinner that draws its selected item as centred white text, or as a fixed title when one is set,
 * and reports choices through Callback. It acts as its own item listener. onItemSelected restyles
 * the shown view and skips the first selection event, which the adapter fires without a user pick.
 * In title mode, the setSelection overrides also re-fire the listener when the same position is
 * chosen again, which the base AdapterView does not do.
 */
package com.lanreno.panthera.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;

/**
 * A spinner with no background, centred white text and an optional fixed title. It is its own item
 * listener and reports user picks through Callback.
 */
public class Spinner extends AppCompatSpinner implements AdapterView.OnItemSelectedListener{

    private String title = null;
    private Context context = null;
    /**
     * Cleared after the first styled selection event, so that event never reaches the callback.
     */
    private boolean isInitial = true;
    /**
     * Set only by useTitleMode. It enables re-firing the listener when the selection is unchanged.
     */
    private boolean isSupportRepeatedEvent = false;
    private Callback callback = null;

    public Spinner(Context context, int mode) {
        super(context, mode);
        initSpinner(context);
    }

    public Spinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSpinner(context);
    }

    @Override
    public void setSelection(int position){
        // The position is compared before calling super, because afterwards the selection always
        // equals the new position.
        boolean sameSelected = (position == getSelectedItemPosition());
        super.setSelection(position);
        if (sameSelected && isSupportRepeatedEvent) {
            // Notifies whatever listener is currently set, which is this spinner unless it was
            // replaced.
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }

    @Override
    public void setSelection(int position, boolean animate){
        boolean sameSelected = (position == getSelectedItemPosition());
        super.setSelection(position, animate);
        if (sameSelected && isSupportRepeatedEvent){
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }

    /**
     * setBackground needs API level 16, hence the target annotation.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initSpinner(Context context){
        this.context = context;
        this.setBackground(null);
        this.setGravity(Gravity.CENTER);
        this.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Context context = null;
        // view is the shown item. The cast assumes the item layout's root is a TextView, which
        // holds for the platform layouts used by setItems.
        TextView textView = (TextView) view;

        if (textView != null){
            context = this.context;

            if(context != null){
                textView.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                textView.setGravity(Gravity.CENTER);
                // A non-empty title replaces the item's own text, so the spinner always shows the
                // title while the list still offers every item.
                if(!TextUtils.isEmpty(title)){
                    textView.setText(title);
                }
                // Reaching the callback requires a non-null view and context, so isInitial is
                // cleared only on the first event that has both.
                if(!isInitial){
                    if(callback != null) {
                        callback.onItemSelected(position);
                    }
                }

                if(isInitial){
                    isInitial = false;
                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        //Leave blank
    }

    /**
     * Intended for use with a title. Without re-firing, picking the item that is already selected
     * would not reach the callback, because the shown text never changes.
     */
    public void useTitleMode(){
        isSupportRepeatedEvent = true;
    }

    /**
     * Replaces the adapter with the platform's simple item and drop-down layouts for the given
     * strings.
     */
    public void setItems(Context context, String[] items){
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, items);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(arrayAdapter);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback{
        void onItemSelected(int position);
    }
}
