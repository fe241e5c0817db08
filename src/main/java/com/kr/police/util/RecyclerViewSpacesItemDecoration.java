package com.kr.police.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.HashMap;

/**
 * Space around each item, in px: "top_decoration", "left_decoration" and "right_decoration" from
 * the map, and lastRowBottom below the items of the last row of a list or grid of spanCount
 * columns.
 */
public class RecyclerViewSpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final HashMap<String, Integer> spaces;
    private final int spanCount;
    private final int lastRowBottom;

    public RecyclerViewSpacesItemDecoration(HashMap<String, Integer> spaces, int spanCount, int lastRowBottom) {
        this.spaces = spaces;
        this.spanCount = spanCount;
        this.lastRowBottom = lastRowBottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = space("top_decoration");
        outRect.left = space("left_decoration");
        outRect.right = space("right_decoration");
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        if (position >= 0 && position / spanCount == (count - 1) / spanCount) {
            outRect.bottom = lastRowBottom;
        }
    }

    private int space(String key) {
        Integer value = spaces.get(key);
        return value == null ? 0 : value;
    }
}
