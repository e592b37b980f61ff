/*
 * Lists the reminders of the subscription task named "public.remind" and opens an edit screen for
 * one of them, or from a footer row. Rows are bound from AlarmUtil.getDescendingItems(task.items).
 * The item at the clicked position is serialized to JSON and passed to the edit screen under
 * "reminderSubscriptionItem". onResume fetches the task again and refreshes the list, so changes
 * made on the edit screen appear on return. Each row is turned into an AlarmInfo, which supplies
 * its title, times and styling.
 */
package com.torsazo.wenwen.ui.subscription;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.core.entity.AlarmInfo;
import com.torsazo.wenwen.core.entity.sub.SubscriptionItem;
import com.torsazo.wenwen.core.entity.sub.SubscriptionTask;
import com.torsazo.wenwen.core.manager.SubscriptionManager;
import com.torsazo.wenwen.core.util.AlarmUtil;
import com.torsazo.wenwen.core.util.IntentUtil;
import com.torsazo.wenwen.core.util.JSONUtil;
import com.torsazo.wenwen.core.util.TimeUtil;
import com.torsazo.wenwen.core.util.ViewUtil;
import com.torsazo.wenwen.ui.WenWenActvitity;

import java.util.Date;
import java.util.List;

public class RemindListActivity extends WenWenActvitity {
  private ListAdapter adapter;
  private ListView listView;
  /**
   * Reminder task shown; replaced on every resume by the latest one from SubscriptionManager.
   */
  private SubscriptionTask task;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_remind_list);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    List<SubscriptionTask> tasks = SubscriptionManager.getInstance().getSubscription().tasks;
    // The loop has no break, so if several tasks match the name, the last one is used; onResume
    // repeats this lookup.
    for (SubscriptionTask task : tasks) {
      if (task.name.equals("public.remind")) {
        this.task = task;
      }
    }
    listView = (ListView) findViewById(R.id.subscription_listview);
    // The footer is added before setAdapter, which platform versions before KitKat require for
    // addFooterView.
    initFooterView();
    adapter = new ListAdapter();
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // getItem uses the same ordering as getView, so the JSON sent matches the row the user
        // tapped.
        Intent intent = IntentUtil.createDefault("torsazo://chumenwenwen/subscription/reminderedit");
        intent.putExtra("reminderSubscriptionItem",
            JSONUtil.toJSONString(adapter.getItem(position)));
        startActivity(intent);
      }
    });
    adapter.notifyDataSetChanged();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // listView is set in onCreate; the check skips the refresh if it is not set yet.
    if (listView != null) {
      List<SubscriptionTask> tasks = SubscriptionManager.getInstance().getSubscription().tasks;
      for (SubscriptionTask task : tasks) {
        if (task.name.equals("public.remind")) {
          this.task = task;
        }
      }
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * Builds the new-reminder row. Its top padding grows by 20 pixels, so a layout top padding of 10
   * becomes 30. A tap opens the edit screen with no item extra, unlike a row tap.
   */
  private void initFooterView() {
    View view = getLayoutInflater().inflate(R.layout.add_subscription_view, null);
    TextView textView = (TextView) view.findViewById(R.id.content_textview);
    textView.setText(R.string.new_remind);
    int padding = view.getPaddingBottom();
    int paddingTop = view.getPaddingTop() + 20;
    int paddingRight = view.getPaddingRight();
    int paddingLeft = view.getPaddingLeft();
    view.setPadding(paddingLeft, paddingTop, paddingRight, padding);
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = IntentUtil.createDefault("torsazo://chumenwenwen/subscription/reminderedit");
        startActivity(intent);
      }
    });
    listView.addFooterView(view);
  }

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

  private class ListAdapter extends BaseAdapter {

    @Override
    public int getCount() {
      // The count comes from the unsorted list. It must equal the length of the list
      // getDescendingItems returns, since positions index into that list.
      return task.items.size();
    }

    @Override
    public Object getItem(int position) {
      // The list is rebuilt from task.items on each call, so it follows the current task.
      return AlarmUtil.getDescendingItems(task.items).get(position);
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
        convertView = getLayoutInflater().inflate(R.layout.remind_item, null);
        viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.title_textview);
        viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.time_textview);
        viewHolder.remindTimeTextView = (TextView) convertView
            .findViewById(R.id.remind_time_textview);
        viewHolder.tagTextView = (TextView) convertView.findViewById(R.id.tag_textview);
        viewHolder.iconImageView = (ImageView) convertView.findViewById(R.id.clock_icon);
        convertView.setTag(viewHolder);
      } else {
        viewHolder = (ViewHolder) convertView.getTag();
      }

      // Same lookup as getItem, so row contents and the click payload share one order.
      SubscriptionItem subscriptionItem = (SubscriptionItem) AlarmUtil.getDescendingItems(task.items)
          .get(position);
      AlarmInfo alarmInfo = AlarmInfo.parseSubscriptionItemToAlarmInfo(subscriptionItem);
      viewHolder.titleTextView.setText(alarmInfo.title);
      // eventTime is epoch milliseconds, formatted as month, day and time.
      viewHolder.timeTextView.setText(TimeUtil.dateToCnStr(
          new Date(alarmInfo.eventTime), "MM月dd日 HH:mm"));
      viewHolder.remindTimeTextView.setText(alarmInfo.remindTime);

      // Past events are greyed out and tagged
      if (alarmInfo.eventTime < System.currentTimeMillis()) {
        // Both branches set every colour, the tag and the icon, because recycled rows would
        // otherwise keep the previous item's look.
        viewHolder.tagTextView.setVisibility(View.VISIBLE);
        int colorId = getResources().getColor(R.color.normal_text);
        viewHolder.titleTextView.setTextColor(colorId);
        viewHolder.timeTextView.setTextColor(colorId);
        viewHolder.remindTimeTextView.setTextColor(colorId);
        viewHolder.iconImageView.setImageResource(R.drawable.clock_remind_list);
      } else {
        viewHolder.tagTextView.setVisibility(View.GONE);
        viewHolder.titleTextView.setTextColor(getResources().getColor(R.color.main_text));
        viewHolder.timeTextView.setTextColor(getResources().getColor(R.color.high_light_orange));
        viewHolder.remindTimeTextView.setTextColor(getResources().getColor(
            R.color.middle_text));
        viewHolder.iconImageView.setImageResource(R.drawable.clock_remind_card);
      }
      // Icon and remind-time visibility are set last, from the item's active flag, after the
      // styling branches above.
      ViewUtil.setViewVisibility(viewHolder.iconImageView, subscriptionItem.active);
      ViewUtil.setViewVisibility(viewHolder.remindTimeTextView, subscriptionItem.active);
      return convertView;
    }

    private class ViewHolder {
      TextView titleTextView;
      TextView timeTextView;
      TextView remindTimeTextView;
      TextView tagTextView;
      ImageView iconImageView;
    }

  }
}
