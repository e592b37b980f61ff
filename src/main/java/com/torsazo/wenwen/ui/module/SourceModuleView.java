/*
 * Fills a source card from the answer body, choosing between two ViewStubs by item count. With
 * exactly one item it inflates the single-source stub and shows that item's image and title.
 * Otherwise it inflates the multi-source stub and adds one inflated row per item, loading each
 * row's image through ImageManager. Before each load is requested, the image view is tagged with
 * an ImageViewInfo holding the URL and the item index.
 */
package com.torsazo.wenwen.ui.module;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.core.entity.ImageViewInfo;
import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.core.manager.ImageManager;
import com.torsazo.wenwen.core.util.StringUtil;

public class SourceModuleView extends AbstractModuleView {
    private static final String TYPE = "source_one";

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    protected void constructLayout(RelativeLayout relativeLayout) {
        View sourceView;
        // Only exactly one item takes the single layout. Zero or several items take the
        // multi-source branch, where zero items inflates the stub and adds no rows.
        if (answer.body.size() == 1) {
            AnswerItem answerItem = answer.body.get(0);
            ViewStub sourceStub = (ViewStub) relativeLayout
                    .findViewById(R.id.source_viewstub);
            // A ViewStub can be inflated only once, so constructLayout must run only once per
            // inflated card.
            sourceView = sourceStub.inflate();

            ImageView sourceImageView = (ImageView) sourceView
                    .findViewById(R.id.source_imageview);
            // Without an image URL the image view is set to GONE, so it takes no space instead of
            // showing an empty frame.
            if (StringUtil.notNullOrEmpty(answerItem.img_url)) {
                // Index 0 because this branch has a single item; the tag is set before
                // displayImage is given the view.
                ImageViewInfo info = new ImageViewInfo(answerItem.img_url, 0);
                sourceImageView.setTag(info);
                ImageManager.getInstance().displayImage(answerItem.img_url, activity,
                        sourceImageView);
            } else {
                sourceImageView.setVisibility(View.GONE);
            }
            TextView sourceTextView = (TextView) sourceView
                    .findViewById(R.id.source_textview);
            sourceTextView.setText(answerItem.title);
        } else {
            ViewStub mutisourceViewStub = (ViewStub) relativeLayout
                    .findViewById(R.id.multisource_viewstub);
            View multisourceView = mutisourceViewStub.inflate();
            LinearLayout multisourceLayout = (LinearLayout) multisourceView
                    .findViewById(R.id.multisource_container);
            for (int i = 0; i < answer.body.size(); i++) {
                AnswerItem item = answer.body.get(i);
                // Inflated with a null parent, so the root's layout_ attributes are dropped and
                // addView below gives the row default LinearLayout params.
                View sourceItem = activity.getLayoutInflater().inflate(
                        R.layout.source_item, null);
                ImageView sourceItemImageView = (ImageView) sourceItem
                        .findViewById(R.id.source_item_image);
                // Each row is tagged with its position i; for example, the third item gets index
                // 2. Unlike the single branch, img_url is passed on without an empty check.
                ImageViewInfo info = new ImageViewInfo(item.img_url, i);
                sourceItemImageView.setTag(info);
                ImageManager.getInstance().displayImage(item.img_url, activity,
                        sourceItemImageView);
                multisourceLayout.addView(sourceItem);
            }
        }
    }

    @Override
    protected int getBaseReletiveLayoutRes() {
        return R.layout.card_sourceone;
    }

    @Override
    protected RelativeLayout.LayoutParams getBaseLayoutParams() {
        // Full parent width, height from content.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        return layoutParams;
    }

}
