/*
 * Screen where the current user binds a Weibo or Tencent account. A button click starts that
 * provider's login with a listener. A LOGIN result makes the listener request the user info,
 * passing itself again, and the USER_INFO result stores the uid, nickname and avatar through
 * UserManager and closes the screen. Activity results are forwarded to both provider helpers, and
 * Umeng page tracking brackets the visible period.
 */
package com.torsazo.wenwen.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.torsazo.cmww2.R;
import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.manager.LogManager;
import com.torsazo.wenwen.core.manager.UserManager;
import com.torsazo.wenwen.ui.WenWenActvitity;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class BindSocialActivity extends WenWenActvitity {
  private static final String TAG = BindSocialActivity.class.getSimpleName();

  /**
   * Created in onCreate; the click handlers and onActivityResult all assume it is already set.
   */
  private WeiboUserCenter weiboUserCenter;

  private WeiboUserCenter.WeiboListener weiboListener = new WeiboUserCenter.WeiboListener() {

    @Override
    public void onResult(Action action, JSONObject response) {
      if (action == Action.LOGIN) {
        // get user info.
        LogUtil.i(TAG, "action" + action + " weibo success");
        // Passing this listener again routes the follow-up USER_INFO result back into this same
        // method.
        weiboUserCenter.getUserInfo(this);
      } else if (action == Action.USER_INFO) {
        // A missing JSON key throws JSONException, which is swallowed, so nothing is bound, yet
        // onBackPressed below still closes the screen.
        try {
          LogManager.getInstance().logEvent(BindSocialActivity.this, "login_weibo", getLocalClassName());
          LogUtil.i(TAG, "action" + action + " weibo success");
          // The uid comes from the helper's own login state; only the nickname and avatar are read
          // from the response keys screen_name and avatar_large.
          String uid = weiboUserCenter.getUid();
          String nickname = response.getString("screen_name");
          String thumbnail_url = response.getString("avatar_large");
          UserManager.getInstance().bindWeibo(uid, nickname, thumbnail_url);
        } catch (JSONException e) {
        }
        onBackPressed();
      }
    }

    @Override
    public void onError(Action action, String message) {
      // Errors and cancellations are only logged; the screen stays open so the user can try again.
      LogUtil.i(TAG, "action " + action + " weibo error: " + message);
    }

    @Override
    public void onCancel(Action action) {
      LogUtil.i(TAG, "action " + action + " weibo cancel");
    }
  };

  private TencentUserCenter tencentUserCenter;
  private TencentUserCenter.TencentListener tencentListener = new TencentUserCenter.TencentListener() {

    @Override
    public void onResult(Action action, JSONObject response) {
      if (action == Action.LOGIN) {
        // get user info.
        LogUtil.i(TAG, "action " + action + " tencent success");
        tencentUserCenter.getUserInfo(this);
      } else if (action == Action.USER_INFO) {
        try {
          LogManager.getInstance().logEvent(BindSocialActivity.this, "login_tencent", getLocalClassName());
          LogUtil.i(TAG, "action " + action + " tencent success");
          String uid = tencentUserCenter.getUid();
          // Tencent's user info uses the keys nickname and figureurl_2.
          String nickname = response.getString("nickname");
          String thumbnail_url = response.getString("figureurl_2");
          UserManager.getInstance().bindTencent(uid, nickname, thumbnail_url);
        } catch (JSONException e) {
        }
        onBackPressed();
      }
    }

    @Override
    public void onError(Action action, String message) {
      LogUtil.w(TAG, "action " + action + " tencent message:" + message);
    }

    @Override
    public void onCancel(Action action) {
      LogUtil.i(TAG, "action " + action + " tencent cancel");
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.bind_social);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    // Both helpers are built eagerly, so either button works without further setup.
    weiboUserCenter = new WeiboUserCenter(this);
    tencentUserCenter = new TencentUserCenter(this);
  }

  public void onClickWeiboLogin(View view) {
    weiboUserCenter.login(weiboListener);
  }

  public void onClickTencentLogin(View view) {
    tencentUserCenter.login(tencentListener);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    switch (id) {
      case android.R.id.home:
        // The action-bar up arrow acts as back; the call still falls through, so the return value
        // comes from the superclass.
        onBackPressed();
        break;
      default:
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Every result goes to both helpers, and each one decides whether it applies.
    weiboUserCenter.activityCallback(requestCode, resultCode, data);
    tencentUserCenter.activityCallback(requestCode, resultCode, data);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Page start and end use the same name so the analytics library can pair them.
    MobclickAgent.onPageStart(BindSocialActivity.class.getSimpleName());
    MobclickAgent.onResume(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd(BindSocialActivity.class.getSimpleName());
    MobclickAgent.onPause(this);
  }

}
