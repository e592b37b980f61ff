/*
 * Lets the user manage the constellation subscription with two controls. A submit/cancel button
 * switches the whole task on or off, and a list has one toggle per item of that task. onCreate
 * picks the task named "public.constellation" from SubscriptionManager, and the adapter and both
 * listeners read and change that same task object in place. Every change, whether to the task or
 * to one item, fires a SUBSCRIPTION_MODIFY event carrying the task. Item toggles are enabled only
 * while the task is active.
 */
package com.torsazo.wenwen.ui.subscription;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.core.entity.be.ParamItem;
import com.torsazo.wenwen.core.entity.sub.SubscriptionItem;
import com.torsazo.wenwen.core.entity.sub.SubscriptionTask;
import com.torsazo.wenwen.core.event.Event;
import com.torsazo.wenwen.core.event.EventCenter;
import com.torsazo.wenwen.core.event.EventParam;
import com.torsazo.wenwen.core.manager.SubscriptionManager;
import com.torsazo.wenwen.ui.WenWenActvitity;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ConstellationActivity extends WenWenActvitity {
  private ListAdapter adapter;
  private ListView listView;
  private Button submitButton;
  private Button cancelButton;
  /**
   * Task edited in place by this screen and shared with the adapter and both listeners.
   */
  private SubscriptionTask task;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.subscription_constellation_activity);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    submitButton = (Button) findViewById(R.id.subscription_button);
    cancelButton = (Button) findViewById(R.id.subscription_cancel_button);

    List<SubscriptionTask> tasks = SubscriptionManager.getInstance()
        .getSubscription().tasks;
    // The loop has no break, so if several tasks share the name, the last one wins.
    for (SubscriptionTask task : tasks) {
      if (task.name.equals("public.constellation")) {
        this.task = task;
      }
    }
    listView = (ListView) findViewById(R.id.constellation_listview);
    adapter = new ListAdapter(this);
    listView.setAdapter(adapter);
    // Only one of the two buttons shows: cancel for an active task, submit for an inactive one.
    // Both use the same listener.
    if (this.task.active) {
      submitButton.setVisibility(View.GONE);
      cancelButton.setVisibility(View.VISIBLE);
    } else {
      submitButton.setVisibility(View.VISIBLE);
      cancelButton.setVisibility(View.GONE);
    }
    submitButton.setOnClickListener(onSubscribeClickListener);
    cancelButton.setOnClickListener(onSubscribeClickListener);
  }

  /** Submit makes the whole task active and cancel inactive; the change goes out and the screen closes. */
  private View.OnClickListener onSubscribeClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      task.active = v == submitButton;
      triggerModifyEvent();
      finish();
    }
  };

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    switch (id) {
      case android.R.id.home: {
        onBackPressed();
        break;
      }
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onResume() {
    super.onResume();
    MobclickAgent.onPageStart(ConstellationActivity.class.getSimpleName());
    MobclickAgent.onResume(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd(ConstellationActivity.class.getSimpleName());
    MobclickAgent.onPause(this);
  }

  /**
   * The row position comes from the tag set in getView. The state check matters because getView
   * calls setChecked after attaching this listener. Binding a recycled row therefore fires a
   * callback whose isOn already equals the item's state, and without the check every scroll would
   * send a modify event.
   */
  private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isOn) {
      int position = (Integer) compoundButton.getTag();
      if (task.items.get(position).active != isOn) {
        task.items.get(position).active = isOn;
        triggerModifyEvent();
        // Redraws the rows so they show the changed item.
        adapter.notifyDataSetChanged();
      }
    }
  };

  /**
   * Publishes the task through EventCenter with this activity as the source. Callers change the
   * task first, so the event carries the new state.
   */
  private void triggerModifyEvent() {
    Event event = new Event(Event.EventID.SUBSCRIPTION_MODIFY);
    EventParam eventParam = new EventParam(this, task);
    EventCenter.triggerEvent(event, eventParam);
  }

  private class ViewHolder {
    TextView constellationTextView;
    ToggleButton toggleButton;
  }

  /**
   * Rows map one-to-one onto task.items by position; getItem returns the position itself rather
   * than the item.
   */
  private class ListAdapter extends BaseAdapter {
    private Activity activity;

    public ListAdapter(Activity activity) {
      this.activity = activity;
    }

    @Override
    public int getCount() {
      return task.items.size();
    }

    @Override
    public Object getItem(int position) {
      return position;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder viewHolder;
      if (convertView == null) {
        viewHolder = new ViewHolder();
        convertView = (RelativeLayout) activity.getLayoutInflater().inflate(
            R.layout.toggle_button_item, null);
        viewHolder.constellationTextView = (TextView) convertView
            .findViewById(R.id.toggle_button_item_textview);
        viewHolder.toggleButton = (ToggleButton) convertView
            .findViewById(R.id.toggle_button_item_button);
        convertView.setTag(viewHolder);
      } else {
        viewHolder = (ViewHolder) convertView.getTag();
      }
      // Every field is set on each call because rows are recycled; otherwise values left from a
      // previous item would still show.
      viewHolder.toggleButton
          .setOnCheckedChangeListener(onCheckedChangeListener);
      // Clearing the text and both on/off labels leaves only the background drawable to show the
      // state.
      viewHolder.toggleButton.setText("");
      viewHolder.toggleButton.setTextOn("");
      viewHolder.toggleButton.setTextOff("");
      // The tag must be set before the setChecked call below, so the listener sees this row's
      // position and not the recycled row's old one.
      viewHolder.toggleButton.setTag(Integer.valueOf(position));

      String constellation = "";
      SubscriptionItem subscriptionItem = task.items.get(position);
      // The displayed name is the value of the "constellation" param. It is empty if there is
      // none, and the last match is used if there are several.
      for (ParamItem item : subscriptionItem.params) {
        if (item.key.equals("constellation")) {
          constellation = item.value;
        }
      }
      viewHolder.constellationTextView.setText(constellation);

      // While the task is inactive, toggles are disabled and drawn with grey text colour and a
      // grey background.
      viewHolder.toggleButton.setEnabled(task.active);
      if (task.active) {
        viewHolder.constellationTextView.setTextColor(getResources().getColor(
            R.color.main_text));
        viewHolder.toggleButton
            .setBackgroundResource(R.drawable.togglebutton_selector);
      } else {
        viewHolder.constellationTextView.setTextColor(getResources().getColor(
            R.color.normal_text));
        viewHolder.toggleButton
            .setBackgroundResource(R.drawable.toglebutton_selector_grey);
      }
      viewHolder.toggleButton.setChecked(subscriptionItem.active);
      return convertView;
    }
  }
}
