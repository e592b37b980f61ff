/*
 * Loads the messages once in onCreate and keeps that list. The inner ListAdapter draws from the
 * same list. A tap sets hasRead, hands the message back to MessageCenterManager and calls
 * notifyDataSetChanged, which redraws the row with a normal title. openMessage then starts the
 * next screen.
 */
package com.torsazo.wenwen.ui.user;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.core.entity.be.PcRequest;
import com.torsazo.wenwen.core.entity.push.PushMessage;
import com.torsazo.wenwen.core.manager.MessageCenterManager;
import com.torsazo.wenwen.core.net.RequestFactory;
import com.torsazo.wenwen.core.util.IntentUtil;
import com.torsazo.wenwen.core.util.JSONUtil;
import com.torsazo.wenwen.core.util.StringUtil;
import com.torsazo.wenwen.ui.HomeActivity;
import com.torsazo.wenwen.ui.WenWenActvitity;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Lists the stored push messages, newest first; unread ones have a bold title. A tap marks the
 * message read and does what its push does on the home screen: a message with a task asks that
 * task in HomeActivity (query_type "market"), a message with a link opens it in the web view.
 */
public class MessageCenterActivity extends WenWenActvitity {
    private ListView listView;
    private ListAdapter adapter;
    private List<PushMessage> messages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_message_center);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        messages = MessageCenterManager.getInstance().getAllMessage();
        listView = (ListView) findViewById(R.id.message_listview);
        adapter = new ListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes the same list the adapter draws, so the message found is
                // the row that was tapped.
                PushMessage message = messages.get(position);
                // The message is marked read and the list refreshed before the next screen opens,
                // so the row is already plain when the user comes back.
                message.hasRead = true;
                MessageCenterManager.getInstance().updateMessage(message);
                adapter.notifyDataSetChanged();

                openMessage(message);
            }
        });
    }

    /**
     * The same targets as NewHomeActivity.handleNotification uses for "pcRequest" and
     * "showWebPage"; a message with neither task nor link only becomes read.
     */
    private void openMessage(PushMessage message) {
        // The task is checked first: a message with both a task and a link goes to HomeActivity,
        // and its link is not used.
        if (StringUtil.notNullOrEmpty(message.task)) {
            PcRequest pcRequest = RequestFactory.createPcRequest(message.params, message.task);
            // Set after createPcRequest, so it replaces any query_type that call put in.
            pcRequest.query_type = "market";
            Intent intent = new Intent(this, HomeActivity.class);
            // The request travels as a JSON string in the "pcRequest" extra.
            intent.putExtra("pcRequest", JSONUtil.toJSONString(pcRequest));
            startActivity(intent);
        } else if (StringUtil.notNullOrEmpty(message.link_url)) {
            // The web screen is reached through the app's own normal_web URI, and the address is
            // passed in the "webUrl" extra.
            Intent intent = IntentUtil.createDefault("torsazo://chumenwenwen/normal_web");
            intent.putExtra("webUrl", message.link_url);
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page and session tracking are opened here and closed in onPause, so each start has
        // a matching end.
        MobclickAgent.onPageStart(MessageCenterActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(MessageCenterActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow acts like Back; either way the item still goes on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflating with the parent and attachToRoot false applies the row's layout params
                // while leaving the attaching to ListView.
                convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2,
                        parent, false);
            }
            PushMessage message = messages.get(position);
            TextView titleTextView = (TextView) convertView.findViewById(android.R.id.text1);
            TextView contentTextView = (TextView) convertView.findViewById(android.R.id.text2);
            titleTextView.setText(message.title);
            // The style is set on every bind, because a recycled row keeps the style of the
            // message it showed before. A null typeface keeps the default family and applies only
            // the style.
            titleTextView.setTypeface(null, message.hasRead ? Typeface.NORMAL : Typeface.BOLD);
            contentTextView.setText(message.content);
            return convertView;
        }
    }
}
