/*
 * Stand-in for the banner library (com.youth.banner 1.x API), served only as 2.x on AndroidX with
 * another API: the slide animations, as page transformer classes.
 */
package com.youth.banner;

import android.support.v4.view.ViewPager;
import android.view.View;

public class Transformer {
    public static Class<? extends ViewPager.PageTransformer> Default = DefaultTransformer.class;

    /** Slides move side by side, as a ViewPager moves them by itself. */
    public static class DefaultTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
        }
    }
}
