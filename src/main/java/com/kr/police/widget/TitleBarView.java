package com.kr.police.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A screen's title bar: a back button that closes the screen, and the title. Blue with white text
 * by default; setWhiteTheme turns it white with dark text.
 */
public class TitleBarView extends FrameLayout {
    private final TextView leftBtn;
    private final TextView title;

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        leftBtn = new TextView(context);
        leftBtn.setText("返回");
        leftBtn.setGravity(Gravity.CENTER);
        leftBtn.setPadding(dp(16), 0, dp(16), 0);
        leftBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
        addView(leftBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START));

        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setSingleLine(true);
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setColors(0xff0ab2fb, Color.WHITE);
    }

    public void setText(String text) {
        title.setText(text);
    }

    public void setWhiteTheme() {
        setColors(Color.WHITE, 0xff333333);
    }

    /** Replaces what the back button does (by default it closes the screen). */
    public void setLeftBtnOnClickListener(OnClickListener listener) {
        leftBtn.setOnClickListener(listener);
    }

    private void setColors(int background, int text) {
        setBackgroundColor(background);
        title.setTextColor(text);
        leftBtn.setTextColor(text);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
