/*
 * Shows the picture path from the "path" extra as plain text filling the screen; a missing extra
 * leaves the text empty.
 */
package com.lanreno.template;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The report templates screen, opened with the extra "path" of the picture the report is for.
 */
public class TemplateActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView path = new TextView(this);
        path.setText(getIntent().getStringExtra("path"));
        setContentView(path);
    }
}
