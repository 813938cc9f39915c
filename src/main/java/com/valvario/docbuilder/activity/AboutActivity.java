/*
 * Shows the about screen. The back control finishes the activity, returning to whichever screen
 * started it, and the version line fills the string resource's placeholder with
 * BuildConfig.VERSION_NAME.
 */
package com.valvario.docbuilder.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valvario.docbuilder.BuildConfig;
import com.valvario.docbuilder.R;

/**
 * Shows the app's name and version; opened from the saved-files screen.
 */
public class AboutActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        findViewById(R.id.title_back).setOnClickListener(v -> finish());
        TextView version = findViewById(R.id.about_version);
        version.setText(getString(R.string.version, BuildConfig.VERSION_NAME));
    }
}
