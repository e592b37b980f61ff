/*
 * Shows a one-line tip card: the first body item's title is parsed as HTML and placed in the
 * single content text view, full width and wrapped in height.
 */
package com.torsazo.wenwen.ui.module;

import android.text.Html;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.core.entity.be.AnswerItem;

public class TipOneModuleView extends AbstractModuleView {

    private static final String TYPE = "tip_one";

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    protected void constructLayout(RelativeLayout relativeLayout) {
        TextView contentTextView = (TextView) relativeLayout.findViewById(R.id.content_textview);
        // Only body.get(0) is read; an empty body list throws IndexOutOfBoundsException.
        AnswerItem body = answer.body.get(0);
        contentTextView.setText(Html.fromHtml(body.title));
    }

    @Override
    protected int getBaseReletiveLayoutRes() {
        return R.layout.card_tipone;
    }

    @Override
    protected RelativeLayout.LayoutParams getBaseLayoutParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        return params;
    }

}
