/*
 * Shows an error page whose image, title and visible buttons are chosen by the integer
 * "error_mode" argument. Views are looked up through the host activity after onActivityCreated.
 * The two settings buttons get their listeners for every mode. The refresh button's action depends
 * on the mode: it either resends the search text through HomeActivity or restarts location
 * updates.
 */
package com.torsazo.wenwen.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.core.manager.BaiduLocationManager;
import com.torsazo.wenwen.ui.HomeActivity;
import com.umeng.analytics.MobclickAgent;

public class ErrorFragment extends Fragment {
  /**
   * Held so click listeners can start intents; it is cast to HomeActivity only when a refresh
   * resends the search.
   */
  private Activity currentActivity;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_error, null);

    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    currentActivity = getActivity();

    initView();
  }

  private void initView() {
    // These views come from the fragment layout but are found through the activity, which works
    // only once that view is attached.
    ImageView errorImageView = (ImageView) currentActivity.findViewById(R.id.error_imageview);
    TextView errorTitleTextView = (TextView) currentActivity.findViewById(R.id.error_title_textview);

    Button checkGpsButton = (Button) currentActivity.findViewById(R.id.check_gps_button);
    Button checkInternetButton = (Button) currentActivity.findViewById(R.id.check_internet_button);
    Button refreshButton = (Button) currentActivity.findViewById(R.id.refresh_button);

    // Listeners on the two settings buttons are set regardless of mode; the mode only decides
    // which of them is made visible.
    checkGpsButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        currentActivity.startActivityForResult(intent, 10);
      }
    });

    checkInternetButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Opens the general system settings screen rather than a location page.
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        currentActivity.startActivity(intent);
      }
    });

    // A missing key reads as 0, which matches no case, so no image, title or button is set and the
    // views keep what the layout gives them.
    int errorMode = getArguments().getInt("error_mode");
    switch (errorMode) {
      case 10001:
        errorImageView.setImageResource(R.drawable.error_signal);
        errorTitleTextView.setText(R.string.failed_link_to_net);
        checkInternetButton.setVisibility(View.VISIBLE);
        break;
      // Refresh here resends the current search box text, which needs the host to be a
      // HomeActivity for the cast on tap.
      case 10002:
        errorImageView.setImageResource(R.drawable.error_signal);
        errorTitleTextView.setText(R.string.time_out_link_to_net);
        refreshButton.setVisibility(View.VISIBLE);
        refreshButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            ((HomeActivity)currentActivity).sendSearchEditTextContentToBE();
          }
        });
        break;
      // Location failure shows both settings buttons but no refresh button.
      case 20001:
        errorImageView.setImageResource(R.drawable.error_gps);
        errorTitleTextView.setText(R.string.failed_to_get_location);
        checkInternetButton.setVisibility(View.VISIBLE);
        checkGpsButton.setVisibility(View.VISIBLE);
        break;
      // Here refresh restarts location updates instead of resending the search.
      case 20002:
        errorImageView.setImageResource(R.drawable.error_gps);
        errorTitleTextView.setText(R.string.failed_to_get_location);
        refreshButton.setVisibility(View.VISIBLE);
        refreshButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            BaiduLocationManager.getInstance().startLocationUpdate();
          }
        });
        break;
      case 30001:
        errorImageView.setImageResource(R.drawable.error_server);
        errorTitleTextView.setText(R.string.server_error);
        refreshButton.setVisibility(View.VISIBLE);
        refreshButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            ((HomeActivity)currentActivity).sendSearchEditTextContentToBE();
          }
        });
        break;
    }
  }

  @Override
  public void onPause() {
    super.onPause();

    // Page end pairs with onPageStart in onResume.
    MobclickAgent.onPageEnd(AnswerFragment.class.getSimpleName());
  }

  @Override
  public void onResume() {
    super.onResume();

    MobclickAgent.onPageStart(AnswerFragment.class.getSimpleName());
  }
}
