package com.kr.police.activity;

/**
 * Shows the page of a service guide given under "url".
 */
public class ServiceInfoWebActivity extends InteractionWebActivity {
}
