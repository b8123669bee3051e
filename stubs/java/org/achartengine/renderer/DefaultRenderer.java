/*
 * Stand-in for AChartEngine's DefaultRenderer: keeps the settings the stand-in chart view uses
 * (the series renderers, background, label colour and size, title); the others are accepted and have
 * no effect on the plain text rendering.
 */
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer {

    private final List<SimpleSeriesRenderer> renderers = new ArrayList<>();
    private boolean applyBackgroundColor;
    private int backgroundColor = Color.BLACK;
    private int labelsColor = Color.LTGRAY;
    private float labelsTextSize = 10;
    private String chartTitle = "";

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    public void setApplyBackgroundColor(boolean apply) {
        this.applyBackgroundColor = apply;
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    /** The background the chart is drawn on, when one is applied. */
    public Integer getAppliedBackgroundColor() {
        return applyBackgroundColor ? backgroundColor : null;
    }

    public void setLabelsColor(int color) {
        this.labelsColor = color;
    }

    public int getLabelsColor() {
        return labelsColor;
    }

    public void setLabelsTextSize(float size) {
        this.labelsTextSize = size;
    }

    public float getLabelsTextSize() {
        return labelsTextSize;
    }

    public void setChartTitle(String title) {
        this.chartTitle = title;
    }

    public String getChartTitle() {
        return chartTitle;
    }

    public void setShowLegend(boolean show) {
    }

    public void setScale(float scale) {
    }

    public void setChartTitleTextSize(float size) {
    }

    public void setAxesColor(int color) {
    }

    public void setLegendTextSize(float size) {
    }

    public void setZoomRate(float rate) {
    }

    public void setMargins(int[] margins) {
    }
}
