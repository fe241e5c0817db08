package com.kr.police.activity;

/**
 * Shows the web page given under "url" (a questionnaire's page).
 */
public class WebActivity extends InteractionWebActivity {
}
