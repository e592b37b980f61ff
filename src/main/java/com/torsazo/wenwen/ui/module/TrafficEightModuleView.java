/*
 * Fills a five-field traffic card from the first body item. Its title and its first four content
 * entries go, in fixed order, to the title, subtitle, highlight, footer title and footer content
 * views.
 */
package com.torsazo.wenwen.ui.module;

import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.core.entity.be.AnswerItem;

import java.util.List;

public class TrafficEightModuleView extends AbstractModuleView {

    private static final String TYPE = "traffic_eight";

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    protected void constructLayout(RelativeLayout relativeLayout) {
        TextView titleTextView = (TextView) relativeLayout.findViewById(R.id.title_textview);
        TextView subTitleTextView = (TextView) relativeLayout.findViewById(R.id.subtitle_textview);
        TextView highLightTextView = (TextView) relativeLayout.findViewById(R.id.high_light_textview);
        TextView footerTitleTextView = (TextView) relativeLayout.findViewById(R.id.footer_title_view);
        TextView footerContentTextView = (TextView) relativeLayout.findViewById(R.id.footer_content_view);
        AnswerItem body =answer.body.get(0);
        // Needs at least four content entries, or get throws IndexOutOfBoundsException. Unlike the
        // cards that call Html.fromHtml, this one shows the text verbatim.
        List<String> content = body.content;
        //填充数据
        titleTextView.setText(body.title);
        subTitleTextView.setText(content.get(0));
        highLightTextView.setText(content.get(1));
        footerTitleTextView.setText(content.get(2));
        footerContentTextView.setText(content.get(3));

    }

    @Override
    protected int getBaseReletiveLayoutRes() {
        return R.layout.answer_item_trafficeight;
    }

    @Override
    protected RelativeLayout.LayoutParams getBaseLayoutParams() {
        // Full width with wrapped height, so the card grows with its text.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        return params;
    }

}
