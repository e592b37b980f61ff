/*
 * Shows a picture passed in as bytes and lets the user share it to up to two installed apps,
 * placed in a QQ slot and a WeChat slot. onCreate decodes the bytes and saves the bitmap under a
 * name built from a fresh GUID. initView then binds each slot to an entry of the share-app list by
 * the suffix of the entry's package name. The WeChat slot hands the in-memory bitmap to
 * WeChatManager, while the QQ slot sends an intent pointing at the saved file, so the save in
 * onCreate must come before any click.
 */
package com.torsazo.wenwen.ui.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.core.util.StringUtil;
import com.torsazo.wenwen.core.entity.AppInfo;
import com.torsazo.wenwen.core.manager.DeviceManager;
import com.torsazo.wenwen.core.manager.ImageManager;
import com.torsazo.wenwen.core.manager.LogManager;
import com.torsazo.wenwen.core.manager.ShareManager;
import com.torsazo.wenwen.core.manager.SystemManager;
import com.torsazo.wenwen.core.manager.WeChatManager;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SharePicActivity extends Activity {
  /**
   * Decoded picture, set once in onCreate, shown in the preview and passed to WeChatManager.
   */
  private Bitmap contentBitmap;
  private List<AppInfo> shareAppInfoList = null;
  /**
   * GUID suffix that links the file saved in onCreate to the one sharePicToQQ attaches; both build
   * the name "screenshotPic" + key.
   */
  private String key = "";
  /**
   * Message ID from the launching intent, forwarded with every button log; null if the extra is
   * absent.
   */
  private String msgId = "";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // 生成device ID
    DeviceManager.generateDeviceId(this);
    // 确保启动各个Manager
    SystemManager.startSystem();
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_share_pic);
    msgId = getIntent().getStringExtra("msgId");
    // 获取可分享的列表
    shareAppInfoList = ShareManager.getInstance().getShareAppList();
    // With no app to share to, a toast is shown and finish() is called.
    if (shareAppInfoList.size() == 0) {
      Toast.makeText(this, R.string.no_qq_nor_weixin, Toast.LENGTH_SHORT)
          .show();
      finish();
    }
    // The picture arrives as an encoded byte array in the "shareContent" extra; the decoded bitmap
    // is also saved to storage for the QQ path.
    final byte[] contentBytes = getIntent().getByteArrayExtra("shareContent");
    contentBitmap = BitmapFactory.decodeByteArray(contentBytes, 0,
        contentBytes.length);
    // A new GUID per launch gives each saved screenshot its own name.
    key = StringUtil.newGuid();
    ImageManager.getInstance().savePic(contentBitmap, "screenshotPic" + key);
    initView();
  }

  private void initView() {
    final ImageView contentImageView = (ImageView) findViewById(R.id.content_imageview);
    final ImageView qqImageView = (ImageView) findViewById(R.id.qq_imageview);
    final View qqView = findViewById(R.id.qq_view);
    final ImageView weChatImageView = (ImageView) findViewById(R.id.wechat_imageview);
    final View weCharView = findViewById(R.id.wechat_view);
    contentImageView.setImageBitmap(contentBitmap);
    // With two apps, both slots are shown and the suffix of entry 0 decides the mapping. For
    // example, if entry 0 ends in "qq", entry 0 goes to the QQ slot and entry 1 to the WeChat
    // slot; if it ends in "mm", the reverse. If it ends in neither, both slots are visible but get
    // no icon or click handler.
    if (shareAppInfoList.size() == 2) {
      qqView.setVisibility(View.VISIBLE);
      weCharView.setVisibility(View.VISIBLE);
      if (shareAppInfoList.get(0).appPkgName.endsWith("mm")) {
        weChatImageView.setImageDrawable(shareAppInfoList.get(0).appIcon);
        weCharView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            logButton("wechat_answer_share");
            WeChatManager.getInstance().sharePic(contentBitmap, true);
            finish();
          }
        });
        qqImageView.setImageDrawable(shareAppInfoList.get(1).appIcon);
        qqView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            logButton("qq_answer_share");
            sharePicToQQ(1);
          }
        });
      } else if (shareAppInfoList.get(0).appPkgName.endsWith("qq")) {
        qqImageView.setImageDrawable(shareAppInfoList.get(0).appIcon);
        qqView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            logButton("qq_answer_share");
            sharePicToQQ(0);
          }
        });
        weChatImageView.setImageDrawable(shareAppInfoList.get(1).appIcon);
        weCharView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            logButton("wechat_answer_share");
            WeChatManager.getInstance().sharePic(contentBitmap, true);
            finish();
          }
        });
      }
    } else if (shareAppInfoList.size() == 1) {
      if (shareAppInfoList.get(0).appPkgName.endsWith("mm")) {
        weCharView.setVisibility(View.VISIBLE);
        weChatImageView.setImageDrawable(shareAppInfoList.get(0).appIcon);
        weCharView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            logButton("wechat_answer_share");
            WeChatManager.getInstance().sharePic(contentBitmap, true);
            finish();
          }
        });
      } else if (shareAppInfoList.get(0).appPkgName.endsWith("qq")) {
        qqView.setVisibility(View.VISIBLE);
        qqImageView.setImageDrawable(shareAppInfoList.get(0).appIcon);
        qqView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            logButton("qq_answer_share");
            sharePicToQQ(0);
          }
        });
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Page timing is reported to Umeng under the ShareDialogActivity name and paired with
    // onPageEnd in onPause.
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
   * Targets the list entry at index by its package and launcher class, attaches the file read back
   * under "screenshotPic" + key, then closes this screen.
   */
  private void sharePicToQQ(int index) {
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setComponent(new ComponentName(shareAppInfoList.get(index).appPkgName,
        shareAppInfoList.get(index).appLauncherClassName));
    shareIntent.setType("image/*");
    shareIntent.putExtra(Intent.EXTRA_TEXT, "分享");
    shareIntent.putExtra(
        Intent.EXTRA_STREAM,
        Uri.fromFile(ImageManager.getInstance().getSavedPic(
            "screenshotPic" + key)));
    startActivity(shareIntent);
    finish();
  }

  /**
   * Logs a button tap with this activity's local class name and the msgId from the intent.
   */
  private void logButton(String buttonName) {
    LogManager.getInstance().logOneboxButton(buttonName,
        getLocalClassName(), msgId);
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The menu key is consumed here; every other key gets the default handling.
    if (keyCode == KeyEvent.KEYCODE_MENU) {
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }
}
