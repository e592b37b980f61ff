/*
 * Builds a list card from the first answer body item: its title and header image go on top, and
 * each child item becomes a push_two_item row with an icon and title. Rows are added to
 * push_item_container in list order. Images load through ImageManager after each view is tagged
 * with an ImageViewInfo for the same URL. Tapping a row calls OnItemClickWebView with body index 0
 * and the row's child index, while tapping the header image passes only index 0.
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

public class MarketTwoModuleView extends AbstractModuleView {

    private static final String TYPE = "market_two";

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    protected void constructLayout(RelativeLayout layout) {

        ImageView titleImageView = (ImageView)layout.findViewById(R.id.title_imageview);
        TextView titleTextView = (TextView)layout.findViewById(R.id.title_textview);
        LinearLayout pushItemContainer = (LinearLayout)layout.findViewById(R.id.push_item_container);


        AnswerItem parent = answer.body.get(0);
        AnswerItem mAnswerItem;
        titleTextView.setText(parent.title);
        //;  - tag title image view with its image info, then display it
        ImageViewInfo imageViewInfo = new ImageViewInfo(parent.img_url, 0);
        titleImageView.setTag(imageViewInfo);
        ImageManager.getInstance().displayImage(parent.img_url, activity, titleImageView);
        // Rows are added in child order, so the index passed on click equals the child's position
        // in parent.children; an empty children list leaves only the header.
        for (int i = 0; i < parent.children.size(); i++) {
            View view = activity.getLayoutInflater().inflate(R.layout.push_two_item, null);
            ImageView iconImageView = (ImageView)view.findViewById(R.id.icon_imageview);
            TextView contentTextView = (TextView)view.findViewById(R.id.content_textview);


            mAnswerItem = parent.children.get(i);
            //;  - tag icon image view with its image info, then display it
            ImageViewInfo imageViewInfo2 = new ImageViewInfo(mAnswerItem.img_url, 0);
            iconImageView.setTag(imageViewInfo2);
            ImageManager.getInstance().displayImage(mAnswerItem.img_url, activity, iconImageView);


            contentTextView.setText(mAnswerItem.title);
            // A final copy of i is needed because an anonymous class cannot capture the changing
            // loop variable; each listener keeps its own index, so the third row passes 2.
            final int positon = i;
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    OnItemClickWebView(v, 0, positon);

                }
            });

            pushItemContainer.addView(view);

        }

        // The header image uses the two-argument form, with no child index.
        titleImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OnItemClickWebView(v, 0);
            }
        });
    }

    @Override
    protected int getBaseReletiveLayoutRes() {
        return R.layout.card_pushtwo;
    }

    @Override
    protected RelativeLayout.LayoutParams getBaseLayoutParams() {
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

}
