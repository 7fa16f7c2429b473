/*
 * Stand-in for AndroidPicker's DatePicker (cn.qqtheme.framework.picker), which no registry
 * serves: year / month / day wheels (with their labels between them) in a dialog, limited to
 * the range; 确定 hands the date to the OnYearMonthDayPickListener as strings, month and day
 * filled to two digits as the library does ("2024", "03", "07").
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import cn.qqtheme.framework.widget.WheelView;

public class DatePicker extends WheelPicker {

    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }

    private int startYear = 2010, startMonth = 1, startDay = 1;
    private int endYear = 2030, endMonth = 12, endDay = 31;
    private int year, month, day;
    private String yearLabel = "年", monthLabel = "月", dayLabel = "日";
    private boolean resetWhileWheel = true;
    private OnYearMonthDayPickListener onDatePickListener;

    private WheelView yearView, monthView, dayView;
    private final List<Integer> years = new ArrayList<>();
    private final List<Integer> months = new ArrayList<>();
    private final List<Integer> days = new ArrayList<>();

    public DatePicker(Activity activity) {
        super(activity);
        Calendar today = Calendar.getInstance();
        year = today.get(Calendar.YEAR);
        month = today.get(Calendar.MONTH) + 1;
        day = today.get(Calendar.DAY_OF_MONTH);
    }

    public void setRangeStart(int startYear, int startMonth, int startDay) {
        this.startYear = startYear;
        this.startMonth = startMonth;
        this.startDay = startDay;
        refresh();
    }

    public void setRangeEnd(int endYear, int endMonth, int endDay) {
        this.endYear = endYear;
        this.endMonth = endMonth;
        this.endDay = endDay;
        refresh();
    }

    public void setSelectedItem(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
        refresh();
    }

    /** false keeps the picked month and day (clamped) when the year or month changes. */
    public void setResetWhileWheel(boolean resetWhileWheel) {
        this.resetWhileWheel = resetWhileWheel;
    }

    public void setLabel(String yearLabel, String monthLabel, String dayLabel) {
        this.yearLabel = yearLabel;
        this.monthLabel = monthLabel;
        this.dayLabel = dayLabel;
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        this.onDatePickListener = listener;
    }

    @Override
    protected View makeCenterView() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        yearView = createWheelView();
        monthView = createWheelView();
        dayView = createWheelView();
        layout.addView(yearView);
        layout.addView(createLabelView(yearLabel));
        layout.addView(monthView);
        layout.addView(createLabelView(monthLabel));
        layout.addView(dayView);
        layout.addView(createLabelView(dayLabel));
        yearView.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
            public void onSelected(int index) {
                year = years.get(index);
                if (resetWhileWheel) {
                    month = 0;
                    day = 0;
                }
                refresh();
            }
        });
        monthView.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
            public void onSelected(int index) {
                month = months.get(index);
                if (resetWhileWheel) day = 0;
                refresh();
            }
        });
        dayView.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
            public void onSelected(int index) {
                day = days.get(index);
            }
        });
        refresh();
        return layout;
    }

    /** Rebuilds the year, month and day lists for the range and clamps the selection into them. */
    private void refresh() {
        year = fill(years, startYear, endYear, year);
        int monthFrom = year == startYear ? startMonth : 1;
        int monthTo = year == endYear ? endMonth : 12;
        month = fill(months, monthFrom, monthTo, month);
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        int dayFrom = year == startYear && month == startMonth ? startDay : 1;
        int dayTo = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (year == endYear && month == endMonth) dayTo = Math.min(dayTo, endDay);
        day = fill(days, dayFrom, dayTo, day);
        if (yearView != null) {
            yearView.setItems(labels(years, false), years.indexOf(year));
            monthView.setItems(labels(months, true), months.indexOf(month));
            dayView.setItems(labels(days, true), days.indexOf(day));
        }
    }

    private static int fill(List<Integer> list, int from, int to, int selected) {
        list.clear();
        for (int i = from; i <= Math.max(from, to); i++) list.add(i);
        return Math.max(from, Math.min(selected, Math.max(from, to)));
    }

    private static List<String> labels(List<Integer> values, boolean twoDigits) {
        List<String> out = new ArrayList<>();
        for (Integer value : values) out.add(twoDigits ? twoDigits(value) : String.valueOf(value));
        return out;
    }

    private static String twoDigits(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    @Override
    protected void onSubmit() {
        if (onDatePickListener != null) {
            onDatePickListener.onDatePicked(String.valueOf(year), twoDigits(month), twoDigits(day));
        }
    }
}
