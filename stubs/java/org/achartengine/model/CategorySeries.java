/* Stand-in for AChartEngine's CategorySeries (not served by any registry): labelled values. */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class CategorySeries {

    private final String title;
    private final List<String> categories = new ArrayList<>();
    private final List<Double> values = new ArrayList<>();

    public CategorySeries(String title) {
        this.title = title;
    }

    public void add(String category, double value) {
        categories.add(category);
        values.add(value);
    }

    public void add(double value) {
        add(Integer.toString(categories.size()), value);
    }

    /** As the real library: item i goes to x = i + 1, y = its value. */
    public XYSeries toXYSeries() {
        XYSeries series = new XYSeries(title);
        for (int i = 0; i < values.size(); i++) {
            series.add(i + 1, values.get(i));
        }
        return series;
    }

    public String getTitle() {
        return title;
    }

    public int getItemCount() {
        return values.size();
    }

    public String getCategory(int index) {
        return categories.get(index);
    }

    public double getValue(int index) {
        return values.get(index);
    }
}
