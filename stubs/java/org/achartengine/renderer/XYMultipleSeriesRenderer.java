/*
 * Stand-in for AChartEngine's XYMultipleSeriesRenderer: keeps the text labels of the X axis, which
 * the stand-in chart view shows; the axis settings are accepted and have no effect on it.
 */
package org.achartengine.renderer;

import android.graphics.Paint;

import java.util.LinkedHashMap;
import java.util.Map;

public class XYMultipleSeriesRenderer extends DefaultRenderer {

    private final Map<Double, String> xTextLabels = new LinkedHashMap<>();

    public void addXTextLabel(double x, String text) {
        xTextLabels.put(x, text);
    }

    /** The label added at x, or null. */
    public String getXTextLabel(double x) {
        return xTextLabels.get(x);
    }

    public void setAxisTitleTextSize(float size) {
    }

    public void setXTitle(String title) {
    }

    public void setYTitle(String title) {
    }

    public void setXAxisMin(double min) {
    }

    public void setXAxisMax(double max) {
    }

    public void setYAxisMin(double min) {
    }

    public void setYAxisMax(double max) {
    }

    public void setXLabels(int labels) {
    }

    public void setYLabels(int labels) {
    }

    public void setXLabelsAlign(Paint.Align align) {
    }

    public void setYLabelsAlign(Paint.Align align) {
    }

    public void setPanEnabled(boolean enabledX, boolean enabledY) {
    }

    public void setBarSpacing(double spacing) {
    }

    public void setMarginsColor(int color) {
    }

    public void setXLabelsColor(int color) {
    }

    public void setYLabelsColor(int scale, int color) {
    }
}
