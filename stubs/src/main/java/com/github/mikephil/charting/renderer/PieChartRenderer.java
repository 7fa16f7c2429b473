/*
 * Stand-in for MPAndroidChart (not served by any registry): draws a PieChart's slices, values,
 * entry labels, hole and centre text with plain Canvas calls.
 */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Unlike the library renderer, this stub draws straight onto the given canvas with no off-screen
 * bitmap and has no drawHighlighted, so a selected slice is never shifted out.
 */
public class PieChartRenderer extends DataRenderer {
    protected PieChart mChart;
    protected Paint mHolePaint;
    protected Paint mTransparentCirclePaint;
    protected Paint mValueLinePaint;
    protected TextPaint mCenterTextPaint;
    protected Paint mEntryLabelsPaint;

    private final Path mPathBuffer = new Path();
    private final RectF mInnerRect = new RectF();

    public PieChartRenderer(PieChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;

        mHolePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHolePaint.setColor(Color.WHITE);
        mHolePaint.setStyle(Paint.Style.FILL);

        mTransparentCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTransparentCirclePaint.setColor(Color.WHITE);
        mTransparentCirclePaint.setStyle(Paint.Style.FILL);
        mTransparentCirclePaint.setAlpha(105);

        mCenterTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mCenterTextPaint.setColor(Color.BLACK);
        mCenterTextPaint.setTextSize(Utils.convertDpToPixel(12f));

        mValuePaint.setTextSize(Utils.convertDpToPixel(13f));
        mValuePaint.setColor(Color.WHITE);
        mValuePaint.setTextAlign(Paint.Align.CENTER);

        mEntryLabelsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mEntryLabelsPaint.setColor(Color.WHITE);
        mEntryLabelsPaint.setTextAlign(Paint.Align.CENTER);
        mEntryLabelsPaint.setTextSize(Utils.convertDpToPixel(13f));

        mValueLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mValueLinePaint.setStyle(Paint.Style.STROKE);
    }

    public Paint getPaintHole() {
        return mHolePaint;
    }

    public Paint getPaintTransparentCircle() {
        return mTransparentCirclePaint;
    }

    public TextPaint getPaintCenterText() {
        return mCenterTextPaint;
    }

    public Paint getPaintEntryLabels() {
        return mEntryLabelsPaint;
    }

    /** Takes the chart's entry-label colour and typeface, hole colour and centre-text size, then draws every visible data set. */
    @Override
    public void drawData(Canvas c) {
        mEntryLabelsPaint.setColor(mChart.getEntryLabelColor());
        Typeface tf = mChart.getEntryLabelTypeface();
        if (tf != null) mEntryLabelsPaint.setTypeface(tf);
        mHolePaint.setColor(mChart.getHoleColor());
        mCenterTextPaint.setTextSize(mChart.getCenterTextSize());

        PieData data = mChart.getData();
        if (data == null) return;
        for (IPieDataSet set : data.getDataSets()) {
            if (set.isVisible() && set.getEntryCount() > 0) drawDataSet(c, set);
        }
    }

    /** Slice gap in pixels. */
    protected float getSliceSpace(IPieDataSet dataSet) {
        return dataSet.getSliceSpace();
    }

    /** Index of the data set's first entry in the chart's drawAngles / absoluteAngles. */
    private int firstAngleIndex(IPieDataSet dataSet) {
        int index = 0;
        for (IPieDataSet set : mChart.getData().getDataSets()) {
            if (set == dataSet) break;
            index += set.getEntryCount();
        }
        return index;
    }

