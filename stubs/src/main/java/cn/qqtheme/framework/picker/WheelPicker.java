/*
 * Stand-in for AndroidPicker's WheelPicker (cn.qqtheme.framework.picker), which no registry
 * serves: the shared base of the pickers. It keeps the wheel styling and shows the picker as an
 * android.app.AlertDialog: an optional header view, the centre view (the wheels), an optional
 * footer view, and 取消 / 确定 buttons unless a header view replaces them (as in the library,
 * where the header takes the place of the cancel/submit bar). 确定 calls onSubmit().
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.qqtheme.framework.widget.WheelView;

public abstract class WheelPicker {
    protected final Activity activity;
    protected int offset = 3;
    protected int textSize = 16;
    protected int textColor = 0xFF0288CE;
    protected int labelTextColor = 0xFF0288CE;
    protected Integer cancelTextColor;
    protected Integer submitTextColor;
    /**
     * topLineVisible is set but never read in this stub, so no top line is drawn whatever it
     * holds. In the library, this flag shows or hides the line under the picker's top bar.
     */
    protected boolean topLineVisible = true;
    protected boolean dividerVisible = true;
    protected int contentLeftRight;
    protected int contentTopBottom;

    private View headerView;
    private View footerView;
    private View centerView;
    private AlertDialog dialog;

    public WheelPicker(Activity activity) {
        this.activity = activity;
    }

    /** The wheels; built once, on first use. */
    protected abstract View makeCenterView();

    /** Called when 确定 is pressed. */
    protected abstract void onSubmit();

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setLabelTextColor(int labelTextColor) {
        this.labelTextColor = labelTextColor;
    }

    public void setCancelTextColor(int color) {
        this.cancelTextColor = color;
    }

    public void setSubmitTextColor(int color) {
        this.submitTextColor = color;
    }

    public void setTopLineVisible(boolean visible) {
        this.topLineVisible = visible;
    }

    public void setDividerVisible(boolean visible) {
        this.dividerVisible = visible;
    }

    public void setContentPadding(int leftRight, int topBottom) {
        this.contentLeftRight = leftRight;
        this.contentTopBottom = topBottom;
    }

    public void setHeaderView(View view) {
        this.headerView = view;
    }

    public void setFooterView(View view) {
        this.footerView = view;
    }

    public View getContentView() {
        if (centerView == null) centerView = makeCenterView();
        return centerView;
    }

    /** A wheel styled with this picker's settings. */
    protected WheelView createWheelView() {
        WheelView wheel = new WheelView(activity);
        wheel.setOffset(offset);
        wheel.setTextSize(textSize);
        wheel.setTextColor(textColor);
        wheel.setDividerConfig(new WheelView.DividerConfig().setVisible(dividerVisible));
        return wheel;
    }

    protected TextView createLabelView(String label) {
        TextView view = new TextView(activity);
        view.setText(label == null ? "" : label);
        view.setTextSize(textSize);
        view.setTextColor(labelTextColor);
        return view;
    }

    public void show() {
        if (dialog == null) {
            LinearLayout root = new LinearLayout(activity);
            root.setOrientation(LinearLayout.VERTICAL);
            if (headerView != null) root.addView(detach(headerView));
            View center = detach(getContentView());
            center.setPadding(contentLeftRight, contentTopBottom, contentLeftRight, contentTopBottom);
            root.addView(center, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (footerView != null) root.addView(detach(footerView));
            AlertDialog.Builder builder = new AlertDialog.Builder(activity).setView(root);
            if (headerView == null) {
                builder.setNegativeButton("取消", null);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        onSubmit();
                    }
                });
            }
            dialog = builder.create();
            if (dialog.getWindow() != null) dialog.getWindow().setGravity(Gravity.BOTTOM);
        }
        dialog.show();
        color(dialog.getButton(DialogInterface.BUTTON_NEGATIVE), cancelTextColor);
        color(dialog.getButton(DialogInterface.BUTTON_POSITIVE), submitTextColor);
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    private static void color(Button button, Integer color) {
        if (button != null && color != null) button.setTextColor(color);
    }

    private static View detach(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) ((ViewGroup) parent).removeView(view);
        return view;
    }
}
