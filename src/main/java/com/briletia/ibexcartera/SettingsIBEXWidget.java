package com.briletia.ibexcartera;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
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
        // Only shows the settingsibexwidget layout; it saves nothing. The result hands the widget's
        // id back, which the home screen needs to place the widget.
        setContentView(R.layout.settingsibexwidget);
        int appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
    }



}
