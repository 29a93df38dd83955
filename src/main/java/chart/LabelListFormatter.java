package chart;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

import app.util.GpxHandler;

/**
 * The route chart's x labels: x is a point index, its label the point's duration.
 */
public class LabelListFormatter extends ValueFormatter {
    public final List<GpxHandler.GpxPoint> points;

    public LabelListFormatter(List<GpxHandler.GpxPoint> points) {
        this.points = points;
    }

    @Override
    public String getFormattedValue(float value) {
        int index = Math.round(value);
        return index >= 0 && index < points.size() ? points.get(index).duration : "";
    }
}
