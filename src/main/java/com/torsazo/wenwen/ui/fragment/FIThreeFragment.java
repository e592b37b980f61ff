/*
 * Shows a screen with one go button. Tapping it starts an asynchronous subscription load, opens an
 * intent built from a fixed URL and finishes the host activity.
 */
package com.torsazo.wenwen.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.core.manager.SubscriptionManager;
import com.torsazo.wenwen.core.util.IntentUtil;
import com.umeng.analytics.MobclickAgent;

public class FIThreeFragment extends Fragment {
  private Activity currentActivity;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_fi_three, null);
    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Stored so the button listener can start the next screen and finish this one.
    currentActivity = getActivity();

    initView();
  }

  private void initView() {
    Button goButton = (Button) currentActivity.findViewById(R.id.go_button);
    goButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The load is started before navigation and is not awaited, so the next screen may open
        // before it completes.
        SubscriptionManager.getInstance().loadAsync();

        String url = "torsazo://chumenwenwen/new/home";
        // IntentUtil turns the URL string into the intent used to open the next screen.
        Intent intent = IntentUtil.createDefault(url);
        currentActivity.startActivity(intent);
        // Finishing the host removes it from the back stack, so pressing back does not return
        // here.
        currentActivity.finish();
      }
    });
  }

  @Override
  public void onResume() {
    super.onResume();

    // Page start pairs with onPageEnd in onPause under this class's simple name.
    MobclickAgent.onPageStart(FIThreeFragment.class.getSimpleName());
  }

  @Override
  public void onPause() {
    super.onPause();

    MobclickAgent.onPageEnd(FIThreeFragment.class.getSimpleName());
  }
}
