/*
 * Shows a share sheet for a badge, built from a ShareOption that arrives as a JSON string under
 * KEY_SHARE_OPTION, with share buttons chosen from the app list ShareManager returns. onCreate
 * fetches that list and shows a toast and calls finish() when it is empty, then initView decodes
 * the option, makes a second copy for the second WeChatManager button, and wires each button to
 * logButton followed by a share call. Which views appear, and which list entry supplies each icon,
 * depends on the list size and on whether entry 0's package name ends in "mm" or "qq". onResume
 * and onPause bracket the page for MobclickAgent analytics.
 */
package com.torsazo.wenwen.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.core.entity.AppInfo;
import com.torsazo.wenwen.core.entity.be.ShareOption;
import com.torsazo.wenwen.core.manager.DeviceManager;
import com.torsazo.wenwen.core.manager.LogManager;
import com.torsazo.wenwen.core.manager.ShareManager;
import com.torsazo.wenwen.core.manager.SystemManager;
import com.torsazo.wenwen.core.manager.WeChatManager;
import com.torsazo.wenwen.core.util.JSONUtil;
import com.torsazo.wenwen.ui.user.TencentUserCenter;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ShareBadgeActivity extends Activity {

  /**
   * Intent extra key; its value must be a JSON string that JSONUtil can turn into a ShareOption.
   */
  public static final String KEY_SHARE_OPTION = "keyShareOption";

  /**
   * Filled in onCreate from ShareManager; its size (0, 1 or 2) selects the layout branch in
   * initView.
   */
  private List<AppInfo> shareAppInfoList = null;

  /**
   * Option decoded from the intent, used by the 'more' button, the qq_view button and the first
   * WeChat button.
   */
  private ShareOption shareOption;
  /**
   * Field-by-field copy of title, content, link_url and img_url, handed to shareBadgeLink with
   * false; any other ShareOption field keeps its default here.
   */
  private ShareOption shareFriendOption;

  /**
   * Created in onCreate before initView so the qq_view listeners can reach it.
   */
  private TencentUserCenter tencentUserCenter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    DeviceManager.generateDeviceId(this);
    SystemManager.startSystem();

    // requestWindowFeature has to run before setContentView, or Android throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    setContentView(R.layout.activity_share_badge);

    shareAppInfoList = ShareManager.getInstance().getShareAppList();
    // finish() only asks for the activity to close, so the rest of onCreate still runs; with a
    // size of 0, initView matches neither layout branch and only the 'more' button gets a
    // listener.
    if (shareAppInfoList.size() == 0) {
      Toast.makeText(this, R.string.no_qq_nor_weixin, Toast.LENGTH_SHORT).show();
      finish();
    }

    tencentUserCenter = new TencentUserCenter(this);

    initView();
  }

  private void initView() {

    View qqView = findViewById(R.id.qq_view);
    final ImageView qqImageView = (ImageView) findViewById(R.id.qq_imageview);

    View weCharView = findViewById(R.id.wechat_view);
    ImageView weChatImageView = (ImageView) findViewById(R.id.wechat_imageview);

    View wechatFriendView = findViewById(R.id.wechat_friend_view);
    ImageView wechatFriendImageView = (ImageView) findViewById(R.id.wechat_friend_imageview);

    View moreView = findViewById(R.id.more_view);

    // shareOption and shareFriendOption both come from this decoded object, so its fields are read
    // immediately below.
    String content = getIntent().getStringExtra(KEY_SHARE_OPTION);
    ShareOption intentShareOption = JSONUtil.objectFromJSONString(content, ShareOption.class);
    shareOption = intentShareOption;
    shareFriendOption = new ShareOption();
    shareFriendOption.title = intentShareOption.title;
    shareFriendOption.content = intentShareOption.content;
    shareFriendOption.link_url = intentShareOption.link_url;
    shareFriendOption.img_url = intentShareOption.img_url;

    // initialize the 'more' share line
    moreView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Hands title and content to any app that accepts an ACTION_SEND of text/plain; this
        // button leaves the sheet open.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, shareOption.title);
        intent.putExtra(Intent.EXTRA_TEXT, shareOption.content);
        startActivity(intent);
      }
    });

    // initialize different layout by quick share app size.
    if (shareAppInfoList.size() == 2) {

      // Two apps: all three share views become visible before any icon is set.
      qqView.setVisibility(View.VISIBLE);
      weCharView.setVisibility(View.VISIBLE);
      wechatFriendView.setVisibility(View.VISIBLE);

      // Entry 0 fixes the order: a name ending in "mm" puts entry 0's icon on the WeChat view and
      // entry 1's on qq_view, while "qq" swaps them; a first name ending in neither leaves the
      // three views visible with no icon or listener.
      if (shareAppInfoList.get(0).appPkgName.endsWith("mm")) {
        weChatImageView.setImageDrawable(shareAppInfoList.get(0).appIcon);
        weCharView.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            logButton("wechat_badge_share");
            // The two WeChat buttons differ only in passing shareOption with true versus
            // shareFriendOption with false; finish() closes the sheet right after the hand-off.
            WeChatManager.getInstance().shareBadgeLink(shareOption, true);
            finish();
          }
        });

        wechatFriendView.setVisibility(View.VISIBLE);
        wechatFriendImageView.setImageResource(R.drawable.friend);
        wechatFriendView.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            logButton("wechat_friend_badge_share");
            WeChatManager.getInstance().shareBadgeLink(shareFriendOption, false);
            finish();
          }
        });

        qqImageView.setImageDrawable(shareAppInfoList.get(1).appIcon);
        qqView.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            logButton("qq_badge_share");
            // In this branch QQ gets the option's own img_url, whereas the "qq"-first and
            // single-app branches pass a fixed image URL.
            tencentUserCenter.shareToQQ(shareOption.link_url, shareOption.img_url,
                shareOption.title, shareOption.content);
          }
        });
      } else if (shareAppInfoList.get(0).appPkgName.endsWith("qq")) {
        qqImageView.setImageDrawable(shareAppInfoList.get(0).appIcon);
        qqView.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            logButton("qq_badge_share");
            tencentUserCenter.shareToQQ(shareOption.link_url,
                "http://share-assets.example/img/logo_icon.png", shareOption.title,
                shareOption.content);
          }
        });

        weChatImageView.setImageDrawable(shareAppInfoList.get(1).appIcon);
        weCharView.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            logButton("wechat_badge_share");
            WeChatManager.getInstance().shareBadgeLink(shareOption, true);
            finish();
          }
        });

        wechatFriendImageView.setImageResource(R.drawable.friend);
        wechatFriendView.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            logButton("wechat_friend_badge_share");
            WeChatManager.getInstance().shareBadgeLink(shareFriendOption, false);
            finish();
          }
        });
      }
    } else if (shareAppInfoList.size() == 1) {
      // One app: only that app's views are made visible, and a name ending in neither suffix wires
      // nothing beyond 'more'.
      if (shareAppInfoList.get(0).appPkgName.endsWith("mm")) {
        weCharView.setVisibility(View.VISIBLE);
        weChatImageView.setImageDrawable(shareAppInfoList.get(0).appIcon);
        weCharView.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            logButton("wechat_badge_share");
            WeChatManager.getInstance().shareBadgeLink(shareOption, true);
            finish();
          }
        });

        // Both WeChat views appear together, with the same listeners as in the two-app case.
        wechatFriendView.setVisibility(View.VISIBLE);
        wechatFriendImageView.setImageResource(R.drawable.friend);
        wechatFriendView.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            logButton("wechat_friend_badge_share");
            WeChatManager.getInstance().shareBadgeLink(shareFriendOption, false);
            finish();
          }
        });
      } else if (shareAppInfoList.get(0).appPkgName.endsWith("qq")) {

        qqView.setVisibility(View.VISIBLE);
        qqImageView.setImageDrawable(shareAppInfoList.get(0).appIcon);
        qqView.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            logButton("qq_badge_share");
            tencentUserCenter.shareToQQ(shareOption.link_url,
                "http://share-assets.example/img/logo_icon.png", shareOption.title,
                shareOption.content);
          }
        });
      }
    }
  }

  /**
   * The page name given to onPageStart here and to onPageEnd in onPause is the same string, so
   * MobclickAgent can pair the two.
   */
  @Override
  public void onResume() {
    super.onResume();
    MobclickAgent.onPageStart(ShareDialogActivity.class.getSimpleName());
    MobclickAgent.onResume(this);

  }

  @Override
  public void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd(ShareDialogActivity.class.getSimpleName());
    MobclickAgent.onPause(this);
  }

  /**
   * Logs the button name with this activity's local class name through LogManager's general button
   * log; each listener calls it before sharing.
   */
  private void logButton(String buttonName) {
    LogManager.getInstance().logGeneralButton(this, buttonName, this.getLocalClassName());
  }

  /**
   * Returning true for MENU consumes that key; every other key gets the default handling.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Disable the MENU key.
    return keyCode == KeyEvent.KEYCODE_MENU ? true : super.onKeyDown(keyCode, event);
  }
}
