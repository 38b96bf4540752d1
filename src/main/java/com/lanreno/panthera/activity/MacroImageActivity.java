package com.lanreno.panthera.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The macro image screen, item 5 of the home grid (MainActivity opens it by its class).
 */
public class MacroImageActivity extends AppCompatActivity {
}
