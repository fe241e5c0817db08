/*
 * Builds a dialog in code that sits at the bottom of the screen, with a cancel/confirm bar over
 * five NumberPicker wheels. It parses the start and end bounds with the same formatter it uses for
 * output, and limits the year wheel to the years of those bounds. show must be called to set the
 * wheels and size the day wheel before the dialog appears. Changing the year or month resizes the
 * day wheel to that month's length. On confirm the wheels are read into a Calendar, held within
 * the bounds and formatted back into text for the handler.
 */
package com.kr.police.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A dialog with wheels for year, month, day, hour and minute between a start and an end time
 * ("yyyy-MM-dd HH:mm:ss"); 确定 hands the chosen time, in the same form, to the ResultHandler.
 */
public class CustomDatePicker {

    public interface ResultHandler {
        void handle(String time);
    }

    /**
     * Used both for parsing the inputs and for formatting the result, so both follow one pattern.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    private final ResultHandler handler;
    private final Calendar start = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();
    private final Dialog dialog;
    private final NumberPicker year;
    private final NumberPicker month;
    private final NumberPicker day;
    private final NumberPicker hour;
    private final NumberPicker minute;

    /**
     * startTime and endTime must match the pattern. Anything else becomes the moment of
     * construction.
     */
    public CustomDatePicker(Context context, ResultHandler resultHandler, String startTime, String endTime) {
        handler = resultHandler;
        start.setTime(parse(startTime));
        end.setTime(parse(endTime));

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = button(context, "取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView title = new TextView(context);
        title.setText("选择时间");
        title.setGravity(Gravity.CENTER);
        TextView ok = button(context, "确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler gets the time after the dialog has been dismissed and after chosen()
                // has held it within the bounds.
                dialog.dismiss();
                handler.handle(format.format(chosen().getTime()));
            }
        });
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(ok);
        box.addView(bar);

        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER_VERTICAL);
        // The padding is in raw pixels, not dp.
        wheels.setPadding(16, 0, 16, 16);
        year = wheel(context, wheels, "年");
        month = wheel(context, wheels, "月");
        day = wheel(context, wheels, "日");
        hour = wheel(context, wheels, "时");
        minute = wheel(context, wheels, "分");
        // Only the year is limited here. Months, days, hours and minutes outside the bounds can
        // still be picked and are pulled back into range on confirm.
        year.setMinValue(start.get(Calendar.YEAR));
        year.setMaxValue(end.get(Calendar.YEAR));
        month.setMinValue(1);
        month.setMaxValue(12);
        hour.setMinValue(0);
        hour.setMaxValue(23);
        minute.setMinValue(0);
        minute.setMaxValue(59);
        NumberPicker.OnValueChangeListener dayRange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        };
        // The hour and minute wheels have fixed ranges and need no listener.
        year.setOnValueChangedListener(dayRange);
        month.setOnValueChangedListener(dayRange);
        box.addView(wheels);
        dialog.setContentView(box);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    private static TextView button(Context context, String text) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(0xff0ab2fb);
        button.setPadding(32, 24, 32, 24);
        return button;
    }

    private static NumberPicker wheel(Context context, LinearLayout wheels, String unit) {
        NumberPicker picker = new NumberPicker(context);
        // Blocks focus on the picker's inner text box, so its value cannot be typed in.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wheels.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView label = new TextView(context);
        label.setText(unit);
        wheels.addView(label);
        return picker;
    }

    private Date parse(String time) {
        try {
            // SimpleDateFormat is lenient by default, so an out-of-range field rolls over, for
            // example month 13 becomes January of the next year. Only text that does not fit the
            // pattern falls back to now.
            return format.parse(time);
        } catch (ParseException e) {
            return new Date();
        }
    }

    private void updateDays() {
        Calendar firstOfMonth = Calendar.getInstance();
        // clear() removes the current time of day, and day 1 is always valid, so getActualMaximum
        // gives the month's length. For example, February 2024 gives 29 and February 2023 gives
        // 28.
        firstOfMonth.clear();
        firstOfMonth.set(year.getValue(), this.month.getValue() - 1, 1);
        day.setMinValue(1);
        day.setMaxValue(firstOfMonth.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /** The time on the wheels, kept within the start and end times. */
    private Calendar chosen() {
        Calendar time = Calendar.getInstance();
        time.clear();
        // The day starts as 1 so the month's length can be measured before the real day is placed.
        // This prevents a day such as 31 February from rolling into March.
        time.set(year.getValue(), month.getValue() - 1, 1, hour.getValue(), minute.getValue(), 0);
        // A day beyond the month's end is cut to its last day, so 31 on the wheel in April gives
        // 30.
        time.set(Calendar.DAY_OF_MONTH, Math.min(day.getValue(), time.getActualMaximum(Calendar.DAY_OF_MONTH)));
        // The bound Calendar itself is returned. With a start of "2024-01-01 08:30:15", any
        // earlier wheel time gives exactly that start, seconds included.
        if (time.before(start)) {
            return start;
        }
        if (time.after(end)) {
            return end;
        }
        return time;
    }

    /** Opens the wheels at the given time ("yyyy-MM-dd HH:mm:ss"). */
    public void show(String time) {
        Calendar current = Calendar.getInstance();
        current.setTime(parse(time));
        // The year and month are set before updateDays so that the day range is built for the
        // month being shown.
        year.setValue(current.get(Calendar.YEAR));
        month.setValue(current.get(Calendar.MONTH) + 1);
        updateDays();
        // The day is set only after the range for this month exists, so a previous month's range
        // cannot narrow it.
        day.setValue(current.get(Calendar.DAY_OF_MONTH));
        hour.setValue(current.get(Calendar.HOUR_OF_DAY));
        minute.setValue(current.get(Calendar.MINUTE));
        dialog.show();
    }

    /** With false the hour and minute wheels are hidden and keep the time show() was given. */
    public void showSpecificTime(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        LinearLayout wheels = (LinearLayout) hour.getParent();
        // Hides the hour wheel and every view after it: its label, the minute wheel and the minute
        // label. This relies on the order the constructor added them in.
        for (int i = wheels.indexOfChild(hour); i < wheels.getChildCount(); i++) {
            wheels.getChildAt(i).setVisibility(visibility);
        }
    }

    /** Whether a wheel runs on from its last value to its first. */
    public void setIsLoop(boolean loop) {
        year.setWrapSelectorWheel(loop);
        month.setWrapSelectorWheel(loop);
        day.setWrapSelectorWheel(loop);
        hour.setWrapSelectorWheel(loop);
        minute.setWrapSelectorWheel(loop);
    }
}
