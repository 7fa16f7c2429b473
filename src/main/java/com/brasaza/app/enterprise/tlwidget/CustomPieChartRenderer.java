/*
 * Draws the text, leader lines and icons of a pie chart by extending the MPAndroidChart pie
 * renderer and replacing its value pass. For each entry of each data set, drawValues finds the
 * slice's middle angle. Outside-slice text gets a dot, an angled line, a horizontal line running
 * to 16dp from the chart's left or right edge, the value above that line and the entry label below
 * it. Inside-slice text is centred at a label radius instead. The value, line and label paints
 * come from the base class and are restyled on every entry, so any paint setting made elsewhere is
 * overwritten here during this pass.
 */
package com.brasaza.app.enterprise.tlwidget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.renderer.PieChartRenderer;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The renderer only takes effect once the chart is given it in place of its default renderer; only
 * the value and label pass is replaced.
 */
public class CustomPieChartRenderer extends PieChartRenderer {

    /**
     * Six leader-line colours, picked by entry index within a data set, so they are not the data
     * set's own colours.
     */
    private int[] mColors = {
            Color.parseColor("#1890FF"),
            Color.parseColor("#FFA31F"),
            Color.parseColor("#F5EA6B"),
            Color.parseColor("#4BB35D"),
            Color.parseColor("#5FDDF6"),
            Color.parseColor("#F16567")
    };
    private String[] mDescriOfData={"在线车辆数","离线车辆数"};


    public CustomPieChartRenderer(PieChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }


