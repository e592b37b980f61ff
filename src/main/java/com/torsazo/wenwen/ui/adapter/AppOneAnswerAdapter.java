/*
 * Binds each entry of answer.body to a row showing an app's icon, title, subtitle, size and
 * description, plus an action button. The action label comes from ApkDownloadStatusManager when
 * the package is in its active set, and otherwise from InstalledAppManager. That label picks both
 * the button's styling and what a tap does: launch, uninstall, or hand an AppItem to the download
 * manager. After setAdapterActivity, the adapter listens for APP_ACTION_STATUS_CHANGE events and
 * redraws when a shown package changes. The answer, currentActivity and showAsCard state is kept
 * by BaseAnswerAdapter.
 */
package com.torsazo.wenwen.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torsazo.cmww2.R;
import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.util.StringUtil;
import com.torsazo.wenwen.core.WenwenApplication;
import com.torsazo.wenwen.core.entity.AppItem;
import com.torsazo.wenwen.core.entity.ImageViewInfo;
import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.core.event.Event;
import com.torsazo.wenwen.core.event.EventCenter;
import com.torsazo.wenwen.core.event.EventHandler;
import com.torsazo.wenwen.core.event.EventParam;
import com.torsazo.wenwen.core.manager.ApkDownloadStatusManager;
import com.torsazo.wenwen.core.manager.ImageManager;
import com.torsazo.wenwen.core.manager.InstalledAppManager;
import com.torsazo.wenwen.core.net.ApkHelper;
import com.torsazo.wenwen.core.util.ViewUtil;

import java.util.List;

/**
 * 适用于展示单个App的Answer的适配器.
 */

public class AppOneAnswerAdapter extends BaseAnswerAdapter {
    private static final String TAG = "AppOneAnswerAdapter";
    /**
     * Returned by getType to identify this adapter's answer kind.
     */
    private static final String TYPE = "app_one";

    @Override
    public void setAdapterActivity(Activity currentActivity) {
        super.setAdapterActivity(currentActivity);
        // Subscribes only after super has stored the activity, since later redraws use
        // currentActivity for resources and layout inflation.
        registerAppItemChangeEvent();
    }

    private void registerAppItemChangeEvent() {
        Event appItemDownloadEvent = new Event(Event.EventID.APP_ACTION_STATUS_CHANGE);
        // The callback is named by a string rather than by reference, so the compiler will not
        // catch a rename or signature change of onItemStatusChange.
        EventHandler appItemChangeEventHandler = new EventHandler(
                this, "onItemStatusChange");
        EventCenter.registerEvent(appItemDownloadEvent,
                appItemChangeEventHandler);
    }

    /**
     * Casts the event data to AppItem and checks every row's package name at content index 6
     * against its pkgName. For example, an event for a package shown in the second row sets flag.
     * notifyDataSetChanged then makes getView rebuild each row's action label and listener. An
     * event for a package no row shows causes no redraw.
     */
    public void onItemStatusChange(EventParam param) {
        AppItem appItem = (AppItem) param.data;
        boolean flag = false;
        appItem.query.equals(answer.header.query);

        List<AnswerItem> temList = answer.body;
        for (int i = 0; i < temList.size(); i++) {
            if (temList.get(i).content.get(6).equals(
                    appItem.pkgName)) {
                flag = true;
            }
        }
        if (flag) {
            LogUtil.e(TAG, "onGetNotifyInAdapter" + System.currentTimeMillis());
            notifyDataSetChanged();
        }
    }

    /**
     * Caches a row's child views so findViewById runs once per inflated row; the holder travels in
     * the row's tag.
     */
    private class ViewHolder {
        private ImageView iconImageView;
        private TextView titleTextView;
        private TextView subTitleTextView;
        private TextView actionTextView;
        private TextView sizeTextView;
        private TextView contentTextView;
        private View dividerView;
    }

