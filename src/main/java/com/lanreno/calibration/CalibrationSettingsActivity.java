/*
 * Collects the settings for a new calibration (objective magnification, round diameter and
 * scale-bar unit) and returns them to the caller as a CaliBeen in the result intent. The diameter
 * can be typed or picked from a preset list, and picking a preset copies it into the text field.
 * Objectives come from ObjectiveKV: they are seeded from resources when storage is empty and
 * reloaded on every resume, so entries added in ObjectiveXCustomizeActivity appear. OK stores the
 * result under KEY_RESULT with RESULT_OK, while cancel finishes without setting a result.
 */
package com.lanreno.calibration;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.lanreno.calibration.storage.ObjectiveKV;
import com.lanreno.calibration.model.CaliBeen;
import com.lanreno.calibration.util.ActivityNavigator;

import java.util.Arrays;
import java.util.LinkedList;

import org.angmarch.views.NiceSpinner;

/**
 * 标定设置界面
 */
public class CalibrationSettingsActivity extends CalibrationBaseActivity {

    /**
     * Extra key under which the CaliBeen is put in the result intent; the caller reads it back
     * with this same constant.
     */
    public static final String KEY_RESULT = "com.lanreno.digilab.activity.CalibrationSettingsActivity";
    private NiceSpinner objectiveXSpinner = null;
    private NiceSpinner scaleBarUnitSpinner = null;
    private NiceSpinner roundDiameterSpinner = null;
    private EditText roundDiameterEdt = null;
    private String[] units = null;
    private String[] diameters = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_calibration_settings;
    }

    @Override
    protected void initViews(View parentView) {
        setToolbarTitle(R.string.calibration_settings);

        objectiveXSpinner = (NiceSpinner) findViewById(R.id.spinner_objective_multiple);
        roundDiameterEdt = (EditText) findViewById(R.id.input);

        roundDiameterSpinner = (NiceSpinner) findViewById(R.id.spinner_round_diameter);
        diameters = getResources().getStringArray(R.array.round_diameter_list);
        roundDiameterSpinner.attachDataSource(new LinkedList<String>(Arrays.asList(diameters)));
        roundDiameterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                TextView tv = (TextView)view;
                // When the selected view is null, the text field is left unchanged.
                if (tv == null) {
                    return;
                }

                // Index i maps straight into diameters because the spinner was filled from that
                // same array.
                roundDiameterEdt.setText(diameters[i]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        scaleBarUnitSpinner = (NiceSpinner) findViewById(R.id.spinner_round_diameter_unit);
        units = getResources().getStringArray(R.array.scale_bar_units);
        scaleBarUnitSpinner.attachDataSource(new LinkedList<String>(Arrays.asList(units)));
        findViewById(R.id.customize_x).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityNavigator.startActivity(CalibrationSettingsActivity.this, ObjectiveXCustomizeActivity.class);
            }
        });
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveSettings();
            }
        });

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Seeds the objective list from resources when storage holds none, for example on first
        // use.
        if (ObjectiveKV.getObjectiveList().isEmpty()) {
            ObjectiveKV.setObjectiveArray(getResources().getStringArray(R.array.objective_xs));
        }
        objectiveXSpinner.attachDataSource(new LinkedList<String>(ObjectiveKV.getObjectiveList()));
        // The spinner selection follows whichever objective is stored as current.
        int index = ObjectiveKV.indexOfCurrentObjective();
        objectiveXSpinner.setSelectedIndex(index);
    }

    private void saveSettings() {

        String diameter = roundDiameterEdt.getText().toString();
        // An empty diameter field stops the save with no message, and the activity stays open.
        if (TextUtils.isEmpty(diameter)) {
            return;
        }

        CaliBeen caliBeen = new CaliBeen();
        int index = scaleBarUnitSpinner.getSelectedIndex();
        // The unit is read by spinner index from the same array the spinner was filled with.
        caliBeen.setUnit(units[index]);
        index = objectiveXSpinner.getSelectedIndex();
        // The index refers to the list as read from ObjectiveKV now, which is the data attached to
        // the spinner in onResume.
        caliBeen.setObject(ObjectiveKV.getObjectiveList().get(index));

        if (TextUtils.isEmpty(diameter)) {
            index = roundDiameterSpinner.getSelectedIndex();
            diameter = diameters[index];
        }
        caliBeen.setDiameter(diameter);

        Intent intent = new Intent();
        intent.putExtra(KEY_RESULT, caliBeen);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
