/*
 * Registers the "traffic_seven" answer type on the special base adapter, supplying its type key
 * and ignoring every item tap.
 */
package com.torsazo.wenwen.ui.adapter;

import android.view.View;
import android.widget.AdapterView;

public class TrafficSevenAnswerAdapter extends BaseSpecialAnswerAdapter {
  private static final String TYPE = "traffic_seven";

  @Override
  public String getType() {
    return TYPE;
  }

  @Override
  protected void onClickItem(AdapterView<?> av, View v, int position, long id) {
  }
}