    // 设定actionview 的状态.
    private void setActionView(TextView actionView, AnswerItem item) {
        List<String> content = item.content;
        String status = content.get(8);
        String packageName = content.get(6);
        String versionName = content.get(7);

        // 如果当前正在下载
        if (ApkDownloadStatusManager.getInstance().getActivedAppItems().containsKey(packageName)) {
            AppItem appItem = ApkDownloadStatusManager.getInstance().getActivedAppItems().get(packageName);
            actionView.setText(appItem.formatStatus());
        } else {
            actionView.setText(InstalledAppManager.getInstance().getFinalAction(status, packageName, versionName));
        }

        // The label is read back from the view so both sources are handled the same way. Only the
        // download label gets the blue background with white text; open, update and any other
        // label get the outlined style with blue text.
        String finalResult = actionView.getText().toString();
        Resources resources = currentActivity.getResources();
        if (finalResult.equals("下载")) {
            actionView.setBackgroundResource(R.drawable.app_action_bg_blue);
            actionView.setTextColor(resources.getColor(R.color.white));
        } else if (finalResult.equals("打开")) {
            actionView.setBackgroundResource(R.drawable.app_action_bg);
            actionView.setTextColor(resources.getColor(R.color.high_light_new_blue));
        } else if (finalResult.equals("更新")) {
            actionView.setBackgroundResource(R.drawable.app_action_bg);
            actionView.setTextColor(resources.getColor(R.color.high_light_new_blue));
        } else {
            actionView.setBackgroundResource(R.drawable.app_action_bg);
            actionView.setTextColor(resources.getColor(R.color.high_light_new_blue));
        }
        // Passes content index 5 as the download URL and index 6 as the package name, together
        // with the label just shown.
        handleTheActionClick(finalResult, actionView, item.content.get(5), item.content.get(6), item);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 初始化viewholder.
        ViewHolder viewHolder;

        // Only a row that is not being recycled is inflated and looked up; a recycled row reuses
        // the holder stored in its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = currentActivity.getLayoutInflater().inflate(
                    R.layout.answer_item_appone, null);
            viewHolder.iconImageView = (ImageView) convertView
                    .findViewById(R.id.icon_imageview);
            viewHolder.titleTextView = (TextView) convertView
                    .findViewById(R.id.title_textview);
            viewHolder.subTitleTextView = (TextView) convertView
                    .findViewById(R.id.subtitle_textview);
            viewHolder.actionTextView = (TextView) convertView
                    .findViewById(R.id.action_textview);
            viewHolder.sizeTextView = (TextView) convertView
                    .findViewById(R.id.size_textview);
            viewHolder.contentTextView = (TextView) convertView
                    .findViewById(R.id.content_textview);
            viewHolder.dividerView = convertView.findViewById(R.id.divider_view);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        AnswerItem item = answer.body.get(position);
        List<String> content = item.content;

        // Tags the icon with its image URL, from content index 3, and its row position before
        // asking ImageManager to load that URL into it.
        ImageViewInfo imageViewInfo = new ImageViewInfo(
                content.get(3), position);
        viewHolder.iconImageView.setTag(imageViewInfo);
        ImageManager.getInstance().displayImage(content.get(3),
                currentActivity, viewHolder.iconImageView);

        viewHolder.titleTextView.setText(item.title);
        // Content index 2 holds the subtitle, index 0 the size and index 1 the description.
        viewHolder.subTitleTextView.setText(content.get(2));
        viewHolder.sizeTextView.setText(content.get(0));
        viewHolder.contentTextView.setText(content.get(1));

        // The last row of a card with no further results gets the footer background and no
        // divider. For example, with three rows, hasMore false and showAsCard true, position 2
        // gets foot_bg and every other row gets item_bg.
        if (!hasMore() && showAsCard && position == answer.body.size() - 1) {
            ViewUtil.setViewVisibility(viewHolder.dividerView, false);
            convertView.setBackgroundResource(R.drawable.foot_bg);
        } else {
            ViewUtil.setViewVisibility(viewHolder.dividerView, true);
            convertView.setBackgroundResource(R.drawable.item_bg);
        }

        // Runs on every bind, so a recycled row's label and listener are always replaced with this
        // item's.
        setActionView(viewHolder.actionTextView, item);

        // Hides the description when content index 1 is null or empty.
        ViewUtil.setViewVisibility(viewHolder.contentTextView,
                StringUtil.notNullOrEmpty(content.get(1)));

        if (!hasMore() && showAsCard && position == answer.body.size() - 1) {
            ViewUtil.setViewVisibility(viewHolder.dividerView, false);
            convertView.setBackgroundResource(R.drawable.foot_bg);
        } else {
            ViewUtil.setViewVisibility(viewHolder.dividerView, true);
            convertView.setBackgroundResource(R.drawable.item_bg);
        }
        // Runs after the background choices above, on every row.
        setItemBackground(convertView);
        return convertView;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    /**
     * finalAction is fixed when the row is bound. A status event redraws the row, and a new
     * listener then captures the current label. If the package has no launch intent,
     * getLaunchIntentForPackage returns null and startActivity throws. The catch turns that into
     * the not-installed toast.
     */
    private void handleTheActionClick(final String finalAction,
                                      final TextView actionTextView,
                                      final String drowloadUrl,
                                      final String appPackageName,
                                      final AnswerItem item) {
        actionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finalAction.equals("打开")) {
                    try {
                        Intent intent = currentActivity.getPackageManager()
                                .getLaunchIntentForPackage(appPackageName);
                        currentActivity.startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(currentActivity, "没有安装", Toast.LENGTH_LONG).show();
                    }
                } else if (finalAction.equals("卸载")) {
                    // Uninstall uses the application context, not the activity.
                    ApkHelper.uninstallTheApk(appPackageName, WenwenApplication.AppContext);
                } else {
                    // Any other label, such as download, update or a progress status, builds an
                    // AppItem carrying the answer's query. It swaps that for the instance already
                    // in the active map, so the manager acts on the item it is tracking.
                    AppItem appItem = new AppItem(item, answer.header.query);
                    if (ApkDownloadStatusManager.getInstance().getActivedAppItems().containsKey(appItem.pkgName)) {
                        appItem = ApkDownloadStatusManager.getInstance().getActivedAppItems().get(appItem.pkgName);
                    }
                    ApkDownloadStatusManager.getInstance().onAppActionButtonClick(appItem);
                }

            }
        });
    }

    @Override
    protected void onClickItem(AdapterView<?> parent, View view, int position,
                               long id) {
        // Item clicks are resolved by the base class's URL handling.
        clickItemUrlParser(parent, view, position, id);
    }
}
