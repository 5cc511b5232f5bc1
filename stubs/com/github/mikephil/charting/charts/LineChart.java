/*
 * Stand-in for the chart library's LineChart (the library is not served by any registry in the
 * form this app calls): a plain line chart drawn in onDraw. The chart area is the view less fixed
 * margins (left 40dp, top 16dp, right 12dp, bottom 28dp). Entry i of n x positions sits at
 * x = left + (i + 0.5) * areaWidth / n, and value v at y = bottom - (v - yMin) / (yMax - yMin) *
 * areaHeight, with yMin and yMax from setYRange (else from the data). A tap within a few dp of an
 * entry's circle selects it (listener and marker view), a tap elsewhere selects nothing. There is
 * no animation, no gesture but the tap and no legend: the legend, drag, scale, pinch-zoom, zoom
 * and circle-offset settings are ignored.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.LimitLine;
import com.github.mikephil.charting.utils.MarkerView;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;

import java.util.List;
import java.util.Locale;

public class LineChart extends BarLineChartBase {

    private static final int GRID_COLOR = Color.argb(110, 160, 160, 160);

    private LineData data;
    private OnChartValueSelectedListener listener;
    private MarkerView markerView;
    private Entry selected;
    private int selectedDataSet;
    private final XLabels xLabels = new XLabels();
    private final YLabels yLabels = new YLabels();

    private boolean startAtZero = true;
    private boolean drawYValues = true;
    private boolean drawBorder = true;
    private BorderPosition[] borderPositions = {BorderPosition.LEFT, BorderPosition.BOTTOM};
    private int borderColor = Color.BLACK;
    private String description = "";
    private String noDataTextDescription;
    private Typeface descriptionTypeface;
    private float descriptionTextSize;
    private boolean highlightEnabled = true;
    private boolean touchEnabled = true;
    private boolean drawGridBackground = true;
    private boolean drawVerticalGrid = true;
    private boolean drawHorizontalGrid = true;
    private boolean drawMarkerViews = true;
    private String unit = "";

    private boolean yRangeSet;
    private float yRangeMin;
    private float yRangeMax;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF area = new RectF();
    private float downX;
    private float downY;

    public LineChart(Context context) {
        super(context);
        init();
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        xLabels.setTextSize(dp(10));
        yLabels.setTextSize(dp(10));
        descriptionTextSize = dp(9);
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    // ---- settings the callers make

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        this.listener = l;
    }

    /** There is no legend. */
    public void setDrawLegend(boolean enabled) {
    }

    /** With no y range set, whether the automatic range starts at zero. */
    public void setStartAtZero(boolean enabled) {
        this.startAtZero = enabled;
        invalidate();
    }

    /** Whether each entry's value (with the unit) is written above its circle. */
    public void setDrawYValues(boolean enabled) {
        this.drawYValues = enabled;
        invalidate();
    }

    public void setDrawBorder(boolean enabled) {
        this.drawBorder = enabled;
        invalidate();
    }

    public void setBorderPositions(BorderPosition[] positions) {
        this.borderPositions = positions;
        invalidate();
    }

    public void setBorderColor(int color) {
        this.borderColor = color;
        invalidate();
    }

    /** Text drawn at the lower right corner; empty for none. */
    public void setDescription(String text) {
        this.description = text;
        invalidate();
    }

    /** Second line under the "no data" text. */
    public void setNoDataTextDescription(String text) {
        this.noDataTextDescription = text;
        invalidate();
    }

    /** Whether a vertical line marks the selected entry. */
    public void setHighlightEnabled(boolean enabled) {
        this.highlightEnabled = enabled;
        invalidate();
    }

    /** Whether taps select entries. */
    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    /** There is no drag. */
    public void setDragEnabled(boolean enabled) {
    }

    /** There is no scaling. */
    public void setScaleEnabled(boolean enabled) {
    }

    /** Whether the chart area is shaded. */
    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
        invalidate();
    }

    public void setDrawVerticalGrid(boolean enabled) {
        this.drawVerticalGrid = enabled;
        invalidate();
    }

    public void setDrawHorizontalGrid(boolean enabled) {
        this.drawHorizontalGrid = enabled;
        invalidate();
    }

    public void setDescriptionTypeface(Typeface typeface) {
        this.descriptionTypeface = typeface;
        invalidate();
    }

    /** Description text size in pixels. */
    public void setDescriptionTextSize(float size) {
        this.descriptionTextSize = size;
        invalidate();
    }

    /** There is no pinch zoom. */
    public void setPinchZoom(boolean enabled) {
    }

    /** The circles sit on the line; there is no offset. */
    public void setCircleOffset(float offset) {
    }

    public void setDrawMarkerViews(boolean enabled) {
        this.drawMarkerViews = enabled;
        invalidate();
    }

    public void setMarkerView(MarkerView view) {
        this.markerView = view;
        invalidate();
    }

    /** Text appended to the values the chart writes (entry values, limit line value). */
    public void setUnit(String unit) {
        this.unit = unit != null ? unit : "";
        invalidate();
    }

    public XLabels getXLabels() {
        return xLabels;
    }

    public YLabels getYLabels() {
        return yLabels;
    }

    /** Draws at once; there is no animation. */
    public void animateX(int durationMillis) {
        invalidate();
    }

    /**
     * Ignored: every entry stays in view, since the chart has no drag to reach the ones a zoom
     * would push out.
     */
    public void zoom(float scaleX, float scaleY, float x, float y) {
    }

    /** Sets the data and clears the selection; the y range stays as set. */
    public void setData(LineData data) {
        this.data = data;
        this.selected = null;
        invalidate();
    }

    /** The y values at the bottom and the top of the chart area. */
    public void setYRange(float minY, float maxY, boolean invalidate) {
        this.yRangeSet = true;
        this.yRangeMin = minY;
        this.yRangeMax = maxY;
        if (invalidate) {
            invalidate();
        }
    }

    // ---- value to pixel mapping

    private boolean hasData() {
        return data != null && data.getEntryCount() > 0;
    }

    private void computeArea() {
        area.set(dp(40), dp(16), getWidth() - dp(12), getHeight() - dp(28));
    }

    /** {bottom, top} of the y range. */
    private float[] yRange() {
        float min;
        float max;
        if (yRangeSet) {
            min = yRangeMin;
            max = yRangeMax;
        } else {
            min = Float.MAX_VALUE;
            max = -Float.MAX_VALUE;
            for (LineDataSet set : data.getDataSets()) {
                for (Entry e : set.getEntries()) {
                    min = Math.min(min, e.getVal());
                    max = Math.max(max, e.getVal());
                }
            }
            if (startAtZero) {
                min = Math.min(0f, min);
                max = Math.max(0f, max);
            }
        }
        if (max <= min) {
            max = min + 1f;
            min = min - 1f;
        }
        return new float[] {min, max};
    }

    private float xPixel(int xIndex) {
        return area.left + (xIndex + 0.5f) * area.width() / Math.max(1, data.getXCount());
    }

    private float yPixel(float value, float[] range) {
        return area.bottom - (value - range[0]) / (range[1] - range[0]) * area.height();
    }

    // ---- drawing

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasData()) {
            drawNoData(canvas);
            return;
        }
        computeArea();
        float[] range = yRange();

        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.argb(40, 0, 0, 0));
            canvas.drawRect(area, paint);
        }
        drawYLabelsAndGrid(canvas, range);
        drawXLabelsAndGrid(canvas);
        drawBorder(canvas);

        canvas.save();
        canvas.clipRect(area);
        for (LimitLine line : data.getLimitLines()) {
            drawLimitLine(canvas, line, range);
        }
        canvas.restore();

        List<LineDataSet> sets = data.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            drawDataSet(canvas, sets.get(i), range);
        }
        if (selected != null && highlightEnabled) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(1));
            paint.setPathEffect(null);
            paint.setColor(sets.get(selectedDataSet).getColor());
            float x = xPixel(selected.getXIndex());
            canvas.drawLine(x, area.top, x, area.bottom, paint);
        }
        if (selected != null && drawMarkerViews && markerView != null) {
            drawMarker(canvas, range);
        }
        if (description != null && description.length() > 0) {
            setTextPaint(descriptionTypeface, descriptionTextSize, xLabels.getTextColor(), Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - dp(8), getHeight() - dp(4), paint);
        }
    }

    private void setTextPaint(Typeface typeface, float size, int color, Paint.Align align) {
        paint.setStyle(Paint.Style.FILL);
        paint.setPathEffect(null);
        paint.setTypeface(typeface);
        paint.setTextSize(size);
        paint.setColor(color);
        paint.setTextAlign(align);
    }

    private void drawNoData(Canvas canvas) {
        setTextPaint(null, dp(14), Color.GRAY, Paint.Align.CENTER);
        float y = getHeight() / 2f;
        canvas.drawText("No chart data available.", getWidth() / 2f, y, paint);
        if (noDataTextDescription != null && noDataTextDescription.length() > 0) {
            canvas.drawText(noDataTextDescription, getWidth() / 2f, y + dp(20), paint);
        }
    }

    private void drawYLabelsAndGrid(Canvas canvas, float[] range) {
        float step = niceStep(range[1] - range[0], 5);
        float first = (float) Math.ceil(range[0] / step) * step;
        for (float v = first; v <= range[1] + step / 1000f; v += step) {
            float y = yPixel(v, range);
            if (drawHorizontalGrid) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setPathEffect(null);
                paint.setStrokeWidth(dp(0.5f));
                paint.setColor(GRID_COLOR);
                canvas.drawLine(area.left, y, area.right, y, paint);
            }
            setTextPaint(yLabels.getTypeface(), yLabels.getTextSize(), yLabels.getTextColor(), Paint.Align.RIGHT);
            String text = step >= 1f ? String.valueOf(Math.round(v)) : String.format(Locale.US, "%.1f", v);
            canvas.drawText(text, area.left - dp(4), y + yLabels.getTextSize() / 3f, paint);
        }
    }

    private static float niceStep(float span, int count) {
        double raw = span / count;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double r = raw / magnitude;
        double nice = r < 1.5 ? 1 : r < 3 ? 2 : r < 7 ? 5 : 10;
        return (float) (nice * magnitude);
    }

    private void drawXLabelsAndGrid(Canvas canvas) {
        List<String> labels = data.getXVals();
        setTextPaint(xLabels.getTypeface(), xLabels.getTextSize(), xLabels.getTextColor(), Paint.Align.CENTER);
        float widest = 0f;
        for (String label : labels) {
            widest = Math.max(widest, paint.measureText(label));
        }
        float needed = widest + xLabels.getSpaceBetweenLabels() * paint.measureText("a");
        float spacing = area.width() / Math.max(1, data.getXCount());
        int every = Math.max(1, (int) Math.ceil(needed / spacing));
        for (int i = 0; i < labels.size(); i += every) {
            float x = xPixel(i);
            if (drawVerticalGrid) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(dp(0.5f));
                paint.setColor(GRID_COLOR);
                canvas.drawLine(x, area.top, x, area.bottom, paint);
                setTextPaint(xLabels.getTypeface(), xLabels.getTextSize(), xLabels.getTextColor(), Paint.Align.CENTER);
            }
            canvas.drawText(labels.get(i), x, area.bottom + dp(4) + xLabels.getTextSize(), paint);
        }
    }

    private void drawBorder(Canvas canvas) {
        if (!drawBorder || borderPositions == null) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(null);
        paint.setStrokeWidth(dp(1));
        paint.setColor(borderColor);
        for (BorderPosition side : borderPositions) {
            switch (side) {
                case LEFT:
                    canvas.drawLine(area.left, area.top, area.left, area.bottom, paint);
                    break;
                case RIGHT:
                    canvas.drawLine(area.right, area.top, area.right, area.bottom, paint);
                    break;
                case TOP:
                    canvas.drawLine(area.left, area.top, area.right, area.top, paint);
                    break;
                case BOTTOM:
                    canvas.drawLine(area.left, area.bottom, area.right, area.bottom, paint);
                    break;
            }
        }
    }

    private void drawLimitLine(Canvas canvas, LimitLine line, float[] range) {
        float y = yPixel(line.getLimit(), range);
        Path path = new Path();
        path.moveTo(area.left, y);
        path.lineTo(area.right, y);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(line.getLineWidth());
        paint.setColor(line.getLineColor());
        paint.setPathEffect(line.getDashPathEffect());
        canvas.drawPath(path, paint);
        paint.setPathEffect(null);
        if (line.isDrawValueEnabled()) {
            setTextPaint(yLabels.getTypeface(), yLabels.getTextSize(), line.getLineColor(), Paint.Align.RIGHT);
            canvas.drawText(formatValue(line.getLimit()), area.right - dp(4), y - dp(3), paint);
        }
    }

    private String formatValue(float value) {
        return String.format(Locale.US, "%.1f", value) + unit;
    }

    private void drawDataSet(Canvas canvas, LineDataSet set, float[] range) {
        List<Entry> entries = set.getEntries();
        Path path = new Path();
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            if (i == 0) {
                path.moveTo(xPixel(e.getXIndex()), yPixel(e.getVal(), range));
            } else {
                path.lineTo(xPixel(e.getXIndex()), yPixel(e.getVal(), range));
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(null);
        paint.setStrokeWidth(dp(set.getLineWidth()));
        paint.setColor(set.getColor());
        canvas.drawPath(path, paint);

        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            float x = xPixel(e.getXIndex());
            float y = yPixel(e.getVal(), range);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getCircleColor(i));
            canvas.drawCircle(x, y, set.getCircleSize(), paint);
            if (drawYValues) {
                setTextPaint(yLabels.getTypeface(), yLabels.getTextSize(), yLabels.getTextColor(), Paint.Align.CENTER);
                canvas.drawText(formatValue(e.getVal()), x, y - set.getCircleSize() - dp(3), paint);
            }
        }
    }

    private void drawMarker(Canvas canvas, float[] range) {
        markerView.measureAndLayout();
        float left = xPixel(selected.getXIndex()) + markerView.getXOffset();
        float top = yPixel(selected.getVal(), range) + markerView.getYOffset();
        left = Math.max(0f, Math.min(left, getWidth() - markerView.getWidth()));
        top = Math.max(0f, Math.min(top, getHeight() - markerView.getHeight()));
        markerView.drawAt(canvas, left, top);
    }

    // ---- the tap

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || !hasData()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.hypot(event.getX() - downX, event.getY() - downY) <= slop) {
                    performClick();
                    selectAt(event.getX(), event.getY());
                }
                return true;
            // Moves and other events are consumed and ignored, whereas the chart library's own
            // touch handling drags the chart and pinch-zooms when those are enabled.
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** Selects the entry whose circle is nearest to (x, y) within a few dp, or nothing. */
    private void selectAt(float x, float y) {
        computeArea();
        float[] range = yRange();
        Entry best = null;
        int bestSet = 0;
        double bestDistance = Double.MAX_VALUE;
        List<LineDataSet> sets = data.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            LineDataSet set = sets.get(s);
            for (Entry e : set.getEntries()) {
                double d = Math.hypot(x - xPixel(e.getXIndex()), y - yPixel(e.getVal(), range));
                if (d <= set.getCircleSize() + dp(10) && d < bestDistance) {
                    best = e;
                    bestSet = s;
                    bestDistance = d;
                }
            }
        }
        selected = best;
        selectedDataSet = bestSet;
        if (best != null) {
            if (markerView != null) {
                markerView.refreshContent(best, bestSet);
                markerView.measureAndLayout();
            }
            if (listener != null) {
                listener.onValueSelected(best, bestSet);
            }
        } else if (listener != null) {
            listener.onNothingSelected();
        }
        invalidate();
    }
}
