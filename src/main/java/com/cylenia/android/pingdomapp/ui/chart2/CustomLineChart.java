/*
 * Feeds response-time samples into an MPAndroidChart line chart and draws two extra layers over
 * it: shaded downtime bands and a marker for the touched point. setDataAdapter sets minTimestamp
 * and unitInMillis first, because toX and formatAxisLabel both depend on them, which keeps x
 * values, bands and labels in the same units. show() then sets the axis ranges, clears the
 * selection and hands the data set to the library. onTouchEvent picks the nearest entry and
 * invalidates, and onDraw paints the bands and the marker after the library's drawing.
 */
package com.cylenia.android.pingdomapp.ui.chart2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cylenia.android.pingdomapp.ui.chart2.adapter.BaseChartDataAdapter;
import com.cylenia.android.pingdomapp.utility.ColorUtils;
import com.cylenia.android.pingdomapp.utility.TimeUtils;
import com.cylenia.android.pingdomapp.utility.Utility;
import com.cylenia.android.prime.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Response time graph. The x axis counts hours (for a day) or days (for longer intervals) from the
 * adapter's first timestamp, with a grid line at each of them; downtime is shaded, and a touched point
 * shows its time and value in a {@link GraphMarkerView}.
 */
public class CustomLineChart extends LineChart {
    private static final String TAG = CustomLineChart.class.getSimpleName();

    private static final long ONE_HOUR_IN_MS = TimeUnit.HOURS.toMillis(1);
    private static final long ONE_DAY_IN_MS = TimeUnit.DAYS.toMillis(1);
    private static final int EMPTY_STATE_NUMBER_OF_UNITS = 7;
    /**
     * The y axis ends 20% above the largest response time so the peak is not drawn on the top
     * edge; e.g. a 500 ms peak gives a 600 ms axis.
     */
    private static final float MAX_VALUE_HEADROOM = 1.2f;
    private static final int DOT_INNER_RADIUS_IN_DP = 2;
    private static final int DOT_OUTER_RADIUS_IN_DP = 4;
    private static final int LINE_WIDTH_IN_DP = 2;
    private static final int DOWNTIME_ALPHA = 64;

    private final CustomXAxisRenderer xAxisRenderer;
    private final GraphMarkerView markerView;
    private final Paint downtimePaint;

    private long minTimestamp;
    private long unitInMillis = ONE_DAY_IN_MS;
    private List<TimeInterval> downtimeIntervals = Collections.emptyList();
    private List<ResponseTimeEntry> entries = Collections.emptyList();
    private ResponseTimeEntry selectedEntry;

    public CustomLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        xAxisRenderer = new CustomXAxisRenderer(getContext(), this, getViewPortHandler(), getXAxis(),
                getTransformer(YAxis.AxisDependency.LEFT));
        setXAxisRenderer(xAxisRenderer);
        markerView = new GraphMarkerView(context);

        downtimePaint = new Paint();
        downtimePaint.setStyle(Paint.Style.FILL);
        downtimePaint.setColor(ColorUtils.getColor(context, R.color.cylenia_red));
        downtimePaint.setAlpha(DOWNTIME_ALPHA);

