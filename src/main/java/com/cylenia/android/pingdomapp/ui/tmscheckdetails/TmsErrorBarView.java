package com.cylenia.android.pingdomapp.ui.tmscheckdetails;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.cylenia.android.pingdomapp.utility.Utility;
import com.cylenia.android.prime.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Visualizes whether errors occurred for a recipe.
 * Normal state: Bar with green
 * Error state: Bar with green and red, depending on the amount and start/end time of the errors
 */
public class TmsErrorBarView extends View {

    private long mFromUnixTimestamp;
    private long mToUnixTimestamp;
    /**
     * Holds its own copy of the elements, so later changes to the caller's list are not drawn.
     */
    private List<TmsError> mErrors = new ArrayList<TmsError>();
    private List<ErrorRange> mErrorRanges = new ArrayList<ErrorRange>();
    private Paint mBackgroundLinePaint;
    private Paint mGreenLinePaint;
    private Paint mRedLinePaint;
    private int mLinesStartX;
    private int mLinesEndX;
    private int mLinesY;

    public TmsErrorBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Use a software layer on API levels 11 to 17
        setupHardwareAcceleration();

        mBackgroundLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackgroundLinePaint.setColor(context.getResources().getColor(R.color.tms_error_bar_bg));
        // A round cap reaches half the stroke width past each endpoint, so the lines are inset by
        // half the height in onSizeChanged().
        mBackgroundLinePaint.setStrokeCap(Paint.Cap.ROUND);

        mGreenLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mGreenLinePaint.setColor(context.getResources().getColor(R.color.tms_error_bar_green));
        mGreenLinePaint.setStrokeCap(Paint.Cap.ROUND);

        // Uses the default butt cap, so red segments stop exactly at their computed x positions.
        mRedLinePaint = new Paint();
        mRedLinePaint.setColor(context.getResources().getColor(R.color.tms_error_bar_red));
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setupHardwareAcceleration() {
        // JELLY_BEAN_MR2 is excluded, so the software layer only applies below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public void setTimeRangeAndTmsErrors(long fromUnixTimestamp, long toUnixTimestamp, List<TmsError> errors) {
        mFromUnixTimestamp = fromUnixTimestamp;
        mToUnixTimestamp = toUnixTimestamp;

        // Erase errors from a potential earlier set of data
        mErrors.clear();
        // A null list leaves the bar all green.
        if (errors != null) {
            mErrors.addAll(errors);
        }

        // Calculate the range of time spans where a TmsError occurred,
        // which allows for fast rendering in onDraw()
        calculateErrorRanges();
        invalidate();
    }

    private void calculateErrorRanges() {
        mErrorRanges.clear();

        long timeRangeInSeconds = mToUnixTimestamp - mFromUnixTimestamp;
        // getWidth() is 0 before layout, so this yields no ranges until onSizeChanged() recomputes
        // them.
        int viewWidth = getWidth();

        // A range of zero or less, or a view with no width, draws no errors.
        if (timeRangeInSeconds > 0 && viewWidth > 0) {

            // Gives pixels per second. With width 300 and a range of 86400 s, an error from 7200 s
            // to 10800 s after the start maps to x 25..37.
            float ratioOfLineLengthToTimeRange = (float) viewWidth / (float) timeRangeInSeconds;
            // The error bar will not get any smaller than this. Useful if the error is short in comparison to
            // the selected time range.
            int minLineLengthForTimeRangeInPx = Utility.dipToPx(getContext(), 1);

            for (TmsError error : mErrors) {
                // Exclude TmsErrors that are not within the time range
                if (error.getEndUnixTimestamp() >= mFromUnixTimestamp
                        && error.getStartUnixTimestamp() < mToUnixTimestamp) {
                    // Map the error interval into an error line (from the range's start for an error that began before it)
                    int errorLineStartX = (int) ((Math.max(error.getStartUnixTimestamp(), mFromUnixTimestamp) - mFromUnixTimestamp) * ratioOfLineLengthToTimeRange);
                    int errorLineEndX = (int) ((error.getEndUnixTimestamp() - mFromUnixTimestamp) * ratioOfLineLengthToTimeRange);
                    // The error bar will not get any smaller than this
                    if (errorLineEndX == errorLineStartX) {
                        errorLineEndX = errorLineStartX + minLineLengthForTimeRangeInPx;
                    }
                    // The line should never be longer than viewWidth
                    if (errorLineEndX > viewWidth) {
                        errorLineEndX = viewWidth;
                    }
                    mErrorRanges.add(new ErrorRange(errorLineStartX, errorLineEndX));
                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Round geometric values to integers
        int halfHeight = h / 2;

        // Calculate paint values
        // Stroke the background line with the full height
        mBackgroundLinePaint.setStrokeWidth(h);

        // Make the green line stroke half the height the background line
        mGreenLinePaint.setStrokeWidth(halfHeight);

        // Make the red lines height 75% of the background line height.
        mRedLinePaint.setStrokeWidth((int) (h * 0.75));

        // Inset by half the height keeps the round caps of the full-height background stroke
        // inside the view. With w 300 and h 20, the line runs from 10 to 290.
        mLinesStartX = halfHeight;
        mLinesEndX = w - halfHeight;
        mLinesY = halfHeight;

        // Recalculate the error ranges, to make sure they will be drawn at the correct location and scale in onDraw()
        calculateErrorRanges();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background line is long enough to be seen above and below the green line
        canvas.drawLine(mLinesStartX, mLinesY, mLinesEndX, mLinesY, mBackgroundLinePaint);
        // Draw a green line across the whole bar, regardless of if it contains red error lines or not.
        // The red error lines will be drawn on top of this line.
        canvas.drawLine(mLinesStartX, mLinesY, mLinesEndX, mLinesY, mGreenLinePaint);

        drawErrorRanges(canvas);
    }

    private void drawErrorRanges(Canvas canvas) {
        // The error events drawn by themselves, without surrounding green lines or padding
        for (ErrorRange er : mErrorRanges) {
            canvas.drawLine(er.start, mLinesY, er.end, mLinesY, mRedLinePaint);
        }
    }

    /**
     * Pixel x positions measured from the view's left edge.
     */
    private static class ErrorRange {
        public int start;
        public int end;

        public ErrorRange(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }
}
