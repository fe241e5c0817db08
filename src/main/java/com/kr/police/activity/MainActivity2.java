/*
 * Bottom-navigation variant of the main screen: a BottomNavigationView selects among four
 * fragments that are created on first use and placed in R.id.FramePage. onCreate shows the home
 * tab at once through initFragment1, then registers a listener that sends each menu id to the
 * matching initFragment method. Each of those methods commits its own transaction: it adds the
 * fragment if the field is still null, hides all existing fragments, then shows its own. The four
 * fragment fields are the only state shared between these methods.
 */
package com.kr.police.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.kr.police.R;
import com.kr.police.fragment.HomeFragment;
import com.kr.police.fragment.InteractFragment;
import com.kr.police.fragment.MeFragment;
import com.kr.police.fragment.ServiceFragment;
import com.kr.police.util.StatusBarUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.x;

@ContentView(R.layout.activity_main2)
public class MainActivity2 extends AppCompatActivity {
    private HomeFragment fg0;
    private ServiceFragment fg1;
    private InteractFragment fg2;
    private MeFragment fg3;
    /**
     * Looked up with findViewById rather than injected.
     */
    private BottomNavigationView bottomNavigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        bottomNavigationView = findViewById(R.id.bottom_navigation);

        // The home tab is shown before the listener exists, so no selection event is needed for
        // the first screen.
        initFragment1();

        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                FragmentManager fm =  getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                hideFragments(ft);

                // Each case calls a method that opens and commits its own transaction.
                switch (item.getItemId()) {
                    case R.id.item_homepage:
                        initFragment1();
                        break;
                    case R.id.item_service:
                        initFragment2();
                        break;
                    case R.id.item_interact:
                        initFragment3();
                        break;
                    case R.id.item_me:
                        initFragment4();
                        break;
                }
                // Returning true lets BottomNavigationView mark the tapped item as selected.
                return true;
            }
        });
    }

    /**
     * Order matters: the field is assigned before hideFragments, so a newly added fragment is
     * hidden too, and show() comes after hide() so the final state in the same transaction is
     * visible.
     */
    private void initFragment1() {
        StatusBarUtil.setTranslucentStatus(MainActivity2.this);
        StatusBarUtil.setStatusBarDarkTheme(MainActivity2.this,true);
        FragmentManager fm =  getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Created and added only once; later calls reuse the same instance and its state.
        if (fg0 == null) {
            fg0 = HomeFragment.newInstance();
            ft.add(R.id.FramePage, fg0);
        }
        hideFragments(ft);
        // show() runs after hideFragments in the same transaction, so it cancels the hide for the
        // chosen fragment.
        ft.show(fg0);
        ft.commit();
    }

    private void initFragment2() {
        StatusBarUtil.setTranslucentStatus(MainActivity2.this);
        StatusBarUtil.setStatusBarDarkTheme(MainActivity2.this,true);
        FragmentManager fm =  getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (fg1 == null) {
            fg1 = ServiceFragment.newInstance();
            ft.add(R.id.FramePage, fg1);
        }
        hideFragments(ft);
        ft.show(fg1);
        ft.commit();
    }

    private void initFragment3() {
        StatusBarUtil.setTranslucentStatus(MainActivity2.this);
        StatusBarUtil.setStatusBarDarkTheme(MainActivity2.this,true);
        FragmentManager fm =  getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (fg2 == null) {
            fg2 = InteractFragment.newInstance();
            ft.add(R.id.FramePage, fg2);
        }
        hideFragments(ft);
        ft.show(fg2);
        ft.commit();
    }

    /**
     * Same add, hide, show sequence as the other tabs, but only the translucent status bar is set,
     * without the dark theme.
     */
    private void initFragment4() {
        StatusBarUtil.setTranslucentStatus(MainActivity2.this);
        FragmentManager fm =  getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (fg3 == null) {
            fg3 = MeFragment.newInstance();
            ft.add(R.id.FramePage, fg3);
        }
        hideFragments(ft);
        ft.show(fg3);
        ft.commit();
    }

    //隐藏所有Fragment
    private void hideFragments(FragmentTransaction ft) {
        // Hides every fragment already created; null fields are tabs never opened.
        if (fg0 != null) {
            ft.hide(fg0);
        }
        if (fg1 != null) {
            ft.hide(fg1);
        }
        if (fg2 != null) {
            ft.hide(fg2);
        }
        if (fg3 != null) {
            ft.hide(fg3);
        }
    }
}
