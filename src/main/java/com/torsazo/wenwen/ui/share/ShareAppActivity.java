/*
 * Share screen that offers the app's download link through the installed WeChat and QQ apps.
 * onCreate asks ShareManager for the share-capable apps and closes with a toast when there are
 * none. initView then shows a view for each app found, identifying apps by package-name suffix.
 * WeChat targets call WeChatManager.shareLink with one of two prepared ShareOptions and then
 * finish. QQ goes through TencentUserCenter and leaves the screen open. Each click is logged, and
 * resume and pause are reported to MobclickAgent.
 */
package com.torsazo.wenwen.ui.share;

import android.app.Activity;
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
import com.torsazo.wenwen.ui.user.TencentUserCenter;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ShareAppActivity extends Activity {
    /**
     * Filled once in onCreate, and expected to hold 0, 1 or 2 entries.
     */
    private List<AppInfo> shareAppInfoList = null;

    /**
     * Used only for WeChat's false-flag share. It shares content and link with shareOption but
     * uses the timeline title.
     */
    private ShareOption shareFriendOption;
    private ShareOption shareOption;

    private TencentUserCenter tencentUserCenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The device id and system start happen before any manager is used, so the screen works
        // even when it is the first one opened.
        DeviceManager.generateDeviceId(this);
        SystemManager.startSystem();

        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_share_app);
        shareAppInfoList = ShareManager.getInstance().getShareAppList();
        if(shareAppInfoList.size() == 0) {
            Toast.makeText(this, R.string.no_qq_nor_weixin, Toast.LENGTH_SHORT).show();
            // finish() does not return, so onCreate carries on. With an empty list, every branch
            // in initView is skipped and no target gets a listener.
            finish();
        }

        // Built on every launch, since each QQ click goes through this instance.
        tencentUserCenter = new TencentUserCenter(this);

        initView();
    }

    /**
     * 初始化View
     */
    private void initView() {
        View qqView = findViewById(R.id.qq_view);
        ImageView qqImageView = (ImageView)findViewById(R.id.qq_imageview);
        View weCharView = findViewById(R.id.wechat_view);
        ImageView weChatImageView = (ImageView)findViewById(R.id.wechat_imageview);
        View wechatFriendView = findViewById(R.id.wechat_friend_view);
        ImageView wechatFriendImageView = (ImageView)findViewById(R.id.wechat_friend_imageview);

        shareOption = new ShareOption();
        shareOption.title = getResources().getString(R.string.app_name);
        shareOption.content = getResources().getString(R.string.share_app_content);
        shareOption.link_url = "http://share.example/#download";

        shareFriendOption = new ShareOption();
        shareFriendOption.title = getResources().getString(R.string.share_timeline_title);
        shareFriendOption.content = getResources().getString(R.string.share_app_content);
        shareFriendOption.link_url = "http://share.example/#download";

        // 如果同时有微信和qq
        if(shareAppInfoList.size() == 2) {
            qqView.setVisibility(View.VISIBLE);
            weCharView.setVisibility(View.VISIBLE);
            wechatFriendView.setVisibility(View.VISIBLE);
            // A package name ending in "mm" is treated as WeChat and one ending in "qq" as QQ.
            // When the first entry matches neither suffix, the three views are shown with no icon
            // or listener.
            if (shareAppInfoList.get(0).appPkgName.endsWith("mm")) {
                weChatImageView.setImageDrawable(shareAppInfoList.get(0).appIcon);
                weCharView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logButton("wechat_app_share");
                        WeChatManager.getInstance().shareLink(shareOption, true);
                        finish();
                    }
                });
                wechatFriendView.setVisibility(View.VISIBLE);
                // The second WeChat target uses a fixed drawable, because only one WeChat icon
                // comes from the list.
                wechatFriendImageView.setImageResource(R.drawable.friend);
                wechatFriendView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logButton("wechat_friend_share");
                        WeChatManager.getInstance().shareLink(shareFriendOption, false);
                        finish();
                    }
                });

                qqImageView.setImageDrawable(shareAppInfoList.get(1).appIcon);
                qqView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logButton("qq_app_share");
                        // Unlike the WeChat clicks, a QQ click does not call finish(), so the
                        // share screen stays open.
                        tencentUserCenter.shareToQQ(shareOption.link_url, "http://assets.example/img/logo_icon.png",
                                shareOption.title, shareOption.content);
                    }
                });

            } else if (shareAppInfoList.get(0).appPkgName.endsWith("qq")) {
                qqImageView.setImageDrawable(shareAppInfoList.get(0).appIcon);
                qqView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logButton("qq_app_share");
                        tencentUserCenter.shareToQQ(shareOption.link_url, "http://assets.example/img/logo_icon.png",
                                shareOption.title, shareOption.content);
                    }
                });


                weChatImageView.setImageDrawable(shareAppInfoList.get(1).appIcon);
                weCharView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logButton("wechat_app_share");
                        WeChatManager.getInstance().shareLink(shareOption, true);
                        finish();
                    }
                });
                wechatFriendImageView.setImageResource(R.drawable.friend);
                wechatFriendView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logButton("wechat_friend_share");
                        WeChatManager.getInstance().shareLink(shareFriendOption, false);
                        finish();
                    }
                });

            }

        } else if(shareAppInfoList.size() == 1) {
            // 只有微信或者QQ
            if (shareAppInfoList.get(0).appPkgName.endsWith("mm")) {
                weCharView.setVisibility(View.VISIBLE);
                weChatImageView.setImageDrawable(shareAppInfoList.get(0).appIcon);
                weCharView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logButton("wechat_app_share");
                        WeChatManager.getInstance().shareLink(shareOption, true);
                        finish();
                    }
                });

                wechatFriendView.setVisibility(View.VISIBLE);
                wechatFriendImageView.setImageResource(R.drawable.friend);
                wechatFriendView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logButton("wechat_friend_share");
                        WeChatManager.getInstance().shareLink(shareFriendOption, false);
                        finish();
                    }
                });

            } else if (shareAppInfoList.get(0).appPkgName.endsWith("qq")) {
                qqView.setVisibility(View.VISIBLE);
                qqImageView.setImageDrawable(shareAppInfoList.get(0).appIcon);
                qqView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logButton("qq_app_share");
                        tencentUserCenter.shareToQQ(shareOption.link_url, "http://assets.example/img/logo_icon.png",
                                shareOption.title, shareOption.content);
                    }
                });

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page timing is reported under ShareDialogActivity's simple name, and the same name is
        // used in onPause.
        MobclickAgent.onPageStart(ShareDialogActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(ShareDialogActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }

    private void logButton(String buttonName) {
        // getLocalClassName gives the class name relative to the app package, and that name is the
        // page label for every button logged here.
        LogManager.getInstance().logGeneralButton(this, buttonName, getLocalClassName());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the menu key. Every other key goes to the default handling.
        return (keyCode == KeyEvent.KEYCODE_MENU) ? true : super.onKeyDown(keyCode, event);
    }

}
