/*
 * Adapter for the special_one render type: it only reports that type and ignores item clicks, and
 * takes everything else from BaseSpecialAnswerAdapter.
 */
package com.torsazo.wenwen.ui.adapter;

import android.view.View;
import android.widget.AdapterView;

public class SpecialOneAnswerAdapter extends BaseSpecialAnswerAdapter {

    public static final String TYPE = "special_one";

    @Override
    protected void onClickItem(AdapterView<?> adapterView, View view, int position, long id) {
    }

    @Override
    public String getType() {
        return TYPE;
    }

}