    /** One filled sector (a ring sector when the hole is on) per entry with a non-zero value. */
    protected void drawDataSet(Canvas c, IPieDataSet dataSet) {
        float phaseX = mAnimator.getPhaseX();
        float phaseY = mAnimator.getPhaseY();
        float rotation = mChart.getRotationAngle();
        float[] drawAngles = mChart.getDrawAngles();
        float[] absoluteAngles = mChart.getAbsoluteAngles();
        float radius = mChart.getRadius();
        RectF box = mChart.getCircleBox();
        MPPointF center = mChart.getCenterCircleBox();
        float innerRadius = mChart.isDrawHoleEnabled() ? radius * mChart.getHoleRadius() / 100f : 0f;
        mInnerRect.set(center.x - innerRadius, center.y - innerRadius, center.x + innerRadius, center.y + innerRadius);
        float sliceSpace = getSliceSpace(dataSet);

        int start = firstAngleIndex(dataSet);
        int count = dataSet.getEntryCount();
        float angle = start == 0 ? 0f : absoluteAngles[start - 1] * phaseX;
        for (int j = 0; j < count && start + j < drawAngles.length; j++) {
            float sliceAngle = drawAngles[start + j];
            PieEntry e = dataSet.getEntryForIndex(j);
            if (Math.abs(e.getY()) > 0f && sliceAngle > 0f && radius > 0f) {
                // The library drops the gap when only one slice has a non-zero value, and it works
                // out a separate, wider gap angle for the inner arc so that the gap keeps its
                // pixel width. Here the gap depends on the raw entry count, and the same angle is
                // used at both radii, so the gap narrows toward the hole.
                float spaceAngle = count > 1 && sliceSpace > 0f ? sliceSpace / (Utils.FDEG2RAD * radius) : 0f;
                float startAngle = rotation + (angle + spaceAngle / 2f) * phaseY;
                float sweep = Math.max(0f, (sliceAngle - spaceAngle) * phaseY);
                mRenderPaint.setColor(dataSet.getColor(j));
                mPathBuffer.reset();
                if (sweep >= 359.99f) {
                    mPathBuffer.addCircle(center.x, center.y, radius, Path.Direction.CW);
                    if (innerRadius > 0f) mPathBuffer.addCircle(center.x, center.y, innerRadius, Path.Direction.CCW);
                } else {
                    mPathBuffer.arcTo(box, startAngle, sweep);
                    if (innerRadius > 0f) mPathBuffer.arcTo(mInnerRect, startAngle + sweep, -sweep);
                    else mPathBuffer.lineTo(center.x, center.y);
                    mPathBuffer.close();
                }
                c.drawPath(mPathBuffer, mRenderPaint);
            }
            angle += sliceAngle * phaseX;
        }
        MPPointF.recycleInstance(center);
    }

    /**
     * Value and entry label of each slice at the slice's middle angle: inside at mid-ring, or, when
     * either is OUTSIDE_SLICE, at the end of a two-part value line outside the pie (lengths relative to the
     * label radius).
     */
    @Override
    public void drawValues(Canvas c) {
        PieData data = mChart.getData();
        if (data == null) return;
        MPPointF center = mChart.getCenterCircleBox();
        float radius = mChart.getRadius();
        float rotation = mChart.getRotationAngle();
        float[] drawAngles = mChart.getDrawAngles();
        float[] absoluteAngles = mChart.getAbsoluteAngles();
        float phaseX = mAnimator.getPhaseX();
        float phaseY = mAnimator.getPhaseY();
        float holeRadius = mChart.isDrawHoleEnabled() ? radius * mChart.getHoleRadius() / 100f : 0f;
        float labelRadius = mChart.isDrawHoleEnabled()
                ? radius - (radius - radius * mChart.getHoleRadius() / 100f) / 2f
                : radius - radius / 10f * 3.6f;
        float sum = data.getYValueSum();
        boolean drawLabels = mChart.isDrawEntryLabelsEnabled();

        int angleIndex = 0;
        for (IPieDataSet set : data.getDataSets()) {
            int count = set.getEntryCount();
            boolean drawValues = set.isDrawValuesEnabled();
            if (!drawValues && !drawLabels) {
                angleIndex += count;
                continue;
            }
            applyValueTextStyle(set);
            float lineHeight = Utils.calcTextHeight(mValuePaint, "Q") + Utils.convertDpToPixel(4f);
            // One flag covers both texts. The library places the value and the entry label by
            // their own position settings, but here both go outside when either one is
            // OUTSIDE_SLICE.
            boolean outside = (drawValues && set.getYValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE)
                    || (drawLabels && set.getXValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE);
            mValueLinePaint.setColor(set.getValueLineColor());
            mValueLinePaint.setStrokeWidth(Utils.convertDpToPixel(set.getValueLineWidth()));

            // Entry icons are not drawn here, unlike the library, which draws each entry's icon at
            // the icons offset when isDrawIconsEnabled is on.
            for (int j = 0; j < count && angleIndex < drawAngles.length; j++, angleIndex++) {
                PieEntry e = set.getEntryForIndex(j);
                float angle = rotation + ((angleIndex == 0 ? 0f : absoluteAngles[angleIndex - 1] * phaseX)
                        + drawAngles[angleIndex] / 2f) * phaseY;
                float cos = (float) Math.cos(angle * Utils.FDEG2RAD);
                float sin = (float) Math.sin(angle * Utils.FDEG2RAD);
                float value = mChart.isUsePercentValuesEnabled() ? (sum == 0f ? 0f : e.getY() / sum * 100f) : e.getY();
                String text = set.getValueFormatter().getPieLabel(value, e);
                String label = drawLabels ? e.getLabel() : null;

                float x, y;
                Paint.Align align;
                if (outside) {
                    // The line starts at the offset percentage of the ring (of the radius without a hole).
                    float r1 = holeRadius + (radius - holeRadius) * set.getValueLinePart1OffsetPercentage() / 100f;
                    float r2 = labelRadius * (1f + set.getValueLinePart1Length());
                    float x1 = center.x + r1 * cos, y1 = center.y + r1 * sin;
                    float x2 = center.x + r2 * cos, y2 = center.y + r2 * sin;
                    // isValueLineVariableLength is not read. The library scales this run by the
                    // absolute sine of the slice angle when that setting is on, but here the run
                    // is always labelRadius times the part-2 length.
                    float run = labelRadius * set.getValueLinePart2Length();
                    x = cos >= 0f ? x2 + run : x2 - run;
                    y = y2;
                    if (set.getValueLineColor() != ColorTemplate.COLOR_NONE) {
                        c.drawLine(x1, y1, x2, y2, mValueLinePaint);
                        c.drawLine(x2, y2, x, y, mValueLinePaint);
                    }
                    align = cos >= 0f ? Paint.Align.LEFT : Paint.Align.RIGHT;
                } else {
                    x = center.x + labelRadius * cos;
                    y = center.y + labelRadius * sin;
                    align = Paint.Align.CENTER;
                }
                mValuePaint.setTextAlign(align);
                mEntryLabelsPaint.setTextAlign(align);
                if (drawValues && label != null) {
                    drawValue(c, text, x, y, set.getValueTextColor(j));
                    drawEntryLabel(c, label, x, y + lineHeight);
                } else if (drawValues) {
                    drawValue(c, text, x, y + lineHeight / 2f, set.getValueTextColor(j));
                } else if (label != null) {
                    drawEntryLabel(c, label, x, y + lineHeight / 2f);
                }
            }
        }
        MPPointF.recycleInstance(center);
    }