        getDescription().setEnabled(false);
        getLegend().setEnabled(false);
        getAxisRight().setEnabled(false);
        getAxisLeft().setDrawLabels(false);
        getAxisLeft().setAxisMinimum(0f);
        getXAxis().setAxisMinimum(0f);
        getXAxis().setValueFormatter((value, axis) -> formatAxisLabel(value));
        setViewPortOffsets(0f, 0f, 0f, xAxisRenderer.getHeight());
    }

    /**
     * Shows an empty graph without labels.
     */
    public void enableEmptyState() {
        // Only the content is reset; minTimestamp and unitInMillis keep their last values.
        xAxisRenderer.setDrawLabelsEnabled(false);
        downtimeIntervals = Collections.emptyList();
        entries = Collections.emptyList();

        // Two transparent points at x 0 and 7 give the library data to lay out, so it draws the
        // axes over 0..7 with a y range of 0..1 and no visible line.
        List<Entry> frame = new ArrayList<>();
        frame.add(new Entry(0f, 0f));
        frame.add(new Entry(EMPTY_STATE_NUMBER_OF_UNITS, 0f));
        LineDataSet dataSet = new LineDataSet(frame, TAG);
        dataSet.setColor(Color.TRANSPARENT);
        show(dataSet, EMPTY_STATE_NUMBER_OF_UNITS, 1f);
    }

    /**
     * Shows the adapter's items as the graph.
     */
    public void setDataAdapter(BaseChartDataAdapter adapter) {
        minTimestamp = adapter.getMinTimestamp();
        // Spans up to one day use hours, longer ones days: for a 24 h span x runs 0..24, for a 7
        // day span 0..7, where a point 36 h after minTimestamp sits at x 1.5.
        unitInMillis = adapter.getMaxTimestamp() - minTimestamp <= ONE_DAY_IN_MS ? ONE_HOUR_IN_MS : ONE_DAY_IN_MS;
        downtimeIntervals = adapter.getDowntimeIntervals();

        int innerRadius = Utility.dipToPx(getContext(), DOT_INNER_RADIUS_IN_DP);
        int outerRadius = Utility.dipToPx(getContext(), DOT_OUTER_RADIUS_IN_DP);
        entries = new ArrayList<>();
        for (int idx = 0; idx < adapter.getItemCount(); idx++) {
            ChartData item = adapter.getItemAt(idx);
            // Items lacking a timestamp or value are left out, so entries can be shorter than
            // getItemCount().
            if (!item.hasTimestampAndValue()) {
                continue;
            }
            Drawable dot = item.isDotted()
                    ? new DotDrawable(getContext(), R.color.cylenia_yellow, R.color.white, innerRadius, outerRadius)
                    : null;
            entries.add(new ResponseTimeEntry(toX(item.getTimestamp()), item.getResponseTime(), item.getTimestamp(),
                    item.getDuration(), item.isDotted(), dot));
        }

        List<Float> labeledValues = new ArrayList<>();
        for (Long timestamp : adapter.getLabeledTimestamps()) {
            labeledValues.add(toX(timestamp));
        }
        xAxisRenderer.setLabeledValues(labeledValues);
        xAxisRenderer.setDrawLabelsEnabled(true);

        LineDataSet dataSet = new LineDataSet(new ArrayList<>(entries), TAG);
        dataSet.setColor(ColorUtils.getColor(getContext(), R.color.cylenia_yellow));
        dataSet.setLineWidth(LINE_WIDTH_IN_DP);
        // Math.max(..., 1) keeps the y range from collapsing when every response time is 0: the
        // axis then ends at 1.2.
        show(dataSet, toX(adapter.getMaxTimestamp()), Math.max(adapter.getMaxResponseTime(), 1) * MAX_VALUE_HEADROOM);
    }

    private void show(LineDataSet dataSet, float maxX, float maxY) {
        dataSet.setDrawValues(false);
        dataSet.setDrawCircles(false);
        getXAxis().setAxisMaximum(maxX);
        getAxisLeft().setAxisMaximum(maxY);
        // A new data set clears any old selection, so the marker never points at an entry that is
        // no longer shown.
        selectedEntry = null;
        setData(new LineData(dataSet));
        invalidate();
    }

    private float toX(long timestamp) {
        // Float division keeps fractions: 90 minutes past the start in hour units is 1.5.
        return (timestamp - minTimestamp) / (float) unitInMillis;
    }

    private String formatAxisLabel(float value) {
        int flags = unitInMillis == ONE_HOUR_IN_MS
                ? DateUtils.FORMAT_SHOW_TIME
                : DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_MONTH;
        // Inverts toX: x value times the unit, rounded to whole millis, plus minTimestamp; hour
        // units show the clock time, day units a date with abbreviated month and no year.
        return DateUtils.formatDateTime(getContext(), minTimestamp + Math.round((double) value * unitInMillis), flags);
    }

    /**
     * Touching the graph selects the point nearest to the finger; the marker stays on it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false with no entries lets the touch reach other views, e.g. in the empty
        // state.
        if (entries.isEmpty()) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Keeps a scrolling parent from taking over the gesture while the finger slides along
            // the graph.
            getParent().requestDisallowInterceptTouchEvent(true);
            float[] position = new float[2];
            float minDistance = Float.MAX_VALUE;
            // Compares only horizontal pixel distance; with equal distances the earlier entry wins
            // because the test is strict.
            for (ResponseTimeEntry entry : entries) {
                position[0] = entry.getX();
                // The transformer writes pixels into the array in place; position[1] is left 0
                // because only x is compared.
                getTransformer(YAxis.AxisDependency.LEFT).pointValuesToPixel(position);
                float distance = Math.abs(position[0] - event.getX());
                if (distance < minDistance) {
                    minDistance = distance;
                    selectedEntry = entry;
                }
            }
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!downtimeIntervals.isEmpty()) {
            // x, y pairs: the start and the end of each interval (y is not used)
            float[] points = new float[downtimeIntervals.size() * 4];
            for (int idx = 0; idx < downtimeIntervals.size(); idx++) {
                points[idx * 4] = toX(downtimeIntervals.get(idx).getStart());
                points[idx * 4 + 2] = toX(downtimeIntervals.get(idx).getEnd());
            }
            getTransformer(YAxis.AxisDependency.LEFT).pointValuesToPixel(points);
            for (int idx = 0; idx < points.length; idx += 4) {
                canvas.drawRect(points[idx], getViewPortHandler().contentTop(), points[idx + 2],
                        getViewPortHandler().contentBottom(), downtimePaint);
            }
        }

        if (selectedEntry != null) {
            drawMarker(canvas, selectedEntry);
        }
    }

    /**
     * Draws the marker bubble above the entry's point, kept inside the chart's width.
     */
    private void drawMarker(Canvas canvas, ResponseTimeEntry entry) {
        // The entry timestamp is in millis and the formatter expects unix seconds, hence the
        // division by 1000.
        markerView.setDateText(TimeUtils.dateAndTimeFormatInDefaultStyleWithDefaultTimeZone(getContext(),
                entry.getTimestamp() / 1000L));
        markerView.setValueText(getContext().getString(R.string.check_details_ms, entry.getResponseTime()));

        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // The marker is not attached to a window, so it is measured at its natural size and laid
        // out by hand before its width and height can be used.
        markerView.measure(unspecified, unspecified);
        markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());

        float[] position = {entry.getX(), entry.getY()};
        getTransformer(YAxis.AxisDependency.LEFT).pointValuesToPixel(position);
        int markerX = Math.round(position[0]);
        markerView.updateTrianglePointerPosition(getWidth(), markerX);
        // Centres the marker on the point, then clamps it to the view: with a 1000 px chart and a
        // 200 px marker, a point at x 950 gives 850, clamped to 800; a point at x 50 gives -50,
        // clamped to 0.
        float left = Math.max(0, Math.min(markerX - markerView.getWidth() / 2f, getWidth() - markerView.getWidth()));
        float top = Math.max(0, position[1] - markerView.getHeight());

        int saveCount = canvas.save();
        canvas.translate(left, top);
        markerView.draw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
