/*
 * Fills a card from body item 0. Its title and its first five content strings go to fixed labels,
 * its img_url goes to the large image, and an optional sixth content string becomes the icon URL.
 * Each child of that item then becomes a title/content row from createSubView, appended to the
 * container in order. Every image view is tagged with an ImageViewInfo at index 0 before
 * ImageManager loads it.
 */
package com.torsazo.wenwen.ui.module;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.core.entity.ImageViewInfo;
import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.core.manager.ImageManager;

import java.util.List;

public class SpecialThreeModuleView extends AbstractModuleView {
    private static final String TYPE = "special_three";

    @Override
    public String getType() {
        return TYPE;
    }


    @Override
    protected void constructLayout(RelativeLayout relativeLayout) {
        ImageView iconImageview = (ImageView) relativeLayout.findViewById(R.id.icon_imageview);
        ImageView contentImageView = (ImageView) relativeLayout
                .findViewById(R.id.content_imageview);
        TextView astroTextView = (TextView) relativeLayout.findViewById(R.id.astro_textview);
        TextView dateTextView = (TextView) relativeLayout.findViewById(R.id.date_textview);
        TextView contentOneTextView = (TextView) relativeLayout.findViewById(R.id.contentone_textview);
        final TextView contentTwoTextView = (TextView) relativeLayout.findViewById(R.id.contenttwo_textview);
        TextView contentThreeTextView = (TextView) relativeLayout.findViewById(R.id.contentthree_textview);
        TextView contentFourTextView = (TextView) relativeLayout.findViewById(R.id.contentfour_textview);
        LinearLayout containerLayout = (LinearLayout) relativeLayout.findViewById(R.id.container_linearlayout);
        AnswerItem item = answer.body.get(0);
        // content must hold at least five strings: index 0 is the date line and 1 to 4 fill the
        // four content labels.
        List<String> contents = item.content;
        astroTextView.setText(item.title);
        dateTextView.setText(contents.get(0));
        contentOneTextView.setText(contents.get(1));
        contentTwoTextView.setText(contents.get(2));
        contentThreeTextView.setText(contents.get(3));
        contentFourTextView.setText(contents.get(4));
        // Only a list of exactly six entries shows an icon; with five entries, or with seven or
        // more, the icon view is left as the layout defines it.
        if (contents.size() == 6) {
            ImageViewInfo iconInfo = new ImageViewInfo(contents.get(5), 0);
            iconImageview.setTag(iconInfo);
            ImageManager.getInstance().displayImage(contents.get(5), activity, iconImageview);
        }
        ImageViewInfo info = new ImageViewInfo(item.img_url, 0);
        contentImageView.setTag(info);
        ImageManager.getInstance().displayImage(item.img_url, activity, contentImageView);
        // answer.body.get(0) is item, so the loop bound and the lookup use the same children list;
        // an empty list adds no rows.
        for (int i = 0; i < answer.body.get(0).children.size(); i++) {
            containerLayout.addView(createSubView(item.children.get(i), i));
        }
    }

    private View createSubView(AnswerItem item, int position) {
        // Inflated with a null parent, so addView gives the row default params from the container.
        LinearLayout subContainer = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.subscription_subitem_specialthree, null);
        TextView titleTextView = (TextView) subContainer.findViewById(R.id.title_textview);
        TextView contentTextView = (TextView) subContainer.findViewById(R.id.content_textview);
        titleTextView.setText(item.title);
        // Each child must have at least one content string; only the first is shown.
        contentTextView.setText(item.content.get(0));
        return subContainer;
    }

    @Override
    protected int getBaseReletiveLayoutRes() {
        return R.layout.subscription_item_specialthree;
    }

    @Override
    protected RelativeLayout.LayoutParams getBaseLayoutParams() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        return layoutParams;
    }


}
