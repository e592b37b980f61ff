/*
 * Builds the answer screen for one search result: the JSON in the "result" argument is parsed, its
 * first response is turned into answer cards by ModuleViewFactory, and the cards are added to the
 * activity's answer container. Each created card is kept in iAnswerCards and gets every lifecycle
 * callback this fragment receives: resume, pause, stop, low memory, save state and destroy. The
 * fragment also decides whether the shared home music bar is visible. It also toggles the search
 * bar background from the scroll position, both through the hosting HomeActivity.
 */
package com.torsazo.wenwen.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.torsazo.cmww2.R;
import com.torsazo.streaming.location.Location;
import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.entity.ModuleVew;
import com.torsazo.wenwen.core.entity.be.Answer;
import com.torsazo.wenwen.core.entity.be.BEResponse;
import com.torsazo.wenwen.core.entity.be.Response;
import com.torsazo.wenwen.core.manager.BaiduLocationManager;
import com.torsazo.wenwen.core.manager.MediaPlayerManager;
import com.torsazo.wenwen.core.util.GeoUtil;
import com.torsazo.wenwen.core.util.JSONUtil;
import com.torsazo.wenwen.ui.HomeActivity;
import com.torsazo.wenwen.ui.module.IModuleView;
import com.torsazo.wenwen.ui.module.ModuleViewFactory;
import com.torsazo.wenwen.ui.music.HomeMusicBarComponent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AnswerFragment extends Fragment {
  private static final String TAG = "AnswerFragment";
  /**
   * Always this fragment; it is set in onActivityCreated.
   */
  private Fragment context;
  /**
   * The host must be a HomeActivity, since onActivityCreated casts getActivity() to it and later
   * calls its search-bar and search methods.
   */
  private HomeActivity currentActivity;
  /**
   * Cards built from the current response, in display order; every forwarded lifecycle callback
   * goes to each of them.
   */
  private List<IModuleView> iAnswerCards = new ArrayList<IModuleView>();
  private Bitmap shareBitmap;
  private Response currentResponse;
  private HomeMusicBarComponent homeMusicBarComponent;
  /**
   * It becomes true once the location bar has been added, so createAnswerView adds that bar at
   * most once per fragment instance.
   */
  private boolean isFirstCreate = false;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflated with no parent; views inside are later found through the activity, so they are
    // reachable only after the fragment view is attached.
    View view = inflater.inflate(R.layout.fragment_answer, null);
    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    LogUtil.e(TAG, "View begin Create At " + System.currentTimeMillis());

    context = this;
    currentActivity = (HomeActivity) context.getActivity();

    // Requires a "result" string argument holding a BEResponse as JSON.
    BEResponse beResponse =
        JSONUtil.objectFromJSONString(getArguments().getString("result"), BEResponse.class);
    // Only the first entry of the parsed content list is shown; an empty list gives null, and then
    // no cards are built.
    currentResponse = getCurrentResponse(beResponse, 0);

    if (currentResponse != null) {
      createAnswerView();

      LogUtil.e(TAG, "View Created At " + System.currentTimeMillis());

      // Cards get onActivityCreated only after all of them have been created and added to the
      // container.
      for (int i = 0; i < iAnswerCards.size(); i++) {
        iAnswerCards.get(i).onActivityCreated(savedInstanceState);
      }
    }

    /**
     * create home music bar component
     */
    homeMusicBarComponent = new HomeMusicBarComponent(currentActivity);
    // Registers the new bar with the player manager so playback state can be reflected in it.
    MediaPlayerManager.getInstance().setCurrentHomeMusicBarComponent(homeMusicBarComponent);
    /**
     * if music of another query is playing, show the music bar, or hide it
     */
    if (MediaPlayerManager.getInstance().getCurrentMusicItem() != null) {
      // Shown when a track is playing for a different query, or when there is no response to
      // compare with; hidden when the playing track belongs to this query or nothing plays.
      // Example: playing query "a" with current query "b" shows the bar.
      if (currentResponse == null || !currentResponse.direct.header.query.equals(MediaPlayerManager.getInstance()
          .getCurrentMusicItem().getMusicItem().query)) {
        homeMusicBarComponent.showMusicBar();
      } else {
        homeMusicBarComponent.hideMusicBar();
      }
    } else {
      homeMusicBarComponent.hideMusicBar();
    }

    ScrollView answerScrollView = (ScrollView) currentActivity.findViewById(R.id.answer_scrollview);
    // Returns false, so the ScrollView still handles every touch and scrolls normally.
    answerScrollView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(final View v, MotionEvent event) {
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            break;
          case MotionEvent.ACTION_UP:
            break;
          case MotionEvent.ACTION_MOVE:
            // The check waits 200 ms so it reads the offset after the move has been applied, and
            // each move event posts its own check. An offset below 10 pixels hides the search bar
            // background: scrollY 4 hides it, 25 shows it.
            new Handler().postDelayed(new Runnable() {
              @Override
              public void run() {
                if (v.getScrollY() < 10) {
                  currentActivity.hideSearchBarBg();
                } else {
                  currentActivity.showSearchBarBg();
                }
              }
            }, 200);
            break;
          default:
            break;
        }
        return false;
      }
    });
  }

  private void createAnswerView() {
    LinearLayout answerContainer =
        (LinearLayout) currentActivity.findViewById(R.id.answer_container);
    // Removes any views left in the shared container before new ones are added.
    answerContainer.removeAllViews();

    /**
     * 检查是否需要位置信息更新的提示
     */
    int i;
    // The bar is only built when the response header asks for a location check.
    if (currentResponse.direct.header.need_check_location && !isFirstCreate) {
      isFirstCreate = true;

      final RelativeLayout answerLocationBar =
          (RelativeLayout) currentActivity.getLayoutInflater().inflate(
              R.layout.answer_location_bar, null);
      answerLocationBar.setVisibility(View.VISIBLE);
      TextView locaitonMsgTextView =
          (TextView) answerLocationBar.findViewById(R.id.location_msg_textview);
      ImageView footerImageView = (ImageView) answerLocationBar.findViewById(R.id.footer_imageview);
      TextView footerTextView = (TextView) answerLocationBar.findViewById(R.id.footer_textview);

      // Refreshing or timed-out status offers a tap that restarts location updates and shows a
      // toast.
      if (BaiduLocationManager.getInstance().getLocationStatus() == BaiduLocationManager.LocationStatus.REFRESHING
          || BaiduLocationManager.getInstance().getLocationStatus() == BaiduLocationManager.LocationStatus.TIMEOUT) {
        locaitonMsgTextView.setText(R.string.gps_refreshing);
        footerImageView.setImageResource(R.drawable.error_refresh);
        footerTextView.setText(R.string.refresh);
        answerLocationBar.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            BaiduLocationManager.getInstance().startLocationUpdate();
            Toast.makeText(currentActivity, R.string.get_gps_now, Toast.LENGTH_SHORT).show();
          }
        });
      } else if (BaiduLocationManager.getInstance().getLocationStatus() == BaiduLocationManager.LocationStatus.FAIL) {
        locaitonMsgTextView.setText(R.string.gps_failed);
        footerImageView.setImageResource(R.drawable.error_setting);
        footerTextView.setText(R.string.setting);
        answerLocationBar.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // Hides the bar before opening the system location settings.
            answerLocationBar.setVisibility(View.GONE);
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            currentActivity.startActivityForResult(intent, 10);
          }
        });
      } else if (BaiduLocationManager.getInstance().getLocationStatus() == BaiduLocationManager.LocationStatus.SUCCESS) {
        // Compares the location the search was made for, read from the header address, with the
        // last location the manager reports.
        Location searchLocation = Location.fromFormAddress(currentResponse.direct.header.address);
        Location currentLocation =
            BaiduLocationManager.getInstance().getBaiduLastUpdateLocation();
        LogUtil.d(TAG, searchLocation.getFormAddress() + "|"
            + currentLocation.getFormAddress());
        double distance =
            GeoUtil.calculateDistance(searchLocation.getGeoPoint(), currentLocation.getGeoPoint());
        // Above 200, as returned by GeoUtil, tapping resends the search box text to refresh the
        // answer; at or below it the bar is hidden.
        if (distance > 200) {
          locaitonMsgTextView.setText(R.string.gps_changed);
          footerImageView.setImageResource(R.drawable.error_refresh);
          footerTextView.setText(R.string.refresh);
          answerLocationBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              currentActivity.sendSearchEditTextContentToBE();
            }
          });
        } else {
          answerLocationBar.setVisibility(View.GONE);
        }
      } else {
        // Any other status hides the bar.
        answerLocationBar.setVisibility(View.GONE);
      }
      // The bar is added even when hidden, so it takes the first slot of the container in every
      // case.
      answerContainer.addView(answerLocationBar);
    }

    // The direct answer always comes first, followed by the relevant answers in their given order.
    List<Answer> answers = new ArrayList<Answer>();
    answers.add(currentResponse.direct);

    for (i = 0; i < currentResponse.relevant.size(); i++) {
      answers.add(currentResponse.relevant.get(i));
    }

    /**
     * 增加一个空的view
     */
    LinearLayout blankView =
        (LinearLayout) currentActivity.getLayoutInflater().inflate(R.layout.blank_view, null);
    // The blank view sits after the location bar and before the first card.
    answerContainer.addView(blankView);

    for (i = 0; i < answers.size(); i++) {
      // Answers the factory returns null for are skipped entirely.
      IModuleView iModuleView =
          ModuleViewFactory.getInstance().createModuleView(answers.get(i), false, false);

      if (iModuleView != null) {
        // A card is registered for lifecycle forwarding even when get() returns no view for it.
        iAnswerCards.add(iModuleView);

        ModuleVew moduleVew = iModuleView.get(currentActivity, answers.get(i));
        if (moduleVew != null)
          answerContainer.addView(moduleVew.relativeLayout, moduleVew.layoutParams);
      }
    }
  }

  /**
   * Returns the response at the position, or null when the content list is too short: size 1 with
   * position 0 returns the first entry, size 0 returns null.
   */
  private Response getCurrentResponse(BEResponse beResponse, int currentPosition) {
    if (beResponse.content.size() > currentPosition) {
      return beResponse.content.get(currentPosition);
    }

    return null;
  }

  @Override
  public void onPause() {
    super.onPause();

    for (int i = 0; i < iAnswerCards.size(); i++) {
      iAnswerCards.get(i).onPause();
    }

    // Analytics page end pairs with onPageStart in onResume under this class's simple name.
    MobclickAgent.onPageEnd(AnswerFragment.class.getSimpleName());
  }

  @Override
  public void onResume() {
    super.onResume();

    for (int i = 0; i < iAnswerCards.size(); i++) {
      iAnswerCards.get(i).onResume();
    }

    MobclickAgent.onPageStart(AnswerFragment.class.getSimpleName());
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();

    for (int i = 0; i < iAnswerCards.size(); i++) {
      iAnswerCards.get(i).onLowMemory();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Releases the bitmap's pixel memory when one is held.
    if (shareBitmap != null) {
      shareBitmap.recycle();
    }
    for (int i = 0; i < iAnswerCards.size(); i++) {
      iAnswerCards.get(i).onDestroy();
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    for (int i = 0; i < iAnswerCards.size(); i++) {
      iAnswerCards.get(i).onSaveInstanceState(outState);
    }
  }

  @Override
  public void onStop() {
    // Logged before super.onStop and before the cards are stopped.
    LogUtil.d(TAG, "onStop");

    super.onStop();

    for (int i = 0; i < iAnswerCards.size(); i++) {
      iAnswerCards.get(i).onStop();
    }
  }
}
