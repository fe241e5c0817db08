/*
 * Shows a grey circle as the right-hand compound drawable while the field holds text, and empties
 * the field when a touch ends over that circle. The text watcher adds or removes the circle after
 * every edit. onTouchEvent checks that the circle is present before testing where the finger was
 * lifted.
 */
package com.kr.police.widget;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * A text field with a clear button at its end while it holds text; tapping the button empties it.
 */
public class ClearEditText extends EditText {
    private final ShapeDrawable clearIcon = new ShapeDrawable(new OvalShape());

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The circle is 80% of the text size, so a 40 px text gives a 32 px circle. The bounds
        // must be set because setCompoundDrawables uses them as they are.
        int size = (int) (getTextSize() * 0.8f);
        clearIcon.getPaint().setColor(0xffbbbbbb);
        clearIcon.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text set from XML arrives before this watcher is added, so it shows no circle
                // until the next edit.
                setCompoundDrawables(null, null, s.length() > 0 ? clearIcon : null, null);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit area is a strip as wide as the icon just inside the right padding. With width
        // 600, padding 20 and icon 32, any x of 548 or more counts. The touch is consumed, so no
        // cursor placement follows it.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - clearIcon.getBounds().width()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
