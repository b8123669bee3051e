/* Stand-in for AChartEngine's BarChart: only its Type, which the app names. */
package org.achartengine.chart;

public class BarChart {

    public enum Type {
        DEFAULT, STACKED
    }
}
