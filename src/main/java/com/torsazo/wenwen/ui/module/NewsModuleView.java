/*
 * Fills the "news_one" answer card from the first body item of the answer. That item supplies a
 * source image, a title, an update line, a more-news label and one row per child. constructLayout
 * inflates each child row through createItemView and inserts the rows in order. Rows and the
 * footer both open NormalWebActivity with a "webUrl" extra taken from the matching item's
 * link_url.
 */
package com.torsazo.wenwen.ui.module;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.core.util.StringUtil;
import com.torsazo.wenwen.core.entity.ImageViewInfo;
import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.core.manager.ImageManager;
import com.torsazo.wenwen.ui.NormalWebActivity;

public class NewsModuleView extends AbstractModuleView {

    private static final String TYPE = "news_one";
    /**
     * Overwritten for every row that createItemView builds, so after layout it holds the last
     * child.
     */
    private AnswerItem item;
    private AnswerItem newsItem;

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    protected void constructLayout(RelativeLayout relativeLayout) {

        TextView news_type_textview = (TextView) relativeLayout.findViewById(R.id.news_type_textview);
        TextView news_update_textview = (TextView) relativeLayout.findViewById(R.id.news_update_textview);
        ImageView news_from_imageview = (ImageView) relativeLayout.findViewById(R.id.news_from_imageview);
        LinearLayout news_container = (LinearLayout) relativeLayout.findViewById(R.id.news_container);
        View morenews_foot_view = relativeLayout.findViewById(R.id.more_news_linearlayout);
        TextView more_news_textview = (TextView) relativeLayout.findViewById(R.id.more_news_textview);

        // Assumes body has at least one item; only the first is read.
        newsItem = answer.body.get(0);
        // The image info set as the view's tag carries the same URL that displayImage loads.
        ImageViewInfo info = new ImageViewInfo(newsItem.img_url, 0);
        news_from_imageview.setTag(info);
        ImageManager.getInstance().displayImage(newsItem.img_url, activity, news_from_imageview);

        news_type_textview.setText(newsItem.title);
        // content must hold at least two entries: index 0 is the update line and index 1 is the
        // more-news label.
        news_update_textview.setText(newsItem.content.get(0));
        more_news_textview.setText(newsItem.content.get(1));
        // Passing i as the index keeps rows in child order, so child 0 sits at the top of the
        // container.
        for (int i = 0; i < newsItem.children.size(); i++) {
            news_container.addView(createItemView(newsItem, i), i);
        }

        morenews_foot_view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, NormalWebActivity.class);
                // The link is read when the footer is clicked. An empty or null link shows a short
                // toast instead of opening the page.
                String linkUrl = newsItem.link_url;
                if (StringUtil.notNullOrEmpty(linkUrl)) {
                    intent.putExtra("webUrl", linkUrl);
                    activity.startActivity(intent);
                } else {
                    Toast.makeText(activity, "O(∩_∩)O~,没有更多新闻啦....", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private View createItemView(final AnswerItem answerItem, final int row) {
        RelativeLayout news_item = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.news_item, null);
        TextView news_title_textview = (TextView) news_item.findViewById(R.id.news_title_textview);
        TextView news_time_textview = (TextView) news_item.findViewById(R.id.news_time_textview);

        // Each child needs at least one content entry, used as its time text.
        item = answerItem.children.get(row);
        news_title_textview.setText(item.title);
        news_time_textview.setText(item.content.get(0));

        news_item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The URL is looked up at click time from the captured item and row, not from the
                // shared item field, so every row opens its own link.
                String url = answerItem.children.get(row).link_url;
                Intent intent = new Intent();
                intent.setClass(activity, NormalWebActivity.class);
                intent.putExtra("webUrl", url);
                activity.startActivity(intent);

            }
        });
        return news_item;
    }

    @Override
    protected int getBaseReletiveLayoutRes() {
        return R.layout.answer_item_news;
    }

    @Override
    protected RelativeLayout.LayoutParams getBaseLayoutParams() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        return layoutParams;
    }

}
