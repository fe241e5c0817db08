/*
 * Builds one category block in code. It inflates view_service into itself, sets the category name
 * as the title and fills a 4-column grid with the category's services. Nested scrolling is turned
 * off so the grid does not scroll on its own inside an outer scroll view. A tap on a cell passes
 * that cell's service to InteractJumpUtil.jump, and long presses do nothing.
 */
package com.kr.police.view;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kr.police.R;
import com.kr.police.adapter.HomeServiceRecyclerGridViewAdapter;
import com.kr.police.bean.HomeServ;
import com.kr.police.util.InteractJumpUtil;

/**
 * One service category of the Services tab: its name over a 4-column grid of its services; a
 * service opens the screen InteractJumpUtil gives it.
 */
public class ServiceView extends LinearLayout {

    public ServiceView(final Context context, HomeServ homeServ) {
        super(context);
        setOrientation(VERTICAL);
        // attachToRoot is true, so the layout's views become children of this LinearLayout and the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_service, this, true);
        ((TextView) findViewById(R.id.service_title)).setText(homeServ.getServiceName());
        RecyclerView grid = findViewById(R.id.service_grid);
        grid.setLayoutManager(new GridLayoutManager(context, 4));
        grid.setNestedScrollingEnabled(false);
        final HomeServiceRecyclerGridViewAdapter adapter = new HomeServiceRecyclerGridViewAdapter(context, homeServ.getServiceList());
        adapter.setOnRecyclerViewItemListener(new HomeServiceRecyclerGridViewAdapter.OnRecyclerViewItemListener() {
            @Override
            public void onItemClickListener(View view, int position) {
                // The cast needs this view to have been built with an Activity as its context. Any
                // other context throws ClassCastException on the first tap.
                InteractJumpUtil.jump((Activity) context, adapter.getItem(position));
            }

            @Override
            public void onItemLongClickListener(View view, int position) {
            }
        });
        grid.setAdapter(adapter);
    }
}
