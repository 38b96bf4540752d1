/*
 * An AppCompatActivity that adds no behaviour of its own; its only member is a public static
 * dialog slot that starts null and is shared across screens.
 */
package com.lanreno.experiment;

import androidx.appcompat.app.AppCompatActivity;

import com.lanreno.experiment.dialog.CallDialog;

/**
 * The experiment screen. The live and home screens keep the teacher-call dialog in its static
 * field, so that one dialog is shown at a time.
 */
public class ExperimentActivity extends AppCompatActivity {

    public static CallDialog dialog = null;
}
