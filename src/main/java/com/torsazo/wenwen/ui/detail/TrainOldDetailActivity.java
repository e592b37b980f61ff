/*
 * Shows a train result parsed from the "itemObj" JSON extra in the same detail_train layout, but
 * reads the content fields in a different positional order. onCreate parses the item before
 * initView reads it. The online button opens NormalWebActivity with a URL under "webUrl", and the
 * phone button opens a call dialog. Only the header texts and the two buttons are bound here, and
 * no seat rows or reminder are built.
 */
package com.torsazo.wenwen.ui.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.core.util.JSONUtil;
import com.torsazo.wenwen.core.util.ViewUtil;
import com.torsazo.wenwen.ui.NormalWebActivity;
import com.torsazo.wenwen.ui.WenWenActvitity;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class TrainOldDetailActivity extends WenWenActvitity {
    private static final String TAG = "TrainDetailActivity";
    private AnswerItem item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_train);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // item must be set before initView, which reads its content list straight away.
        initValue();
        initView();
    }

    private void initValue() {
        String content = getIntent().getStringExtra("itemObj");
        item = JSONUtil.objectFromJSONString(content, AnswerItem.class);
    }

    private void initView() {
        TextView trainTitleTextView = (TextView) findViewById(R.id.train_title_textview);
        TextView startTimeTextView = (TextView) findViewById(R.id.start_time_textview);
        TextView endTimeTextView = (TextView) findViewById(R.id.end_time_textview);
        TextView startLocationTextView = (TextView) findViewById(R.id.start_location_textview);
        TextView endLocationTextView = (TextView) findViewById(R.id.end_location_textview);
        Button bookOnlineButton = (Button) findViewById(R.id.book_online_button);
        Button bookOnphoneButton = (Button) findViewById(R.id.book_onphone_button);
        TextView costTimeTextView = (TextView) findViewById(R.id.cost_time_textview);

        // Positional fields: 0 departure location, 1 arrival location, 2 departure time, 3 arrival
        // time, 5 travel time, 6 and 7 form the title, 8 booking URL; index 4 is not read.
        final List<String> contents = item.content;

        // The title is content[6] directly followed by content[7], with no separator.
        trainTitleTextView.setText(new StringBuilder(String.valueOf(contents.get(6))).append(contents.get(7))
                .toString());
        startTimeTextView.setText(contents.get(2));
        endTimeTextView.setText(contents.get(3));
        startLocationTextView.setText(contents.get(0));
        endLocationTextView.setText(contents.get(1));
        costTimeTextView.setText(contents.get(5));
        bookOnlineButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(TrainOldDetailActivity.this, NormalWebActivity.class);
                String url = contents.get(8);
                LogUtil.d(TAG, url);
                intent.putExtra("webUrl", url);
                startActivity(intent);
            }
        });
        bookOnphoneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes a fixed number string to the same call dialog helper that the other
                // detail screen uses with a different number.
                ViewUtil.showCallDialog("12306", TrainOldDetailActivity.this);
            }
        });
    }

    /**
     * Home finishes the activity, and the item is still passed on to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Page start and end are paired across onResume and onPause, with session tracking
        // alongside.
        super.onResume();
        MobclickAgent.onPageStart(TrainDetailActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TrainDetailActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }
}
