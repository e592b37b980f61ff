/*
 * Builds a share card from the share option of the first answer item. constructLayout finds five
 * buttons in the inflated card layout. It captures the installed share-app list, a
 * TencentUserCenter and the ShareOption once, then gives each button its own share path. Two
 * buttons send a plain-text ACTION_SEND intent: one is restricted to a single package and wrapped
 * in a chooser, the other is open to any handler. The rest hand off to TencentUserCenter or
 * WeChatManager. Every listener reads the fields set at the start of constructLayout, and the
 * listeners are attached only after those assignments.
 */
package com.torsazo.wenwen.ui.module;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.torsazo.cmww2.R;
import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.entity.AppInfo;
import com.torsazo.wenwen.core.entity.be.ShareOption;
import com.torsazo.wenwen.core.manager.ShareManager;
import com.torsazo.wenwen.core.manager.WeChatManager;
import com.torsazo.wenwen.ui.user.TencentUserCenter;

import java.util.List;

public class ShareOneModuleView extends AbstractModuleView {
    private static final String TAG = "ShareOneModuleView";
    private static final String TYPE = "share_one";

    /**
     * Filled in constructLayout and scanned by hasShareApp on each click; it is null until
     * constructLayout runs.
     */
    private List<AppInfo> shareAppInfoList = null;
    private TencentUserCenter tencentUserCenter;
    /**
     * Share payload for every button: title, content and link_url are read from it on each click.
     */
    private ShareOption shareOption;

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    protected void constructLayout(RelativeLayout relativeLayout) {
        Button weiboButton = (Button) relativeLayout
                .findViewById(R.id.weibo_share_imageview);
        Button qqButton = (Button) relativeLayout
                .findViewById(R.id.qq_share_imageview);
        Button weChatButton = (Button) relativeLayout
                .findViewById(R.id.wechat_share_imageview);
        Button timeLineButton = (Button) relativeLayout
                .findViewById(R.id.timeline_share_imageview);
        Button moreButton = (Button) relativeLayout
                .findViewById(R.id.more_share_imageview);

        // Read once here, so every button checks the same list for the life of this card.
        shareAppInfoList = ShareManager.getInstance().getShareAppList();
        tencentUserCenter = new TencentUserCenter(activity);
        // Only body item 0 is read, so the answer needs at least one item whose action holds a
        // share object.
        shareOption = answer.body.get(0).action.share;

        weiboButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button checks installation through ShareManager by full package name, not
                // through hasShareApp; if the check fails the click does nothing.
                if (ShareManager.getInstance().checkInstallation("com.sina.weibo")) {
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.setPackage("com.sina.weibo");

                    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "分享");
                    // The text is a fixed prefix, then title, a full-width comma and content, with
                    // link_url appended directly after content.
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, "我正在使用出门问问，感觉不错哦！"
                            + shareOption.title + "，" + shareOption.content
                            + shareOption.link_url);
                    intent.putExtra(Intent.EXTRA_TITLE, shareOption.title);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Even though the package is set, the intent goes through a chooser, which
                    // lists only that package's activities that accept plain-text ACTION_SEND.
                    activity.startActivity(Intent.createChooser(intent, "请选择"));
                }
            }
        });
        qqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hasShareApp matches by suffix, so this accepts any listed package whose name
                // ends in qq.
                if (hasShareApp("qq")) {
                    // Any exception from the share call is logged and swallowed, so a failure
                    // never leaves the click handler.
                    try {
                        tencentUserCenter.shareToQQ(shareOption.link_url,
                                "http://cdn.example/img/logo_icon.png",
                                shareOption.title, shareOption.content);
                    } catch (Exception e) {
                        LogUtil.e(TAG, e.getMessage(), e);
                    }
                }
            }
        });
        weChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasShareApp("mm")) {
                    // The boolean is the only difference from the timeLine button (true here,
                    // false there); both are gated on the same mm suffix.
                    WeChatManager.getInstance().shareLink(shareOption, true);
                }
            }
        });
        timeLineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasShareApp("mm")) {
                    WeChatManager.getInstance().shareLink(shareOption, false);
                }
            }
        });
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No package, chooser or installation check here: the subject is the title and the
                // text is content alone, without link_url.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareOption.title);
                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareOption.content);
                activity.startActivity(intent);
            }
        });
    }

    // True if an installed share app's package name ends with the given key
    private boolean hasShareApp(String pkgNameKey) {
        // Linear scan that returns at the first suffix match; an empty list gives false. For
        // example, a package named a.b.mm matches key mm, while a.mm.b does not.
        for (int i = 0; i < shareAppInfoList.size(); i++) {
            if (shareAppInfoList.get(i).appPkgName.endsWith(pkgNameKey)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected int getBaseReletiveLayoutRes() {
        return R.layout.card_shareone;
    }

    @Override
    protected RelativeLayout.LayoutParams getBaseLayoutParams() {
        // The card spans the parent's width and takes its height from its content.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        return layoutParams;
    }

}
