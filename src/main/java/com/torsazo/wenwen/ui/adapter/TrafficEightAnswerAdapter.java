/*
 * Ties the "traffic_eight" type name to the special-answer base adapter, and tapping an item does
 * nothing.
 */
package com.torsazo.wenwen.ui.adapter;

import android.view.View;
import android.widget.AdapterView;

public class TrafficEightAnswerAdapter extends BaseSpecialAnswerAdapter {

  private static final String TYPE = "traffic_eight";

  @Override
  public String getType() {
    return TYPE;
  }

  @Override protected void onClickItem(AdapterView<?> parent, View view, int position, long id) {
  }

}
