/*
 * Shows the le_about_us layout and gives its StartBack view a click listener that returns to
 * MainActivity.
 */
package com.ixlatra.alllanguagetranslator;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class AdsVersionActivity extends AppCompatActivity {

    private View backButton;

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            // CLEAR_TOP closes the activities above an existing MainActivity in the task, this one
            // included, instead of stacking another copy on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.le_about_us);
        backButton = findViewById(R.id.StartBack);
        backButton.setOnClickListener(backClickListener);
    }
}
