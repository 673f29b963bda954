package com.miveRex.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.pelleRex.R;

/**
 * Shows the app's name and a line about it.
 */
public class AboutActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
    }
}
