package com.kr.police.widget.audio;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Locale;

/**
 * The box shown in the middle of the screen while a voice clip is recorded: what is happening and
 * how long the recording has run.
 */
public class AudioRecoderDialog extends PopupWindow {
    private final LinearLayout box;
    private final TextView time;

    public AudioRecoderDialog(Context context) {
        super(context);
        box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(48, 48, 48, 48);
        box.setBackgroundColor(0xff333333);
        TextView hint = new TextView(context);
        hint.setText("正在录音，松开结束");
        hint.setTextColor(Color.WHITE);
        box.addView(hint);
        time = new TextView(context);
        time.setTextColor(Color.WHITE);
        time.setTextSize(24);
        time.setGravity(Gravity.CENTER);
        box.addView(time);
        setTime(0);
        setContentView(box);
        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(false);
    }

    /** How opaque the box is, from 0 to 1. */
    public void setShowAlpha(float alpha) {
        box.setAlpha(alpha);
    }

    /** The time recorded so far. */
    public void setTime(long millis) {
        long seconds = millis / 1000;
        time.setText(String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60));
    }
}
