/*
 * Marks in-app launches of an activity with a boolean extra and reads that mark back, so a screen
 * can tell an in-app launch from a launcher launch.
 */
package com.lanreno.panthera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A start screen that can be opened by the launcher or from inside the app; an opening from inside
 * the app carries an extra that tells them apart.
 */
public class FromActivity extends AppCompatActivity {

    private static final String EXTRA_FROM_APP = "com.lanreno.panthera.extra.FROM_APP";

    public static void startFromApp(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        intent.putExtra(EXTRA_FROM_APP, true);
        // Starting an activity from a non-activity context, such as a service or the application,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    protected boolean isLaunchedFromApp(Intent intent) {
        // A null intent or a missing extra both read as false, so a launcher start counts as not
        // from the app.
        return intent != null && intent.getBooleanExtra(EXTRA_FROM_APP, false);
    }
}
