/*
 * Stand-in for the banner library (com.youth.banner 1.x API), served only as 2.x on AndroidX with
 * another API: told which slide was tapped.
 */
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
