// Stand-in for MPAndroidChart (not served by the registries): only the members this app calls.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

/** An axis: its range, labels and look. */
public class AxisBase {
    public float axisMaximum = Float.NaN, axisMinimum = Float.NaN, granularity = 0;
    public int textColor = 0xFF000000;
    public boolean drawGridLines = true, drawZeroLine = false;
    public float[] gridDash;
    public ValueFormatter valueFormatter;

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    /**
     * The phase is dropped, and the chart here draws no grid or axis at all, unlike the library.
     */
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDash = new float[]{lineLength, spaceLength};
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setDrawZeroLine(boolean enabled) {
        drawZeroLine = enabled;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
