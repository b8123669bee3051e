/*
 * Stand-in for AChartEngine's GraphicalView: a View that keeps the chart's lines ("label: value",
 * one per item of each series) and draws them as text in the renderer's colours.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.renderer.DefaultRenderer;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class GraphicalView extends View {

    private final DefaultRenderer renderer;
    private final List<String> lines;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    GraphicalView(Context context, DefaultRenderer renderer, List<String> lines) {
        super(context);
        this.renderer = renderer;
        this.lines = lines;
        paint.setColor(renderer.getLabelsColor());
        paint.setTextSize(renderer.getLabelsTextSize());
    }

    /** The chart's items as text, in series order. */
    public List<String> getLines() {
        return Collections.unmodifiableList(lines);
    }

    static String format(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Integer background = renderer.getAppliedBackgroundColor();
        if (background != null) {
            canvas.drawColor(background);
        }
        float y = paint.getTextSize() * 1.5f;
        if (!renderer.getChartTitle().isEmpty()) {
            canvas.drawText(renderer.getChartTitle(), 10, y, paint);
            y += paint.getTextSize() * 1.5f;
        }
        for (String line : lines) {
            canvas.drawText(line, 10, y, paint);
            y += paint.getTextSize() * 1.5f;
        }
    }
}
