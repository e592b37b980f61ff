package com.torsazo.wenwen.ui.subscription;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.core.entity.sub.SubscriptionTask;
import com.torsazo.wenwen.core.event.Event;
import com.torsazo.wenwen.core.event.EventCenter;
import com.torsazo.wenwen.core.event.EventParam;
import com.torsazo.wenwen.core.manager.SubscriptionManager;
import com.torsazo.wenwen.core.util.IntentUtil;
import com.torsazo.wenwen.core.util.ViewUtil;
import com.torsazo.wenwen.ui.WenWenActvitity;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SubscriptionActivity extends WenWenActvitity {

    private List<SubscriptionTask> subscriptionTasks;
    private ListView listview;
    private ListAdapter listAdapter;

    /**
     * Row taps: weather and constellation open only while active, while remind opens its screen
     * whatever its flag; other names do nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            SubscriptionTask task = subscriptionTasks.get(position);

            if (task.name.equals("public.constellation") && task.active) {
                Intent intent = IntentUtil
                        .createDefault("torsazo://chumenwenwen/subscription/constellation");
                startActivity(intent);
            }

            if (task.name.equals("public.weather") && task.active) {
                Intent intent = IntentUtil
                        .createDefault("torsazo://chumenwenwen/subscription/weather");
                startActivity(intent);
            }

            if (task.name.equals("public.remind")) {
                Intent intent = IntentUtil
                        .createDefault("torsazo://chumenwenwen/subscription/remind");
                startActivity(intent);
            }

        }
    };

    /**
     * Shared by every row's toggle; the position tag set in getView says which task it belongs to.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int position = (Integer) buttonView.getTag();
            SubscriptionTask task = subscriptionTasks.get(position);
            // getView calls setChecked on recycled rows, which fires this listener; when the view
            // only reflects the stored flag nothing changed, so returning here keeps binding from
            // firing events or opening screens.
            if (task.active.booleanValue() == isChecked) {
                return;
            }
            task.active = isChecked;
            triggerModifyEvent(task);
            // Redraws the rows so the detail marker follows the new flag.
            listAdapter.notifyDataSetChanged();
            // Turning constellation or remind on opens its screen at once; weather and the others
            // only change the flag.
            if (task.name.equals("public.constellation") && task.active) {
                Intent intent = IntentUtil
                        .createDefault("torsazo://chumenwenwen/subscription/constellation");
                startActivity(intent);
            }

            if (task.name.equals("public.remind") && task.active) {
                Intent intent = IntentUtil
                        .createDefault("torsazo://chumenwenwen/subscription/remind");
                startActivity(intent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscription_manage);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The list is held by reference, so toggles change these task objects directly and the
        // manager's subscription carries the changes that onDestroy posts.
        subscriptionTasks = SubscriptionManager.getInstance().getSubscription().tasks;
        listview = (ListView) findViewById(R.id.subscription_listview);
        listAdapter = new ListAdapter(this);
        listview.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();
    }

    private void triggerModifyEvent(SubscriptionTask task) {
        Event event = new Event(Event.EventID.SUBSCRIPTION_MODIFY);
        EventParam eventParam = new EventParam(this, task);
        EventCenter.triggerEvent(event, eventParam);
    }

    private class ListAdapter extends BaseAdapter {
        private Activity activity;

        public ListAdapter(Activity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            // No rows while the list is null.
            return subscriptionTasks == null ? 0 : subscriptionTasks
                    .size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself; rows read their task from subscriptionTasks directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Listeners are attached once, when a row is inflated; they find the task through the
            // tags set on every bind below.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = (RelativeLayout) activity.getLayoutInflater().inflate(
                        R.layout.subscprition_item,
                        null);
                viewHolder.container = (RelativeLayout) convertView
                        .findViewById(R.id.subscription_item_container);
                viewHolder.taskTextView = (TextView) convertView
                        .findViewById(R.id.subscription_item_task_textview);
                viewHolder.toggleButton = (ToggleButton) convertView
                        .findViewById(R.id.subscription_item_togglebutton);
                viewHolder.detailImage = (ImageView) convertView
                        .findViewById(R.id.subscription_item_detail_image);
                viewHolder.descriptionTextView = (TextView) convertView
                        .findViewById(R.id.subscription_item_description_textview);
                viewHolder.iconImageView = (ImageView) convertView
                        .findViewById(R.id.subscription_item_imageview);
                viewHolder.toggleButton.setOnCheckedChangeListener(onCheckedChangeListener);
                viewHolder.container.setOnClickListener(onClickListener);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            SubscriptionTask task = subscriptionTasks.get(position);
            // The position tag is set on each bind because a recycled row moves between positions.
            viewHolder.container.setTag(position);
            viewHolder.taskTextView.setText(task.cn_name);
            // Icons are chosen by task name; each name matches at most one of these checks.
            if (task.name.equals("public.remind")) {
                viewHolder.iconImageView.setBackgroundResource(R.drawable.sub_remind);
            }
            if (task.name.equals("public.weather")) {
                viewHolder.iconImageView.setBackgroundResource(R.drawable.sub_weather);
            }
            if (task.name.equals("public.constellation")) {
                viewHolder.iconImageView.setBackgroundResource(R.drawable.sub_astro);
            }
            if (task.name.equals("public.cinema")) {
                viewHolder.iconImageView.setBackgroundResource(R.drawable.sub_movie);
            }
            if (task.name.equals("public.localevent")) {
                viewHolder.iconImageView.setBackgroundResource(R.drawable.sub_activity);
            }

            // The remind row hides its toggle and always shows the detail marker, as its tap opens
            // the remind screen regardless of its flag.
            ViewUtil.setViewVisibility(viewHolder.toggleButton, !task.name
                    .equals("public.remind"));
            // Setting the tag before setChecked matters: if the change fires the listener, it
            // reads this row's position and finds a matching flag, so nothing is triggered.
            viewHolder.toggleButton.setTag(position);
            viewHolder.toggleButton.setChecked(task.active);
            if (task.active
                    && (task.name.equals("public.weather") || task.name
                            .equals("public.constellation"))) {
                viewHolder.detailImage.setVisibility(View.VISIBLE);
            } else {
                viewHolder.detailImage.setVisibility(View.INVISIBLE);
            }
            if (task.name.equals("public.remind")) {
                viewHolder.detailImage.setVisibility(View.VISIBLE);
            }
            viewHolder.descriptionTextView.setText(task.desc);
            return convertView;
        }

    }

    /**
     * Keeps a row's child views in the row's tag so a recycled row skips the findViewById lookups.
     */
    private class ViewHolder {
        RelativeLayout container;
        TextView taskTextView;
        ToggleButton toggleButton;
        ImageView detailImage;
        TextView descriptionTextView;
        ImageView iconImageView;
    }

    /**
     * Toggle changes made here are sent once, on leaving the screen.
     */
    @Override
    protected void onDestroy() {
        SubscriptionManager.getInstance().postSubscriptionToRemote();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A detail screen (constellation's 取消订阅) may have switched a task off meanwhile.
        listAdapter.notifyDataSetChanged();
        // Analytics page tracking; onPause ends the same page name.
        MobclickAgent.onPageStart(SubscriptionActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(SubscriptionActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Up acts like back, so the screen closes through the normal finish path that
                // reaches onDestroy.
                onBackPressed();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

}
