/*
 * Shows the second intro page by inflating fragment_fi_two and reports it to Umeng analytics under
 * the class's simple name. onResume starts the page and onPause ends it, so each stretch on screen
 * is one start/end pair.
 */
package com.torsazo.wenwen.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torsazo.cmww2.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Introduction page 2 of 3: a picture and its text, with nothing to tap.
 */
public class FITwoFragment extends Fragment {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_fi_two, null);
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();

    MobclickAgent.onPageStart(FITwoFragment.class.getSimpleName());
  }

  @Override
  public void onPause() {
    super.onPause();

    MobclickAgent.onPageEnd(FITwoFragment.class.getSimpleName());
  }
}
