/*
 * Supplies the three introduction fragments to the pager. It creates a new fragment for each
 * requested index and logs a view event for the first two through LogManager, using the activity
 * given by setCurrentActivity.
 */
package com.torsazo.baiding.v1.introduction.function;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.torsazo.wenwen.core.manager.LogManager;
import com.torsazo.wenwen.ui.fragment.FIOneFragment;
import com.torsazo.wenwen.ui.fragment.FIThreeFragment;
import com.torsazo.wenwen.ui.fragment.FITwoFragment;

public class FunctionIntroductionAdapter extends FragmentPagerAdapter {

    /**
     * Holds the fragment created most recently.
     */
    private Fragment currentFragment;
    /**
     * Must be set before getItem is called for index 0 or 1, since both use it to log.
     */
    private Activity currentActivity;

    public FunctionIntroductionAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setCurrentActivity (Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    @Override
    public Fragment getItem(int index) {
        switch (index) {
            case 0: {
                currentFragment = new FIOneFragment();
                LogManager.getInstance().logEvent(currentActivity, "introduction_one", currentActivity.getLocalClassName());
                break;
            }
            case 1: {
                currentFragment = new FITwoFragment();
                LogManager.getInstance().logEvent(currentActivity, "introduction_two", currentActivity.getLocalClassName());
                break;
            }
            case 2: {
                currentFragment = new FIThreeFragment();
                break;
            }
            // Indices outside 0 to 2 return null; getCount keeps the pager inside that range.
            default: {
                return null;
            }
        }
        return currentFragment;
    }

    @Override
    public int getCount() {
        // Must match the number of cases in getItem.
        return 3;
    }
}