    protected void drawEntryLabel(Canvas c, String label, float x, float y) {
        c.drawText(label, x, y, mEntryLabelsPaint);
    }

    @Override
    public void drawExtras(Canvas c) {
        drawHole(c);
        drawCenterText(c);
    }

    /** The hole, and the translucent ring around it when transparentCircleRadius exceeds holeRadius. */
    protected void drawHole(Canvas c) {
        if (!mChart.isDrawHoleEnabled()) return;
        float radius = mChart.getRadius();
        float holeRadius = radius * mChart.getHoleRadius() / 100f;
        float ringRadius = radius * mChart.getTransparentCircleRadius() / 100f;
        MPPointF center = mChart.getCenterCircleBox();
        if (ringRadius > holeRadius) {
            int alpha = mTransparentCirclePaint.getAlpha();
            mTransparentCirclePaint.setAlpha((int) (alpha * mAnimator.getPhaseX() * mAnimator.getPhaseY()));
            mPathBuffer.reset();
            mPathBuffer.addCircle(center.x, center.y, ringRadius, Path.Direction.CW);
            mPathBuffer.addCircle(center.x, center.y, holeRadius, Path.Direction.CCW);
            c.drawPath(mPathBuffer, mTransparentCirclePaint);
            mTransparentCirclePaint.setAlpha(alpha);
        }
        if (holeRadius > 0f) c.drawCircle(center.x, center.y, holeRadius, mHolePaint);
        MPPointF.recycleInstance(center);
    }

    /** The centre text (spans kept), wrapped to the hole's width and centred on the pie. */
    protected void drawCenterText(Canvas c) {
        CharSequence text = mChart.getCenterText();
        if (!mChart.isDrawCenterTextEnabled() || text == null || text.length() == 0) return;
        float radius = mChart.getRadius();
        // The library sizes the text box by the chart's centre-text radius percent and moves it by
        // the centre-text offset; this stub reads neither and always uses the full hole width, or
        // the full pie width without a hole.
        float inner = mChart.isDrawHoleEnabled() ? radius * mChart.getHoleRadius() / 100f : radius;
        int width = Math.max(1, (int) (inner * 2f));
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), mCenterTextPaint, width)
                .setAlignment(Layout.Alignment.ALIGN_CENTER)
                .build();
        MPPointF center = mChart.getCenterCircleBox();
        int save = c.save();
        c.translate(center.x - width / 2f, center.y - layout.getHeight() / 2f);
        layout.draw(c);
        c.restoreToCount(save);
        MPPointF.recycleInstance(center);
    }
}
