/*
 * Shows the introduction pages in a ViewPager, with an underline indicator and pages supplied by
 * FunctionIntroductionAdapter, and hides the action bar. It reports page analytics on resume and
 * pause and requires the back button to be pressed twice within 1.5 s to leave.
 */
package com.torsazo.baiding.v1.introduction.function;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.ui.WenWenActvitity;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.UnderlinePageIndicator;

public class FunctionIntroductionActivity extends WenWenActvitity {

    private ViewPager viewPager;
    private FunctionIntroductionAdapter adapter;
    private UnderlinePageIndicator pageIndicator;
    private int pressBackCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so that the inflated
        // views use it.
        setTheme(R.style.CustomActionBarTheme);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_function_introduction);
        getSupportActionBar().hide();

        adapter = new FunctionIntroductionAdapter(getSupportFragmentManager());
        // The adapter needs the activity before the pager asks for pages, because getItem logs
        // through it.
        adapter.setCurrentActivity(this);
        viewPager = (ViewPager)findViewById(R.id.pager);
        viewPager.setAdapter(adapter);
        pageIndicator = (UnderlinePageIndicator)findViewById(R.id.indicator);
        pageIndicator.setViewPager(viewPager);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(FunctionIntroductionActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(FunctionIntroductionActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // For example, a press at 0 ms sets the count to 1 and shows the toast, and a second press
        // at 1000 ms makes it 2 and leaves. If the second press comes at 2000 ms, the reset at
        // 1500 ms has already set the count back to 0, so that press counts as a first one again.
        pressBackCount++;
        if (pressBackCount == 1) {
            Toast.makeText(this, R.string.click_again_quit, Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pressBackCount = 0;
                }
            }, 1500);
        }
        if (pressBackCount == 2) {
            super.onBackPressed();
        }
    }
}
