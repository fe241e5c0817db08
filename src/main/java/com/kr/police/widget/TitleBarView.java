package com.kr.police.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.kr.police.R;

/**
 * A screen's title bar: a back button that closes the screen, the title, and a right button
 * (hidden until a screen shows it; a "more" image until a screen sets its own). Blue with white
 * text by default; setWhiteTheme turns it white with dark text.
 */
public class TitleBarView extends FrameLayout {
    private final TextView leftBtn;
    private final TextView title;
    private final ImageView rightBtn;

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

        rightBtn = new ImageView(context);
        rightBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        rightBtn.setPadding(dp(12), dp(12), dp(12), dp(12));
        rightBtn.setImageResource(R.drawable.icon_more_heng);
        rightBtn.setVisibility(GONE);
        addView(rightBtn, new LayoutParams(dp(48), LayoutParams.MATCH_PARENT, Gravity.END));
        setColors(0xff0ab2fb, Color.WHITE);
    }

    public void setRightBtnVisibility(int visibility) {
        rightBtn.setVisibility(visibility);
    }

    public void setRightBtnOnClickListener(OnClickListener listener) {
        rightBtn.setOnClickListener(listener);
    }

    public void setRightBtnResource(int resId) {
        rightBtn.setImageResource(resId);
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
