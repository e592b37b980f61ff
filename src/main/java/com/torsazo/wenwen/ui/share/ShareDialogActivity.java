/*
 * Shows a share dialog for one item, whose ShareOption arrives as JSON under "shareContent"
 * together with "position" and "msgId", which are only used for click logging. The SMS and email
 * buttons show progressDialog and ask NetService for a short form of link_url; the Callback they
 * build names onSmsShortLinkCallback or onEmailShortLinkCallback, which then compose the message,
 * start the target app, dismiss the dialog and finish. QQ and WeChat buttons are shown according
 * to the ShareManager app list, and 'more' sends plain text to any app. onActivityResult passes
 * results on to tencentUserCenter.
 */
package com.torsazo.wenwen.ui.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.core.entity.AppInfo;
import com.torsazo.wenwen.core.entity.be.ShareOption;
import com.torsazo.wenwen.core.manager.Callback;
import com.torsazo.wenwen.core.manager.CallbackResult;
import com.torsazo.wenwen.core.manager.DeviceManager;
import com.torsazo.wenwen.core.manager.LogManager;
import com.torsazo.wenwen.core.manager.ShareManager;
import com.torsazo.wenwen.core.manager.SystemManager;
import com.torsazo.wenwen.core.manager.WeChatManager;
import com.torsazo.wenwen.core.net.NetService;
import com.torsazo.wenwen.core.util.JSONUtil;
import com.torsazo.wenwen.ui.user.TencentUserCenter;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ShareDialogActivity extends Activity {

  /**
   * Decoded once in onCreate and read by every button and by both short-link callbacks.
   */
  private ShareOption shareOption;

  private List<AppInfo> shareAppInfoList = null;

  /**
   * One dialog shared by the SMS and email buttons; whichever callback runs dismisses it.
   */
  private ProgressDialog progressDialog;

  /**
   * Item position from the "position" extra, -1 when the extra is absent; sent with each logged
   * click.
   */
  private int itemPosition;

  /**
   * Overwritten in onCreate with the "msgId" extra, which is null when that extra is missing.
   */
  private String msgId = "";

  private TencentUserCenter tencentUserCenter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    DeviceManager.generateDeviceId(this);
    SystemManager.startSystem();

    requestWindowFeature(Window.FEATURE_NO_TITLE);

    setContentView(R.layout.activity_share_dialog);

    // Unlike the badge sheet, an empty list does not close this activity; SMS, email and 'more'
    // still work and the QQ/WeChat views keep their layout state.
    shareAppInfoList = ShareManager.getInstance().getShareAppList();

    Intent intent = getIntent();
    String shareOptionString = intent.getStringExtra("shareContent");
    shareOption = JSONUtil.objectFromJSONString(shareOptionString, ShareOption.class);
    itemPosition = intent.getIntExtra("position", -1);
    msgId = intent.getStringExtra("msgId");

    tencentUserCenter = new TencentUserCenter(this);

    initView();
  }

  private void initView() {
    progressDialog = new ProgressDialog(this);
    View msgView = findViewById(R.id.msg_view);
    msgView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        logButton("sms_item_share");
        progressDialog.setTitle("正在分享到短信");
        progressDialog.setMessage("请等待...");
        progressDialog.show();
        // The string names onSmsShortLinkCallback below, which receives the CallbackResult, so the
        // string and the method name must change together.
        Callback callback = new Callback(ShareDialogActivity.this, "onSmsShortLinkCallback");
        NetService netService = new NetService(callback);
        // The progress dialog stays up until the callback runs; no other code here dismisses it.
        netService.getShortUrlResponse(shareOption.link_url);
      }
    });

    View emailView = findViewById(R.id.email_view);
    emailView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        logButton("email_item_share");
        progressDialog.setTitle("正在分享到邮件");
        progressDialog.setMessage("请等待...");
        progressDialog.show();
        Callback callback = new Callback(ShareDialogActivity.this, "onEmailShortLinkCallback");
        NetService netService = new NetService(callback);
        netService.getShortUrlResponse(shareOption.link_url);
      }
    });

    View qqView = findViewById(R.id.qq_view);
    ImageView qqImageView = (ImageView) findViewById(R.id.qq_imageview);

    View weCharView = findViewById(R.id.wechat_view);
    ImageView weChatImageView = (ImageView) findViewById(R.id.wechat_imageview);

    // Same ordering rule as the badge sheet, but with only two views: entry 0 ending in "mm" or
    // "qq" decides which view gets which icon, and every WeChat button calls shareLink with true.
    if (shareAppInfoList.size() == 2) {

      qqView.setVisibility(View.VISIBLE);
      weCharView.setVisibility(View.VISIBLE);

      if (shareAppInfoList.get(0).appPkgName.endsWith("mm")) {
        weChatImageView.setImageDrawable(shareAppInfoList.get(0).appIcon);
        weCharView.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            logButton("wechat_item_share");
            WeChatManager.getInstance().shareLink(shareOption, true);
            finish();
          }
        });

        qqImageView.setImageDrawable(shareAppInfoList.get(1).appIcon);
        qqView.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            // QQ buttons in this dialog always pass the option's own img_url.
            logButton("qq_item_share");
            tencentUserCenter.shareToQQ(shareOption.link_url, shareOption.img_url,
                shareOption.title, shareOption.content);
          }
        });
      } else if (shareAppInfoList.get(0).appPkgName.endsWith("qq")) {
        qqImageView.setImageDrawable(shareAppInfoList.get(0).appIcon);
        qqView.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            logButton("qq_item_share");
            tencentUserCenter.shareToQQ(shareOption.link_url, shareOption.img_url,
                shareOption.title, shareOption.content);
          }
        });

        weChatImageView.setImageDrawable(shareAppInfoList.get(1).appIcon);
        weCharView.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            logButton("wechat_item_share");
            WeChatManager.getInstance().shareLink(shareOption, true);
            finish();
          }
        });
      }

    } else if (shareAppInfoList.size() == 1) {
      // Single app: only the matching view is made visible; a name ending in neither suffix leaves
      // both views untouched.
      if (shareAppInfoList.get(0).appPkgName.endsWith("mm")) {
        weCharView.setVisibility(View.VISIBLE);
        weChatImageView.setImageDrawable(shareAppInfoList.get(0).appIcon);
        weCharView.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            logButton("wechat_item_share");
            WeChatManager.getInstance().shareLink(shareOption, true);
            finish();
          }
        });
      } else if (shareAppInfoList.get(0).appPkgName.endsWith("qq")) {
        qqView.setVisibility(View.VISIBLE);
        qqImageView.setImageDrawable(shareAppInfoList.get(0).appIcon);
        qqView.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            logButton("qq_item_share");
            tencentUserCenter.shareToQQ(shareOption.link_url, shareOption.img_url,
                shareOption.title, shareOption.content);
          }
        });
      }
    }

    View moreView = findViewById(R.id.more_view);
    moreView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Unlike the badge sheet, 'more' here logs the click and finishes after handing the text
        // off.
        logButton("more_answer_share");
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, shareOption.title);
        intent.putExtra(Intent.EXTRA_TEXT, shareOption.content);
        startActivity(intent);
        finish();
      }
    });
  }

  /**
   * On SUCCESS the result's toString() becomes the link in the body; on any other status the full
   * link_url is used, so the SMS composer opens either way with title, content, the link line and
   * a bracketed line carrying download_url, each on its own line.
   */
  public void onSmsShortLinkCallback(CallbackResult callbackResult) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    // ACTION_VIEW with this MIME type plus the "sms_body" extra asks for an SMS composer with the
    // text prefilled.
    intent.setType("vnd.android-dir/mms-sms");

    if (callbackResult.getStatus() == CallbackResult.Status.SUCCESS) {
      String shortLinkStr = callbackResult.getResult().toString();
      intent.putExtra("sms_body",
          shareOption.title + "\n" + shareOption.content + "\n更多详情：" + shortLinkStr + "\n【来自出门问问，"
              + shareOption.download_url + "】");
    } else {
      intent.putExtra("sms_body",
          shareOption.title + "\n" + shareOption.content + "\n更多详情：" + shareOption.link_url
              + "\n【来自出门问问，" + shareOption.download_url + "】");
    }
    startActivity(intent);

    // Dismissed after startActivity, then finish() ends the dialog activity so the user does not
    // return to it.
    progressDialog.dismiss();

    finish();
  }

  public void onEmailShortLinkCallback(CallbackResult callbackResult) {
    // ACTION_SENDTO with a bare "mailto:" URI lets only email apps handle it; the subject is the
    // title and the body follows the same short-link rule as the SMS text.
    Intent intent = new Intent(Intent.ACTION_SENDTO);

    intent.setData(Uri.parse("mailto:"));
    intent.putExtra(Intent.EXTRA_SUBJECT, shareOption.title);
    if (callbackResult.getStatus() == CallbackResult.Status.SUCCESS) {
      String shortLinkStr = callbackResult.getResult().toString();
      intent.putExtra(Intent.EXTRA_TEXT,
          shareOption.title + "\n" + shareOption.content + "\n更多详情：" + shortLinkStr + "\n【来自出门问问，"
              + shareOption.download_url + "】");
    } else {
      intent.putExtra(Intent.EXTRA_TEXT,
          shareOption.title + "\n" + shareOption.content + "\n更多详情：" + shareOption.link_url
              + "\n【来自出门问问，" + shareOption.download_url + "】");
    }
    startActivity(intent);

    progressDialog.dismiss();

    finish();
  }

  @Override
  public void onResume() {
    super.onResume();
    // The same page name is given to onPageEnd in onPause so MobclickAgent can pair the two.
    MobclickAgent.onPageStart(ShareDialogActivity.class.getSimpleName());
    MobclickAgent.onResume(this);

  }

  @Override
  public void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd(ShareDialogActivity.class.getSimpleName());
    MobclickAgent.onPause(this);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Every result goes on to tencentUserCenter.activityCallback; the null check skips results
    // that arrive before onCreate has created it.
    if (tencentUserCenter != null) {
      tencentUserCenter.activityCallback(requestCode, resultCode, data);
    }
  }

  /**
   * Logs through logOneboxButton with msgId and itemPosition, so each click is tied to the item
   * that was shared.
   */
  private void logButton(String buttonName) {
    LogManager.getInstance().logOneboxButton(buttonName, this.getLocalClassName(), msgId,
        itemPosition);
  }

  /**
   * Returning true for MENU consumes that key; all other keys fall through to the default
   * handling.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Disable the MENU key.
    return keyCode == KeyEvent.KEYCODE_MENU ? true : super.onKeyDown(keyCode, event);
  }
}
