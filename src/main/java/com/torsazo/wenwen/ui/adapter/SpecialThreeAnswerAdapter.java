/*
 * Registers "special_three" as the answer type for the special-answer base adapter, and tapping an
 * item does nothing.
 */
package com.torsazo.wenwen.ui.adapter;

import android.view.View;
import android.widget.AdapterView;

public class SpecialThreeAnswerAdapter extends BaseSpecialAnswerAdapter {

  public static final String TYPE = "special_three";

  @Override
  public String getType() {
    return TYPE;
  }

  @Override protected void onClickItem(AdapterView<?> parent, View view, int position, long id) {
  }

}