    /**
     * Reads all geometry from the chart and the animation phases from the animator, then walks
     * every entry in order. It shares one angle counter with the chart's drawAngles and
     * absoluteAngles arrays, which hold one slot per drawn entry.
     */
    @Override
    public void drawValues(Canvas c) {

        MPPointF centerCircleBox = mChart.getCenterCircleBox();
        float radius = mChart.getRadius();
        float rotationAngle = mChart.getRotationAngle();
        float[] drawAngles = mChart.getDrawAngles();
        float[] absoluteAngles = mChart.getAbsoluteAngles();
        float phaseX = mAnimator.getPhaseX();
        float phaseY = mAnimator.getPhaseY();

        float holeRadiusPercent = mChart.getHoleRadius() / 100.f;
        // Without a hole, labels sit at 64% of the radius (radius 100 gives offset 36, labelRadius
        // 64). With a 50% hole, the offset is half the ring width, (100 - 50) / 2 = 25, so
        // labelRadius 75 puts labels mid-ring.
        float labelRadiusOffset = radius / 10f * 3.6f;
        if (mChart.isDrawHoleEnabled()) {
            labelRadiusOffset = (radius - (radius * holeRadiusPercent)) / 2f;
        }

        float labelRadius = radius - labelRadiusOffset;

        PieData data = mChart.getData();
        List<IPieDataSet> dataSets = data.getDataSets();

        boolean drawEntryLabels = mChart.isDrawEntryLabelsEnabled();
        // Paired with the restore at the end of the method, so canvas state set while drawing
        // stays inside this pass.
        c.save();

        // This counter runs across data sets, not per data set, because the chart's angle arrays
        // are flat over all entries.
        int angleIndex = 0;
        //creating the text
        for (int i = 0; i < dataSets.size(); i++) {
            IPieDataSet dataSet = dataSets.get(i);

            final boolean drawValues = dataSet.isDrawValuesEnabled();

            if (!drawValues && !drawEntryLabels)
                continue;

            final PieDataSet.ValuePosition xValuePosition = dataSet.getXValuePosition();
            final PieDataSet.ValuePosition yValuePosition = dataSet.getYValuePosition();

            applyValueTextStyle(dataSet);

            // One text line plus 4dp, used to drop the entry label one line below the value.
            float lineHeight = (float)Utils.calcTextHeight(mValuePaint, "Q")
                    + Utils.convertDpToPixel(4f);

            int entryCount = dataSet.getEntryCount();

            mValueLinePaint.setStrokeWidth(Utils.convertDpToPixel(dataSet.getValueLineWidth()));

            final float sliceSpace = getSliceSpace(dataSet);
            MPPointF iconsOffset = MPPointF.getInstance(dataSet.getIconsOffset());
            iconsOffset.x = Utils.convertDpToPixel(iconsOffset.x);
            iconsOffset.y = Utils.convertDpToPixel(iconsOffset.y);

            for (int j = 0; j < entryCount; j++) {
                // Line colours are taken from mColors by entry index; a seventh entry takes the
                // first colour again.
                mValueLinePaint.setColor(mColors[j % mColors.length]);
                PieEntry pe = dataSet.getEntryForIndex(j);

                float sliceAngle = drawAngles[angleIndex];
                // Converts the gap between slices from pixels at the label radius into degrees, so
                // it can be taken off the slice angle.
                float sliceSpaceAngle = sliceSpace / (Utils.FDEG2RAD * labelRadius);

                // The angle at the slice's middle, in degrees clockwise from 3 o'clock. Example:
                // rotation 270, first slice of 90 degrees, no slice space and both phases 1 gives
                // 270 + 90 / 2 = 315.
                final float transformedAngle = rotationAngle + ((angleIndex == 0 ? 0 : absoluteAngles[angleIndex - 1] * phaseX) + (sliceAngle - sliceSpaceAngle / 2.f) / 2.f) * phaseY;

                final float sliceXBase = (float) Math.cos(transformedAngle * Utils.FDEG2RAD);
                final float sliceYBase = (float) Math.sin(transformedAngle * Utils.FDEG2RAD);

                if (drawEntryLabels || drawValues) {

                    float x, y;

                    final boolean drawXOutside = drawEntryLabels &&
                            xValuePosition == PieDataSet.ValuePosition.OUTSIDE_SLICE;
                    final boolean drawYOutside = drawValues &&
                            yValuePosition == PieDataSet.ValuePosition.OUTSIDE_SLICE;
                    final boolean drawXInside = drawEntryLabels &&
                            xValuePosition == PieDataSet.ValuePosition.INSIDE_SLICE;
                    final boolean drawYInside = drawValues &&
                            yValuePosition == PieDataSet.ValuePosition.INSIDE_SLICE;


                    // The entry-label paint is forced to 12dp and a fixed grey on every entry,
                    // whatever text style the data set asks for.
                    getPaintEntryLabels().setTextSize(Utils.convertDpToPixel(12));
                    getPaintEntryLabels().setColor(Color.parseColor("#9EAFC6"));

                    if (drawXOutside || drawYOutside) {

                        float valueLineLength1 = dataSet.getValueLinePart1Length();

                        float value1Offset = dataSet.getValueLinePart1OffsetPercentage() / 100.f;

                        float line1Radius;

                        // With a hole, the line starts inside the ring at the data set's offset
                        // percentage. Radius 100, hole 50% and an 80% offset give 50 * 0.8 + 50 =
                        // 90px from the centre.
                        if (mChart.isDrawHoleEnabled())
                            line1Radius = (radius
                                    - (radius * holeRadiusPercent)) * value1Offset
                                    + (radius * holeRadiusPercent);
                        else
                            line1Radius = radius * value1Offset;

                        // The start and elbow points are pushed 12dp in the direction the slice
                        // faces. Canvas y grows downward, so 45 to 135 degrees is the bottom; a
                        // boundary angle such as 45 takes the first branch that matches.
                        float xOffset = 0;
                        float yOffset = 0;

                        // DataSet point
                        if(transformedAngle%360>=45&&transformedAngle%360<=135){
                            //下方时线的方向
                            yOffset = Utils.convertDpToPixel(12);
                        }else if((transformedAngle%360>=225&&transformedAngle%360<=315)){
                            //上方时线的方向
                            yOffset = -Utils.convertDpToPixel(12);

                        }else if(transformedAngle%360>=315||transformedAngle%360<=45){
                             //右侧时线的方向
                             xOffset =  Utils.convertDpToPixel(12);

                        }else if(transformedAngle%360>=135&&transformedAngle%360<=225){
                            //左侧时线的方向
                             xOffset = - Utils.convertDpToPixel(12);

                        }
                        // Dot and line start: the point on the slice at line1Radius, plus the 12dp
                        // push.
                        float startX = centerCircleBox.x + xOffset + line1Radius * sliceXBase;
                        float startY = centerCircleBox.y + yOffset + line1Radius *sliceYBase;


                        // insert point
                        float insertPointX = centerCircleBox.x + xOffset + (valueLineLength1 + 1) * labelRadius * sliceXBase;
                        float insertPointY = centerCircleBox.y + yOffset + (valueLineLength1 + 1) * labelRadius * sliceYBase;

                        float finalTextPosX;
                        float pos2xFinal;
                        //Angle value
                        final double anglevalue = transformedAngle % 360;
                        // Slices in the left half (above 90 up to 270, as the line's side below) are
                        // right-aligned so their text grows away from the pie.
                        if (anglevalue > 90 && anglevalue <= 270) {
                            mValuePaint.setTextAlign(Paint.Align.RIGHT);
                            if (drawXOutside)
                                getPaintEntryLabels().setTextAlign(Paint.Align.RIGHT);
                        } else {
                            mValuePaint.setTextAlign(Paint.Align.LEFT);
                            if (drawXOutside)
                                getPaintEntryLabels().setTextAlign(Paint.Align.LEFT);
                        }

                        // The horizontal segment always ends 16dp from the chart edge on the
                        // slice's side. Angles of exactly 90 fall to the right and 270 to the
                        // left, matching the alignment chosen above.
                        if(transformedAngle%360>270||transformedAngle%360<=90){
                            //右侧时线的方向
                            pos2xFinal = mChart.getWidth() - Utils.convertDpToPixel(16);
                            // Paired with the LEFT alignment, the text ends at the line's end. At
                            // width 1080 and density 3, pos2xFinal is 1032, and a 60px-wide value
                            // spans 972 to 1032.
                            finalTextPosX = pos2xFinal - mValuePaint.measureText(formatInt(String.valueOf(pe.getValue())));
                        }else{
                            //左侧时线的方向
                            pos2xFinal = 0 + Utils.convertDpToPixel(16);
                            // Paired with the RIGHT alignment, text drawn at pos2xFinal + width
                            // ends there and so starts at the 16dp margin.
                            finalTextPosX = pos2xFinal + mValuePaint.measureText(formatInt(String.valueOf(pe.getValue())));
                        }
                        //绘制折线
                        if (dataSet.getValueLineColor() != ColorTemplate.COLOR_NONE) {
                            // The start dot is drawn filled with a 3dp radius, then the style is
                            // set back to stroke for the two line segments.
                            mValueLinePaint.setStyle(Paint.Style.FILL);
                            /*Draw a dot at the start of the line*/
                            c.drawCircle( startX , startY , Utils.convertDpToPixel(3) , mValueLinePaint );

                            mValueLinePaint.setStyle(Paint.Style.STROKE);
                            c.drawLine(startX, startY, insertPointX, insertPointY, mValueLinePaint);

                            c.drawLine(insertPointX, insertPointY, pos2xFinal, insertPointY, mValueLinePaint);
                        }

                        // The value sits 4dp above the horizontal line and the label one
                        // lineHeight below it. Both are passed through formatInt, and both end at
                        // pos2xFinal because the entry-label paint was aligned the same way as the
                        // value paint.
                        if(drawXOutside&&drawYOutside){
                            //Draw value text
                            mValuePaint.setColor(Color.parseColor("#172F4A"));
                            c.drawText(formatInt(String.valueOf(pe.getValue())), finalTextPosX, insertPointY - Utils.convertDpToPixel(4), mValuePaint);

                            // Entries without a label get only their value.
                            if (j < data.getEntryCount() && pe.getLabel() != null) {
                                String namedata = formatInt(pe.getLabel());
                                float insertX = (transformedAngle % 360 > 270 || transformedAngle % 360 <= 90) ?
                                        pos2xFinal - getPaintEntryLabels().measureText(namedata) :
                                        pos2xFinal + getPaintEntryLabels().measureText(namedata);
                                drawEntryLabel(c, namedata, insertX, insertPointY + lineHeight);
                            }
                        }else if (drawXOutside) { //Only the words
                            if (j < data.getEntryCount() && pe.getLabel() != null) {
                                String namedata = formatInt(pe.getLabel());
                                float insertX = (transformedAngle % 360 > 270 || transformedAngle % 360 <= 90) ?
                                        pos2xFinal - getPaintEntryLabels().measureText(namedata) :
                                        pos2xFinal + getPaintEntryLabels().measureText(namedata);
                                drawEntryLabel(c, namedata, insertX, insertPointY + lineHeight);
                            }
                        } else if (drawYOutside) { //Only the value
                            mValuePaint.setColor(Color.parseColor("#172F4A"));
                            c.drawText(formatInt(String.valueOf(pe.getValue())), finalTextPosX, insertPointY - Utils.convertDpToPixel(4), mValuePaint);
                        }
                    }

                    if (drawXInside || drawYInside) {

                        if (drawXInside && drawYInside) {

                            // Inside-slice text is drawn at labelRadius with centred alignment.
                            // Values here are not passed through formatInt, so a value of 12 shows
                            // as "12.0".
                            x = centerCircleBox.x + labelRadius * sliceXBase;
                            y = centerCircleBox.y + labelRadius * sliceYBase;

                            mValuePaint.setTextAlign(Paint.Align.CENTER);
                            mValuePaint.setColor(Color.parseColor("#172F4A"));
                            c.drawText(String.valueOf(pe.getValue()), x, y, mValuePaint);
                            if (j < data.getEntryCount() && pe.getLabel() != null)
                                drawEntryLabel(c, pe.getLabel(), x, y + lineHeight);

                        } else if (drawXInside) {

                            x = centerCircleBox.x + labelRadius * sliceXBase;
                            // With a single inside text, half a line is added to y so the text
                            // sits roughly centred on the label point.
                            y = centerCircleBox.y + labelRadius * sliceYBase + lineHeight / 2f;

                            mValuePaint.setTextAlign(Paint.Align.CENTER);
                            if (j < data.getEntryCount() && pe.getLabel() != null)
                                drawEntryLabel(c, pe.getLabel(), x, y);

                        } else if (drawYInside) {

                            x = centerCircleBox.x + labelRadius * sliceXBase;
                            y = centerCircleBox.y + labelRadius * sliceYBase + lineHeight / 2f;

                            mValuePaint.setTextAlign(Paint.Align.CENTER);
                            mValuePaint.setColor(Color.parseColor("#172F4A"));
                            c.drawText(String.valueOf(pe.getValue()), x, y, mValuePaint);
                        }

                    }
                }
                // Icons are handled outside the text branch, so they are drawn for any entry with
                // an icon while the data set enables icons, even when no text is drawn.
                if (pe.getIcon() != null && dataSet.isDrawIconsEnabled()) {

                    Drawable icon = pe.getIcon();

                    float x = (labelRadius + iconsOffset.y) * sliceXBase + centerCircleBox.x;
                    float y = (labelRadius + iconsOffset.y) * sliceYBase + centerCircleBox.y;
                    y += iconsOffset.x;

                    Utils.drawImage(
                            c,
                            icon,
                            (int)x,
                            (int)y,
                            icon.getIntrinsicWidth(),
                            icon.getIntrinsicHeight());
                }

                // Moves to the next slot of drawAngles and absoluteAngles for the next drawn
                // entry.
                angleIndex++;

            }
            // The icon offset came from the MPPointF pool and goes back here, once per data set.
            MPPointF.recycleInstance(iconsOffset);
        }
        // The centre point the chart handed out is pooled too and returned once the loops end.
        MPPointF.recycleInstance(centerCircleBox);
        c.restore();
    }

    /**
     * If the whole string is a number, it is parsed and truncated toward zero, so "12.7" becomes
     * "12" and "-3.5" becomes "-3". Any other string, such as a label with a count, is returned
     * unchanged.
     */
    private String formatInt(String s){
        // Matches an optional minus, digits, an optional dot and optional digits, so "12." passes
        // while ".5", "+3" and "1e5" do not. The pattern is compiled anew on every call.
        Pattern p = Pattern.compile("-?[0-9]+(\\.)?[0-9]*");
        Matcher m = p.matcher(s);
        if(m.matches()){
            float f = Float.parseFloat(s);
            // The cast truncates toward zero. A value beyond the int range clamps, so
            // "99999999999" returns "2147483647".
            int i = (int)f;
            return String.valueOf(i);
        }else{
            return s;
        }
    }

}
