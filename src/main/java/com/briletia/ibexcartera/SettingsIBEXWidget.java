package com.briletia.ibexcartera;

import android.app.Activity;
import android.os.Bundle;

/**
 *
 * Cofiguration activity of th widget
 */
public class SettingsIBEXWidget extends Activity {

    /**
     * Sets up the layout
     * @param savedInstanceState instance state
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Only shows the settingsibexwidget layout; this method reads and saves nothing.
        setContentView(R.layout.settingsibexwidget);
    }



}
