/*
 * Stand-in for Android-PickerView's options picker (com.bigkoo.pickerview.view.OptionsPickerView):
 * a dialog with one list per level (province, city, district); choosing in one level refills the
 * next, and 确定 hands the chosen positions to the OnOptionsSelectListener.
 */
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OptionsPickerView<T> {
    private final Dialog dialog;
    private final OnOptionsSelectListener listener;
    private final ListView[] levels = new ListView[3];
    private final int textColor;
    private final int textSize;
    private List<T> options1 = Collections.emptyList();
    private List<List<T>> options2;
    private List<List<List<T>>> options3;
    private final int[] chosen = new int[3];

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, String title,
                             int dividerColor, int textColor, int textSize) {
        this.listener = listener;
        this.textColor = textColor;
        this.textSize = textSize;
        // Android-PickerView, by default, lays its picker over the activity's root view rather
        // than in a Dialog, and shows scrolling wheels; this stub always uses a Dialog with plain
        // lists.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = barButton(context, "取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        final TextView submit = barButton(context, "确定");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                OptionsPickerView.this.listener.onOptionsSelect(chosen[0], chosen[1], chosen[2], submit);
            }
        });
        bar.addView(cancel);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        box.addView(bar);

        LinearLayout wheels = new LinearLayout(context);
        for (int i = 0; i < levels.length; i++) {
            final int level = i;
            ListView list = new ListView(context);
            list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            list.setDivider(new ColorDrawable(dividerColor));
            list.setDividerHeight(1);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    choose(level, position);
                }
            });
            levels[i] = list;
            wheels.addView(list, new LinearLayout.LayoutParams(0, 600, 1));
        }
        box.addView(wheels);
        dialog.setContentView(box);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    private static TextView barButton(Context context, String text) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(0xff0ab2fb);
        button.setPadding(32, 24, 32, 24);
        return button;
    }

    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        this.options1 = options1 == null ? Collections.<T>emptyList() : options1;
        this.options2 = options2;
        this.options3 = options3;
        levels[1].setVisibility(options2 == null ? View.GONE : View.VISIBLE);
        levels[2].setVisibility(options3 == null ? View.GONE : View.VISIBLE);
        fill(0, this.options1);
        choose(0, 0);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /** A choice at one level; the levels below it start again at their first item. */
    private void choose(int level, int position) {
        chosen[level] = position;
        levels[level].setItemChecked(position, true);
        // The lower level always restarts at its first item here; Android-PickerView, by default,
        // keeps the lower wheel's old position, clamped to the new list's size.
        if (level == 0 && options2 != null) {
            fill(1, position < options2.size() ? options2.get(position) : Collections.<T>emptyList());
            choose(1, 0);
        } else if (level == 1 && options3 != null) {
            List<List<T>> areas = chosen[0] < options3.size() ? options3.get(chosen[0]) : null;
            fill(2, areas != null && position < areas.size() ? areas.get(position) : Collections.<T>emptyList());
            choose(2, 0);
        }
    }

    private void fill(int level, List<T> items) {
        List<String> texts = new ArrayList<>();
        for (T item : items) {
            // A null item shows as "null" and an Integer as plain digits here;
            // Android-PickerView's wheel shows an empty string for null and writes integers below
            // ten with a leading zero.
            texts.add(item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item));
        }
        levels[level].setAdapter(new ArrayAdapter<String>(levels[level].getContext(),
                android.R.layout.simple_list_item_activated_1, texts) {
            @Override
            public View getView(int position, View convertView, android.view.ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextColor(textColor);
                view.setTextSize(textSize);
                return view;
            }
        });
    }
}
