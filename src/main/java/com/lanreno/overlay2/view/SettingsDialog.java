/*
 * Shows a dialog, 60% of the display wide, where text size and line width are picked through
 * spinners filled from two string-array resources, next to a color swatch. Callers set the current
 * values with the setters and then call show(), which selects the matching spinner entries and
 * paints the swatch. Each spinner selection stores the new value and reports text size, line width
 * and color together to the OnChangedListener. The context passed in must be an Activity, because
 * the constructor casts it.
 */
package com.lanreno.overlay2.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.lanreno.overlay2.R;

public class SettingsDialog extends Dialog {
    private String textSize = null;
    private String lineWidth = null;
    /**
     * Defaults to red. It is applied to the swatch only in initViews and show(), and is passed
     * unchanged to the listener.
     */
    private int colorId = Color.RED;

    private Spinner textSizeSpinner = null;
    private Spinner lineWidthSpinner = null;
    private Button colorBtn = null;
    private Activity activity = null;


    private String textSizeArray [] = null;
    private String lineWidthArray [] = null;
    private int m_colorArray[]=
            {Color.RED, 0xFFB22222,Color.MAGENTA, 0xFFFFC0CB, Color.BLUE,0xFF191970,0xFFB0E0E6, Color.CYAN,
                    0xFF385E0F, Color.GREEN, 0xFFBDFCC9, Color.YELLOW, 0xFFFCE6C9, Color.WHITE, 0xFF4E4E4E, 0xFFC0C0C0 };

    private OnChangedListener onChangedListener;

    public interface OnChangedListener {
        void onChanged(String textSize, String LineWidth, int colorId);
    }

    public void setOnChangedListener(OnChangedListener onChangedListener) {
        this.onChangedListener = onChangedListener;
    }

    /**
     * The cast throws ClassCastException for any context that is not an Activity. Views are built
     * here, so the setters only need to store values until show().
     */
    public SettingsDialog(Context context) {
        super(context, R.style.DialogStyle);
        activity = (Activity) context;
        initViews();
    }

    @Override
    public void show() {
        super.show();

        // Setters only store values and take effect here, so a setter called while the dialog is
        // open changes nothing visible until the next show().
        textSizeSpinner.setSelection(findIndex(textSizeArray, textSize));
        lineWidthSpinner.setSelection(findIndex(lineWidthArray, lineWidth));
        colorBtn.setBackgroundColor(colorId);
    }

    public void setTextSize(String textSize) {
        this.textSize = textSize;
    }

    public void setLineWidth(String lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setColorId(int colorId) {
        this.colorId = colorId;
    }

    private void initViews() {
        setContentView(R.layout.dialog_settings);

        //set dialog width
        Display defaultDisplay = this.getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
        // Width is 60% of the display width in pixels; for example, 1920 gives 1152. Height is
        // left as the window attributes already had it.
        attributes.width = (int) (defaultDisplay.getWidth() * 0.6);
        this.getWindow().setAttributes(attributes);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(),
                R.array.textsizes, android.R.layout.simple_spinner_item);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        textSizeSpinner = (Spinner) findViewById(R.id.text_size_spinner);
        textSizeSpinner.setAdapter(adapter);

        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(getContext(),
                R.array.linewidths, android.R.layout.simple_spinner_item);

        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        lineWidthSpinner = (Spinner) findViewById(R.id.line_width_spinner);
        lineWidthSpinner.setAdapter(adapter2);

        colorBtn = (Button) findViewById(R.id.edit_color_show);

        View closeBtn = findViewById(R.id.edit_title_close_id);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // This callback can also run when show() changes the selection, so the listener may fire
        // without any user action.
        textSizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onTextSizeSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        lineWidthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onLineWidthSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        colorBtn.setBackgroundColor(colorId);
        colorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Loaded from the same resources as the adapters, so a spinner position indexes the
        // matching string here; the two must stay in the same order.
        textSizeArray = activity.getResources().getStringArray(R.array.textsizes);
        lineWidthArray = activity.getResources().getStringArray(R.array.linewidths);

    }

    /**
     * Returns the index of the first entry equal to value. It returns 0 when the array is null,
     * the value is null or empty, or nothing matches; for example, a stored size that is absent
     * from the array selects the first entry.
     */
    private int findIndex(String array[], String value) {
        if(array != null && !TextUtils.isEmpty(value)) {
            for (int i = 0; i < array.length; i++) {
                if(TextUtils.equals(array[i], value)) {
                    return i;
                }
            }
        }

        return 0;
    }


    /**
     * Reports the values as they stand, so lineWidth is still null here if it was never set and
     * its spinner has not reported yet.
     */
    private void onTextSizeSelected(int position) {
        textSize = textSizeArray[position];
        if(this.onChangedListener != null)
            onChangedListener.onChanged(textSize, lineWidth, colorId);
    }

    private void onLineWidthSelected(int position) {
        lineWidth = lineWidthArray[position];
        if(this.onChangedListener != null)
            onChangedListener.onChanged(textSize, lineWidth, colorId);
    }
}
