package com.kr.police.activity;

import android.os.Bundle;

import com.kr.police.util.GlobalSet;

/**
 * Shows the article given under "id", as its page on the server.
 */
public class ArticleInfoActivity extends InteractionWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("url", GlobalSet.BASE_URL + "information.html?id=" + getIntent().getIntExtra("id", 0));
        super.onCreate(savedInstanceState);
    }
}
