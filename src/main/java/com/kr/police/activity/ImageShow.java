/*
 * Full-screen image viewer that pages through photos. The intent supplies one of three sources:
 * local file paths ("timages"), a list of URLs or relative paths ("photos"), or a single "photo".
 * Each source builds an array of PhotoViews that Picasso loads into. The adapter reads that shared
 * array and adds or removes its views as pages. The back view closes the screen.
 */
package com.kr.police.activity;

import android.graphics.PointF;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.kr.police.R;
import com.kr.police.util.GlobalSet;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * 大图浏览界面
 */
public class ImageShow extends BaseActivity implements ViewPager.OnPageChangeListener {
    private int index;
    /**
     * Replaced by each setImag/setImagUrl call. MyAdapter reads whichever array was built last.
     */
    private PhotoView[] mImageViews;
    private PointF startPoint = new PointF();
    private boolean isClose;
    private ViewPager viewPager;
    private FrameLayout frameLayout;
    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_image_show);
        // The layout is inflated again and set as content, so the view lookups below find views in
        // this second copy.
        view = getLayoutInflater().inflate(
                R.layout.act_image_show, null);
        setContentView(view);
        viewPager = findViewById(R.id.act_image_show_viewpager);
        frameLayout = findViewById(R.id.act_image_show_fl);
        View back = findViewById(R.id.act_image_show_back);
        // The start index applies to the path and URL lists. A single photo opens at its only page.
        index = getIntent().getIntExtra("index", 0);

        // 本地图片路径列表
        List<String> images = (List<String>) getIntent().getSerializableExtra("timages");
        // The sources are checked in order, and each later one replaces the array and adapter. For
        // example, when both lists are present, "photos" wins, and "photo" wins over both.
        if(images != null){
            setImag(images);
            viewPager.setAdapter(new MyAdapter());
            viewPager.setOnPageChangeListener(this);
            // ViewPager clamps the item into the page range, so an index past the end opens the
            // last page.
            viewPager.setCurrentItem(index);
        }

        // 网络图片url列表
        List<String> photos = (List<String>) getIntent().getSerializableExtra("photos");
        if(photos != null){
            setImagUrl(photos);
            viewPager.setAdapter(new MyAdapter());
            viewPager.setOnPageChangeListener(this);
            viewPager.setCurrentItem(index);
        }

        String photo = getIntent().getStringExtra("photo");
        if(!TextUtils.isEmpty(photo)){
            List<String> list = new ArrayList<>();
            list.add(photo);
            setImagUrl(list);
            viewPager.setAdapter(new MyAdapter());
            viewPager.setOnPageChangeListener(this);
            viewPager.setCurrentItem(0);
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageShow.this.finish();
            }
        });

    }

    private void setImag(List<String> timages) {
        mImageViews = new PhotoView[timages.size()];
        for (int i = 0; i < mImageViews.length; i++) {
            PhotoView imageView = new PhotoView(this);
            mImageViews[i] = imageView;
            // Each entry is treated as a local file path.
            Picasso.get().load(new File(timages.get(i))).into(imageView);
        }
    }

    private void setImagUrl(List<String> urls) {
        mImageViews = new PhotoView[urls.size()];
        for (int i = 0; i < mImageViews.length; i++) {
            PhotoView imageView = new PhotoView(this);
            mImageViews[i] = imageView;
            // Any entry containing "http" anywhere is loaded as it is. For example, "upload/a.jpg"
            // becomes BASE_IMG_URL + "upload/a.jpg".
            if(urls.get(i).contains("http")){
                Picasso.get().load(urls.get(i)).into(imageView);
            }else {
                Picasso.get().load(GlobalSet.BASE_IMG_URL + urls.get(i)).into(imageView);
            }
        }
    }

    public class MyAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // This is reached only after one source has set an adapter, so the array is already
            // built.
            return mImageViews.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the PhotoView itself, so identity is enough.
            return view == object;
        }

        @Override
        public void destroyItem(View view, int position, Object object) {
            ((ViewPager) view).removeView(mImageViews[position
                    % mImageViews.length]);

        }


        @Override
        public Object instantiateItem(View view, int position) {
            ((ViewPager) view).addView(mImageViews[position], 0);

            return mImageViews[position];
        }

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * The listener is registered, but selecting a page changes nothing.
     */
    @Override
    public void onPageSelected(int index) {


    }
}
