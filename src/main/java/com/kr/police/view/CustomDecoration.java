/*
 * Reserves a gap of size pixels after every item and paints the divider drawable into that gap.
 * getItemOffsets makes the gap, below each item in a vertical list or to its right in a horizontal
 * one. onDraw then gives the drawable the same strip next to each child and draws it. Both methods
 * rely on the same vertical flag and size.
 */
package com.kr.police.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A divider drawn after each row of a list: below it when vertical (LinearLayoutManager.VERTICAL),
 * right of it when horizontal, as thick as the given size in pixels.
 */
public class CustomDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final boolean vertical;
    private final int size;

    public CustomDecoration(Context context, int orientation, int drawableRes, int size) {
        this.divider = ContextCompat.getDrawable(context, drawableRes);
        // Any orientation other than VERTICAL is treated as horizontal.
        this.vertical = orientation == LinearLayoutManager.VERTICAL;
        this.size = size;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (vertical) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Only the children laid out at the moment are visited, and the last item gets a divider
        // too.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (vertical) {
                divider.setBounds(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + size);
            } else {
                divider.setBounds(child.getRight(), child.getTop(), child.getRight() + size, child.getBottom());
            }
            divider.draw(c);
        }
    }
}
