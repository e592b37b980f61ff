/*
 * Builds a list card. The first body item's title heads the card, and each of its children becomes
 * one tappable row, appended to the container in list order. Tapping a row opens NormalWebActivity
 * on that child's link_url.
 */
package com.torsazo.wenwen.ui.module;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.ui.NormalWebActivity;

public class StockTwoModuleView extends AbstractModuleView {

    private static final String TYPE = "stock_two";

    @Override
    protected int getBaseReletiveLayoutRes() {
        return R.layout.card_stocktwo;
    }

    @Override
    protected RelativeLayout.LayoutParams getBaseLayoutParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        return params;
    }

    @Override
    protected void constructLayout(RelativeLayout relativeLayout) {
        //把控件fidview
        TextView titleTextView = (TextView) relativeLayout.findViewById(R.id.title_view);
        AnswerItem body = answer.body.get(0);
        //填充数据
        titleTextView.setText(body.title);

        LinearLayout containerView = (LinearLayout) relativeLayout.findViewById(R.id.container_view);

        // An empty children list leaves the container empty; a null list would throw here.
        for (AnswerItem answerItem : body.children) {
            createItemView(answerItem, containerView);
        }


    }

    private void createItemView(final AnswerItem answerItem, LinearLayout containerView) {
        // The row is inflated without a parent and added to the container afterwards. Each child
        // needs a title and at least one content entry, and the first entry is rendered as HTML.
        View view = activity.getLayoutInflater().inflate(R.layout.stock_item, null);
        TextView titleTextView = (TextView) view.findViewById(R.id.item_title_textview);
        TextView contentTextView = (TextView) view.findViewById(R.id.item_content_textview);
        titleTextView.setText(answerItem.title);
        contentTextView.setText(Html.fromHtml(answerItem.content.get(0)));
        // The child is captured as final, so each row's listener opens its own link_url under the
        // webUrl extra.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(activity, NormalWebActivity.class);
                intent.putExtra("webUrl", answerItem.link_url);
                activity.startActivity(intent);
            }
        });

        containerView.addView(view);
    }

    @Override
    public String getType() {
        return TYPE;
    }
}
