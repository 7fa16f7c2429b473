/*
 * Stand-in for AndroidPicker's WheelView (cn.qqtheme.framework.widget), which no registry
 * serves: a plain View that draws its items as a vertical wheel around the selected one, keeps
 * the selected index and reports selection changes. Dragging moves the selection one row per
 * item height; a tap on a row above or below the centre selects that row.
 */
package cn.qqtheme.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WheelView extends View {

    public interface OnItemSelectListener {
        void onSelected(int index);
    }

    /** Lines above and below the selected row. */
    public static class DividerConfig {
        protected boolean visible = true;
        protected int color = 0xFF83CDE6;
        protected int alpha = 220;
        protected float thick = 2f;

        public DividerConfig setVisible(boolean visible) {
            this.visible = visible;
            return this;
        }

        public DividerConfig setColor(int color) {
            this.color = color;
            return this;
        }

        public DividerConfig setAlpha(int alpha) {
            this.alpha = alpha;
            return this;
        }

        public DividerConfig setThick(float thick) {
            this.thick = thick;
            return this;
        }
    }

    private final List<String> items = new ArrayList<>();
    private int selectedIndex;
    private int offset = 3;
    private int textColorNormal = 0xFF999999;
    private int textColorFocus = 0xFF0288CE;
    private boolean cycleDisable = true;
    private DividerConfig dividerConfig = new DividerConfig();
    private OnItemSelectListener onItemSelectListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downY;
    private int downIndex;
    private boolean dragged;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        setTextSize(16);
        setClickable(true);
    }

    public final void setItems(List<String> list) {
        setItems(list, 0);
    }

    /** Replaces the items and selects index (clamped into range) without notifying. */
    public final void setItems(List<String> list, int index) {
        items.clear();
        if (list != null) items.addAll(list);
        selectedIndex = items.isEmpty() ? 0 : Math.max(0, Math.min(index, items.size() - 1));
        requestLayout();
        invalidate();
    }

    public final void setItems(String[] list) {
        setItems(list == null ? null : Arrays.asList(list), 0);
    }

    public final List<String> getItems() {
        return new ArrayList<>(items);
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }

    /** Out-of-range indexes (e.g. -1 from indexOf) are ignored; a change notifies the listener. */
    public final void setSelectedIndex(int index) {
        if (index < 0 || index >= items.size() || index == selectedIndex) return;
        selectedIndex = index;
        invalidate();
        // The listener fires on every change, including each row passed during a drag, whereas
        // AndroidPicker's wheel reports the selection once its scroll has stopped.
        if (onItemSelectListener != null) onItemSelectListener.onSelected(index);
    }

    public final String getSelectedItem() {
        return items.isEmpty() ? "" : items.get(selectedIndex);
    }

    public final void setOnItemSelectListener(OnItemSelectListener listener) {
        this.onItemSelectListener = listener;
    }

    /** Text size in sp. */
    public final void setTextSize(float sp) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                getResources().getDisplayMetrics()));
        requestLayout();
        invalidate();
    }

    public final void setTextColor(int colorFocus) {
        this.textColorFocus = colorFocus;
        invalidate();
    }

    public final void setTextColor(int colorNormal, int colorFocus) {
        this.textColorNormal = colorNormal;
        this.textColorFocus = colorFocus;
        invalidate();
    }

    /** Rows shown above and below the selected one. */
    public final void setOffset(int offset) {
        this.offset = Math.max(1, offset);
        requestLayout();
        invalidate();
    }

    public final void setCycleDisable(boolean cycleDisable) {
        this.cycleDisable = cycleDisable;
        invalidate();
    }

    public final void setDividerConfig(DividerConfig config) {
        this.dividerConfig = config == null ? new DividerConfig().setVisible(false) : config;
        invalidate();
    }

    public final void setLineConfig(DividerConfig config) {
        setDividerConfig(config);
    }

    private int itemHeight() {
        return (int) (paint.getTextSize() * 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = paint.measureText("0000");
        for (String item : items) widest = Math.max(widest, paint.measureText(item));
        int width = (int) widest + getPaddingLeft() + getPaddingRight() + itemHeight();
        int height = itemHeight() * (offset * 2 + 1) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /** The item index shown at row (selected + delta), or -1 for an empty row. */
    private int indexAt(int delta) {
        int index = selectedIndex + delta;
        if (items.isEmpty()) return -1;
        if (!cycleDisable) return ((index % items.size()) + items.size()) % items.size();
        return index >= 0 && index < items.size() ? index : -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int itemHeight = itemHeight();
        float centerTop = (getHeight() - itemHeight) / 2f;
        float x = getWidth() / 2f;
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int delta = -offset; delta <= offset; delta++) {
            int index = indexAt(delta);
            if (index < 0) continue;
            float top = centerTop + delta * itemHeight;
            float baseline = top + (itemHeight - fm.bottom - fm.top) / 2f;
            paint.setColor(delta == 0 ? textColorFocus : textColorNormal);
            canvas.drawText(items.get(index), x, baseline, paint);
        }
        if (dividerConfig.visible) {
            paint.setColor(dividerConfig.color);
            paint.setAlpha(dividerConfig.alpha);
            paint.setStrokeWidth(dividerConfig.thick);
            canvas.drawLine(0, centerTop, getWidth(), centerTop, paint);
            canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, paint);
            paint.setAlpha(255);
        }
    }

    private void moveTo(int index) {
        if (items.isEmpty()) return;
        if (cycleDisable) index = Math.max(0, Math.min(index, items.size() - 1));
        else index = ((index % items.size()) + items.size()) % items.size();
        setSelectedIndex(index);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int itemHeight = Math.max(1, itemHeight());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downIndex = selectedIndex;
                dragged = false;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dy = downY - event.getY();
                if (Math.abs(dy) > itemHeight / 4f) dragged = true;
                // The selection jumps by whole rows while the finger moves and stays where it is
                // on release, with no fling or settling scroll like the library's wheel has.
                if (dragged) moveTo(downIndex + Math.round(dy / itemHeight));
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    float centerTop = (getHeight() - itemHeight) / 2f;
                    int rows = (int) Math.floor((event.getY() - centerTop) / itemHeight);
                    if (rows != 0) moveTo(selectedIndex + rows);
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
