/*
 * Screen that shows a finished calibration received as a CaliBeen extra, suggests a name for it,
 * and saves it to the calibration database when OK is pressed. A successful insert also records
 * the calibration name in CalibrationKV and its objective in ObjectiveKV, then closes the screen.
 * The DAO opened in initViews is closed in onDestroy.
 */
package com.lanreno.calibration;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanreno.calibration.db.CalibrationDao;
import com.lanreno.calibration.model.CaliBeen;
import com.lanreno.calibration.storage.CalibrationKV;
import com.lanreno.calibration.storage.ObjectiveKV;
import com.lanreno.calibration.util.ActivityNavigator;

public class SaveCalibrationActivity extends CalibrationBaseActivity {

    private static final String KEY_CALIBRATION = "ccom.lanreno.digilab.activity.SaveCalibrationActivity";
    private EditText mCalibrationNameEdt = null;
    private CalibrationDao mCalibrationDb = null;

    public static void start(Context context, CaliBeen caliBeen) {
        ActivityNavigator.startWithParcelable(context, SaveCalibrationActivity.class, KEY_CALIBRATION, caliBeen);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_save_calibration;
    }

    @Override
    protected void initViews(View root) {

        setToolbarTitle(R.string.save_calibration);
        final Intent intent = getIntent();

        if (intent != null) {
            final CaliBeen caliBeen = intent.getParcelableExtra(KEY_CALIBRATION);
            // The views, the button and the DAO are set up only when the extra is present.
            if (caliBeen != null) {

                final EditText objectEdt = (EditText) findViewById(R.id.calibration_objective_x);
                objectEdt.setText(caliBeen.getObject());

                final EditText axisXEdt = (EditText) findViewById(R.id.calibration_axis_x);
                axisXEdt.setText(caliBeen.getPixX());

                final EditText asixYEdt = (EditText) findViewById(R.id.calibration_axis_y);
                asixYEdt.setText(caliBeen.getPixY());

                mCalibrationNameEdt = (EditText) findViewById(R.id.calibration_name);
                // Prefilled with a name from ActivityNavigator.generateName using the prefix
                // "Sign"; the user may overwrite it.
                mCalibrationNameEdt.setText(ActivityNavigator.generateName("Sign"));

                final Button btn = (Button) findViewById(R.id.ok);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        saveCalibration(caliBeen);
                    }
                });

                mCalibrationDb = new CalibrationDao(this);

            }
        }

    }

    private void saveCalibration(CaliBeen caliBeen) {

        String name = mCalibrationNameEdt.getText().toString();
        // An empty name leaves the screen open without saving.
        if (TextUtils.isEmpty(name)) {
            return;
        }
        caliBeen.setName(name);
        caliBeen.setSelected(true);

        // Pixel sizes formatted with a comma as decimal separator, such as "0,50000", become
        // "0.50000" before they are stored.
        if (caliBeen.getPixX().indexOf(',') != -1) {
            caliBeen.setPixX(caliBeen.getPixX().replace(',', '.'));
        }
        if (caliBeen.getPixY().indexOf(',') != -1) {
            caliBeen.setPixY(caliBeen.getPixY().replace(',', '.'));
        }

        final long result = mCalibrationDb.insert(caliBeen);
        // Only a positive result counts as saved; otherwise nothing else is written and the screen
        // stays open.
        if (result > 0) {
            CalibrationKV.setCalibrationName(caliBeen.getName());
            ObjectiveKV.setObjective(caliBeen.getObject());
            finish();
        }
    }


    @Override

    protected void onDestroy() {
        super.onDestroy();
        mCalibrationDb.close();
    }
}
