/*
 * Launcher screen with two buttons: onCreate inflates the layout, then initView looks up both
 * buttons and wires each click to start another screen, History_Activity or CustomGallery, through
 * a plain explicit Intent with no extras.
 */
package com.scanlibrary;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

/**
 * The launcher: opens the history list or the gallery of testFolder.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Assigned only in initView; both stay null until onCreate has run it.
     */
    private Button buttonHistory, buttonGallery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must follow setContentView, because findViewById finds nothing before the layout is
        // inflated and the setOnClickListener calls would then throw on null.
        initView();
    }

    private void initView() {
        buttonHistory = (Button) findViewById(R.id.buttonHistory);
        buttonGallery = (Button) findViewById(R.id.buttonGallery);

        buttonHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Intent names the target class directly, so no intent resolution or chooser
                // is involved; the application context only supplies the package for the
                // component.
                startActivity(new Intent(getApplicationContext(), History_Activity.class));
            }
        });

        buttonGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), CustomGallery.class));
            }
        });
    }
}
