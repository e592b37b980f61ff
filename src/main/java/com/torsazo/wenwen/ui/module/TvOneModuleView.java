/*
 * Builds a tappable list from the first body item's children, one inflated row per child, and
 * turns a tap into a parameter request for the answer's task. All row listeners share one
 * ParamItem and one list, so each tap rewrites them before the request is built.
 */
package com.torsazo.wenwen.ui.module;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.core.entity.be.ParamItem;
import com.torsazo.wenwen.core.entity.be.PcRequest;
import com.torsazo.wenwen.core.net.RequestFactory;
import com.torsazo.wenwen.core.util.ViewUtil;
import com.torsazo.wenwen.ui.HomeActivity;

import java.util.ArrayList;
import java.util.List;

public class TvOneModuleView extends AbstractModuleView {

    private static final String TYPE = "tv_one";

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    protected void constructLayout(RelativeLayout relativeLayout) {
        if (null!=relativeLayout) {
            LinearLayout tv_oneLayout = (LinearLayout) relativeLayout.findViewById(R.id.tv_one);
            final List<ParamItem> params = new ArrayList<ParamItem>();
            final ParamItem pItem = new ParamItem();
            // Clearing the layout first means a repeated call rebuilds the rows instead of
            // appending a second copy.
            tv_oneLayout.removeAllViews();
            final AnswerItem item = answer.body.get(0);
            for (int i = 0; i < item.children.size(); i++) {
                final AnswerItem item2 = item.children.get(i);
                View tvOneView = View.inflate(activity, R.layout.answer_item_tvone, null);
                TextView tvItem = (TextView) tvOneView.findViewById(R.id.tv_item);
                tvItem.setText(item2.title);
                View dividerView = tvOneView.findViewById(R.id.divider_view);
                // The divider is hidden only on the last row: with three children, rows 0 and 1
                // show it and row 2 does not.
                ViewUtil.setViewVisibility(dividerView, i != item.children.size() - 1);
                tvOneView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Taps do nothing unless the hosting activity is a HomeActivity.
                        if (activity instanceof HomeActivity) {
                            pItem.key = item.title;
                            pItem.value = item2.title;
                            // The shared list is cleared and refilled with the single shared item.
                            // The request therefore carries exactly one pair: the parent's title
                            // as key and the tapped child's title as value.
                            params.clear();
                            params.add(pItem);
                            PcRequest pcRequest =
                                    RequestFactory.createPcRequest(params, answer.header.task);
                            ((HomeActivity) activity).launchPcRequestToBe(pcRequest);
                        }
                    }

                });
                tv_oneLayout.addView(tvOneView);
            }
        }
    }

    @Override
    protected int getBaseReletiveLayoutRes() {
        return R.layout.card_tvone;
    }

    @Override
    protected RelativeLayout.LayoutParams getBaseLayoutParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        return params;
    }

}
