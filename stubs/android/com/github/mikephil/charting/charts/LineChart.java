// Stand-in for MPAndroidChart (not served by the registries): only the members this app calls.
// It draws each line plainly against its axis range and turns a tap into a selection.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Draws only the lines, the first line's label and a highlight bar, with no axes, grid, circles,
 * values, fill, dashes or zoom, unlike MPAndroidChart.
 */
public class LineChart extends View {
    public final XAxis xAxis = new XAxis();
    public final YAxis axisLeft = new YAxis(), axisRight = new YAxis();
    public LineData data;
    public Highlight highlight;
    public String noDataText = "No chart data available.";
    public String description;
    public boolean scaleYEnabled = true;
    public OnChartValueSelectedListener listener;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setScaleYEnabled(boolean enabled) {
        scaleYEnabled = enabled;
    }

    /**
     * Redraws at once with no animation, while the library animates over the duration.
     */
    public void animateX(int durationMillis) {
        invalidate();
    }

    /** Selects an x value; with callListener the selection listener hears of it. */
    public void highlightValue(Highlight h, boolean callListener) {
        highlight = h;
        invalidate();
        if (callListener && listener != null && data != null) {
            ILineDataSet set = data.getDataSetByIndex(h.getDataSetIndex());
            // Takes the highlight's x as an entry index, whereas the library treats it as the
            // entry's x value.
            listener.onValueSelected(set.getEntryForIndex((int) h.getX()), h);
        }
    }

    public int entryCount() {
        return data == null || data.dataSets.isEmpty() ? 0 : data.dataSets.get(0).getEntryCount();
    }

    /** A tap selects the entry of the first line nearest to it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = entryCount();
        if (count == 0)
            return false;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float step = count > 1 ? getWidth() / (float) (count - 1) : 0;
            int index = step == 0 ? 0 : Math.max(0, Math.min(count - 1, Math.round(event.getX() / step)));
            highlightValue(new Highlight(index, 0, -1), true);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setTextSize(24);
        int count = entryCount();
        if (count == 0) {
            paint.setColor(Color.GRAY);
            canvas.drawText(noDataText, 10, getHeight() / 2f, paint);
            return;
        }
        float step = count > 1 ? getWidth() / (float) (count - 1) : 0;
        for (ILineDataSet set : data.dataSets) {
            LineDataSet line = (LineDataSet) set;
            YAxis axis = line.axisDependency == YAxis.AxisDependency.LEFT ? axisLeft : axisRight;
            // An axis with no set range falls back to 0 to 1 here, while the library works the
            // range out from the data.
            float min = Float.isNaN(axis.axisMinimum) ? 0 : axis.axisMinimum;
            float max = Float.isNaN(axis.axisMaximum) ? min + 1 : axis.axisMaximum;
            Path path = new Path();
            for (int i = 0; i < line.getEntryCount(); i++) {
                Entry e = line.getEntryForIndex(i);
                float y = getHeight() * (1 - (e.getY() - min) / Math.max(max - min, 1e-6f));
                if (i == 0)
                    path.moveTo(i * step, y);
                else
                    path.lineTo(i * step, y);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(line.lineWidth * 2);
            paint.setColor(line.color);
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        canvas.drawText(data.dataSets.get(0).getLabel(), 10, 28, paint);
        if (highlight != null) {
            paint.setColor(Color.BLACK);
            canvas.drawLine(highlight.getX() * step, 0, highlight.getX() * step, getHeight(), paint);
        }
    }
}
