package com.lanreno.panthera.activity;

/**
 * The start screen that FeatureFlags.openStartupActivity opens when R.bool.to_welcome_activity is
 * false: the welcome screen's login form (it is always opened from inside the app).
 */
public class LoginActivity extends WelcomeActivity {
}
