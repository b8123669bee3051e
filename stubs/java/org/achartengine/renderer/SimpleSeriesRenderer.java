/*
 * Stand-in for AChartEngine's SimpleSeriesRenderer: the settings of one series, accepted and of no
 * effect on the stand-in chart view's plain text rendering.
 */
package org.achartengine.renderer;

public class SimpleSeriesRenderer {

    public void setColor(int color) {
    }

    public void setDisplayChartValues(boolean display) {
    }
}
