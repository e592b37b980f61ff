/*
 * Declares the web_three answer type; display is inherited from BaseSpecialAnswerAdapter, and
 * tapping an item only writes a debug log line.
 */
package com.torsazo.wenwen.ui.adapter;

import android.view.View;
import android.widget.AdapterView;

import com.torsazo.streaming.util.LogUtil;

public class WebThreeAnswerAdapter extends BaseSpecialAnswerAdapter {
    private static final String TAG = "WebThreeAnswerAdapter";
    private static final String TYPE = "web_three";

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    protected void onClickItem(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.d(TAG, "click web three item");
    }
}
