/*
 * Stand-in for AChartEngine's ChartFactory (no registry serves AChartEngine). A chart renderer is
 * not rebuilt: each chart is a GraphicalView that keeps the series it was given and shows them
 * as text lines.
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.util.ArrayList;
import java.util.List;

public class ChartFactory {

    /**
     * Unlike AChartEngine, which throws IllegalArgumentException when item and series renderer
     * counts differ, nothing is checked here.
     */
    public static GraphicalView getPieChartView(Context context, CategorySeries series,
            DefaultRenderer renderer) {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < series.getItemCount(); i++) {
            lines.add(series.getCategory(i) + ": " + GraphicalView.format(series.getValue(i)));
        }
        return new GraphicalView(context, renderer, lines);
    }

    /**
     * The type is ignored and series counts go unchecked.
     */
    public static GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, BarChart.Type type) {
        List<String> lines = new ArrayList<>();
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                String label = renderer.getXTextLabel(series.getX(i));
                lines.add(series.getTitle() + " " + (label == null ? GraphicalView.format(series.getX(i)) : label)
                        + ": " + GraphicalView.format(series.getY(i)));
            }
        }
        return new GraphicalView(context, renderer, lines);
    }
}
