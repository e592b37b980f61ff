/*
 * Fills a two-leg traffic status card from the first body item: a title, an optional icon, a
 * subtitle, and a status label whose background is chosen from the status text. Its first child
 * fills the four from_* views and its second child fills the four arrive_* views, each from the
 * child's title and first three content entries. The icon is loaded only when an image URL is
 * present.
 */
package com.torsazo.wenwen.ui.module;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.core.entity.ImageViewInfo;
import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.core.manager.ImageManager;
import com.torsazo.wenwen.core.util.StringUtil;
import com.torsazo.wenwen.core.util.ViewUtil;

public class TrafficSevenModuleView extends AbstractModuleView {

    private static final String TYPE = "traffic_seven";

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    protected void constructLayout(RelativeLayout relativeLayout) {
        TextView titleTextView = (TextView) relativeLayout.findViewById(R.id.title_textview);
        ImageView iconImageView = (ImageView) relativeLayout.findViewById(R.id.icon_imageview);
        TextView subTitleTextView = (TextView) relativeLayout.findViewById(R.id.subtitle_textview);
        TextView statusTextView = (TextView) relativeLayout.findViewById(R.id.status_textview);

        TextView fromTitleTextView =
                (TextView) relativeLayout.findViewById(R.id.from_title_textview);
        TextView fromCodeTextView = (TextView) relativeLayout.findViewById(R.id.from_code_textview);
        TextView fromPlanTextView = (TextView) relativeLayout.findViewById(R.id.from_plan_textview);
        TextView fromTrueTextView = (TextView) relativeLayout.findViewById(R.id.from_true_textview);

        TextView arriveTitleTextView =
                (TextView) relativeLayout.findViewById(R.id.arrive_title_textview);
        TextView arriveCodeTextView =
                (TextView) relativeLayout.findViewById(R.id.arrive_code_textview);
        TextView arrivePlanTextView =
                (TextView) relativeLayout.findViewById(R.id.arrive_plan_textview);
        TextView arriveTrueTextView =
                (TextView) relativeLayout.findViewById(R.id.arrive_true_textview);

        AnswerItem body = answer.body.get(0);
        titleTextView.setText(body.title);
        // Visibility follows whether img_url is non-empty, and the same check gates loading, so no
        // image request is made for an empty URL.
        ViewUtil.setViewVisibilityNotGone(iconImageView, StringUtil.notNullOrEmpty(body.img_url));
        if (StringUtil.notNullOrEmpty(body.img_url)) {
            // The view is tagged with an ImageViewInfo for this URL before the image manager is
            // asked to display into it.
            ImageViewInfo info = new ImageViewInfo(body.img_url, 0);
            iconImageView.setTag(info);
            ImageManager.getInstance().displayImage(body.img_url, activity, iconImageView);
        }
        subTitleTextView.setText(body.content.get(0));
        statusTextView.setText(body.content.get(1));
        // ViewUtil picks the background resource from the same status string that is shown as
        // text, so the label's background follows its wording.
        statusTextView.setBackgroundResource(ViewUtil.getFilghtStatusBgRes(body.content.get(1)));

        // children must hold at least two items, each with three content entries. Index 0 drives
        // the from_* views, index 1 the arrive_* views, and any further children are ignored.
        AnswerItem fromItem = body.children.get(0);
        fromTitleTextView.setText(fromItem.title);
        fromCodeTextView.setText(fromItem.content.get(0));
        fromPlanTextView.setText(fromItem.content.get(1));
        fromTrueTextView.setText(fromItem.content.get(2));

        AnswerItem arriveItem = body.children.get(1);
        arriveTitleTextView.setText(arriveItem.title);
        arriveCodeTextView.setText(arriveItem.content.get(0));
        arrivePlanTextView.setText(arriveItem.content.get(1));
        arriveTrueTextView.setText(arriveItem.content.get(2));

    }

    @Override
    protected int getBaseReletiveLayoutRes() {
        return R.layout.answer_item_trafficseven;
    }

    @Override
    protected RelativeLayout.LayoutParams getBaseLayoutParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        return params;
    }

}
