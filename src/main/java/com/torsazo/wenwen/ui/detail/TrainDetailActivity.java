/*
 * Displays one train result passed in as a JSON string extra. It fills the detail_train layout
 * from the item's positional content list and builds one clickable row per seat type from its
 * children. onCreate parses the item before building views, since every view and click handler
 * reads it. Booking online, tapping the check-info view or tapping a seat row opens a web page
 * through a "webUrl" extra, and booking by phone opens a call dialog. When the first content entry
 * is the not-on-sale marker, the booking buttons are swapped for a remind control that schedules a
 * sale-start reminder, and page analytics are reported on resume and pause.
 */
package com.torsazo.wenwen.ui.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.util.StringUtil;
import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.core.util.IntentUtil;
import com.torsazo.wenwen.core.util.JSONUtil;
import com.torsazo.wenwen.core.util.RemindUtil;
import com.torsazo.wenwen.core.util.ViewUtil;
import com.torsazo.wenwen.ui.NormalWebActivity;
import com.torsazo.wenwen.ui.WenWenActvitity;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class TrainDetailActivity extends WenWenActvitity {
    private final static String TAG = "TrainDetailActivity";
    /**
     * Value of content[0] that switches the screen from the booking buttons to the reminder
     * control.
     */
    private final static String NOT_ON_SALE = "not_on_sale";
    /**
     * Parsed once in initValue and then read by every view binding and click listener.
     */
    private AnswerItem item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_train);
        // The up arrow enabled here is handled in onOptionsItemSelected, which finishes the
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // initValue must run first, because initView dereferences item immediately and reversing
        // the calls would throw a NullPointerException.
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
        final LinearLayout seatInfoContainer = (LinearLayout) findViewById(R.id.seat_info_container);
        final View checkInfoView = findViewById(R.id.check_info_view);
        final View setRemindContainer = findViewById(R.id.set_remind_container);
        TextView remindTimeTextView = (TextView) findViewById(R.id.remind_time_textview);
        final View buttonContainer = findViewById(R.id.button_container);
        final TextView remindTipTextView = (TextView) findViewById(R.id.remind_tip_textview);

        checkInfoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                launchToNormalWebActivity(item.link_url);
            }
        });

        // content is positional: 0 sale status, 1 travel time, 2 departure time, 3 departure
        // location, 4 arrival time, 5 arrival location, 6 remind time text, 7 booking URL, 12
        // sale-start text, 13 reminder time as a long; indexes 12 and 13 are only read when the
        // remind control is tapped.
        final List<String> contents = item.content;
        trainTitleTextView.setText(item.title);
        startTimeTextView.setText(contents.get(2));
        endTimeTextView.setText(contents.get(4));
        startLocationTextView.setText(contents.get(3));
        endLocationTextView.setText(contents.get(5));
        costTimeTextView.setText(contents.get(1));
        bookOnlineButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(TrainDetailActivity.this, NormalWebActivity.class);
                String url = contents.get(7);
                LogUtil.d(TAG, url);
                intent.putExtra("webUrl", url);
                startActivity(intent);
            }
        });
        bookOnphoneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ViewUtil.showCallDialog("95105105", TrainDetailActivity.this);
            }
        });

        // Seat rows are appended to the container, which is hidden when the item has no children.
        generateSeatsView(seatInfoContainer);

        // Only the not-on-sale case changes visibility here; for any other status nothing in this
        // method touches the remind or button containers.
        if (contents.get(0).equals(NOT_ON_SALE)) {
            setRemindContainer.setVisibility(View.VISIBLE);
            buttonContainer.setVisibility(View.GONE);
            setRemindContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The sale-start text is split on "年", and element 1, the text after the first
                    // such character up to any next one, starts the reminder title; the two
                    // locations and the train title follow, joined with fixed Chinese connectives.
                    String[] timeStrings = contents.get(12).split("年");
                    String remindTitle = new StringBuilder(timeStrings[1]).append("从")
                            .append(contents.get(3)).append("开往").append(contents.get(5)).append("的")
                            .append(item.title).append("开始售票").toString();
                    // The reminder is scheduled only when content[13] is non-empty, and the value
                    // is parsed as a long, so a non-numeric value throws NumberFormatException;
                    // the tip text and the disabling below run either way.
                    if (StringUtil.notNullOrEmpty(contents.get(13))) {
                        RemindUtil.setRemind(remindTitle, Long.parseLong(contents.get(13)),
                                TrainDetailActivity.this);
                    }
                    remindTipTextView.setText(R.string.added);
                    // Disabling the tapped control stops further taps from scheduling the same
                    // reminder again.
                    view.setEnabled(false);
                }

            });
            // The remind time text is only filled in for trains that are not yet on sale.
            remindTimeTextView.setText(contents.get(6));
        }
    }

    /**
     * Inflates one seat row per child in child order, using the child's title as the seat name,
     * content[0] as the price and content[1], parsed as an int, as the seat count.
     */
    private void generateSeatsView(final LinearLayout seatsInfoContainer) {
        final List<AnswerItem> children = item.children;
        ViewUtil.setViewVisibility(seatsInfoContainer, children.size() != 0);
        for (int i = 0; i < children.size(); i++) {
            View seatInfoItemView = getLayoutInflater().inflate(
                    R.layout.train_detail_seat_item, null);
            View divider = seatInfoItemView.findViewById(R.id.divider_view);
            // A divider shows under every row but the last, so three rows give visible, visible,
            // gone, and a single row gets none.
            if (children.size() > 1) {
                if (i == 0) {
                    divider.setVisibility(View.VISIBLE);
                } else if (i == children.size() - 1) {
                    divider.setVisibility(View.GONE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }
            } else {
                divider.setVisibility(View.GONE);
            }
            final List<String> content = children.get(i).content;
            TextView seatTextView = (TextView) seatInfoItemView.findViewById(R.id.seat_textview);
            TextView priceTextView = (TextView) seatInfoItemView.findViewById(R.id.price_textview);
            TextView numTextView = (TextView) seatInfoItemView.findViewById(R.id.num_textview);

            seatTextView.setText(children.get(i).title);
            // content[1] must be an integer string, or parseInt throws NumberFormatException.
            showSeatNumTextView(numTextView, Integer.parseInt(content.get(1)));
            priceTextView.setText(content.get(0));
            // This copy of i exists because the anonymous listener can only capture an effectively
            // final local, and it makes each row open its own child's link.
            final int currentIndex = i;
            seatInfoItemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    launchToNormalWebActivity(children.get(currentIndex).link_url);
                }
            });
            seatsInfoContainer.addView(seatInfoItemView);
        }
    }

    /**
     * Opens the web screen through the intent IntentUtil builds for the normal_web URI, putting
     * the url under the same "webUrl" key that the online booking button uses with an explicit
     * NormalWebActivity class.
     */
    private void launchToNormalWebActivity(String url) {
        Intent intent = IntentUtil.createDefault("torsazo://chumenwenwen/normal_web");
        intent.putExtra("webUrl", url);
        startActivity(intent);
    }

    // num == -2 means not on sale yet, 0 means sold out
    private void showSeatNumTextView(TextView textView, int num) {
        int bottom = textView.getPaddingBottom();
        int top = textView.getPaddingTop();
        int right = textView.getPaddingRight();
        int left = textView.getPaddingLeft();
        // White is the default text colour; only the 41 to 120 branch overrides it, and that
        // branch also uses a transparent background instead of a badge.
        textView.setTextColor(getResources().getColor(R.color.white));
        if (num == -2) {
            textView.setBackgroundResource(R.drawable.ticket_gray_bg);
            textView.setText(R.string.not_on_sale);
            textView.setEnabled(false);
        } else if (num == 0) {
            textView.setBackgroundResource(R.drawable.ticket_gray_bg);
            textView.setText(R.string.sold_out);
            textView.setEnabled(false);
        } else if (num <= 40) {
            textView.setBackgroundResource(R.drawable.ticket_red_bg);
            textView.setText(getResources().getString(R.string.left_only,
                    new StringBuilder().append(num).toString()));
        } else if (num <= 120) {
            textView.setBackgroundResource(R.color.transparent);
            textView.setText(getResources().getString(R.string.left,
                    new StringBuilder().append(num).toString()));
            textView.setTextColor(getResources().getColor(R.color.main_text));
        } else {
            textView.setBackgroundResource(R.drawable.ticket_green_bg);
            textView.setText(getResources().getString(R.string.left,
                    new StringBuilder().append(num).toString()));
        }
        // setBackgroundResource resets padding, so restore it
        textView.setPadding(left, top, right, bottom);
    }

    /**
     * Home finishes the activity, but the call still goes on to super, and super's return value is
     * passed back.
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
        super.onResume();
        // Page start and end are reported under this class's simple name and paired across
        // onResume and onPause, alongside the session calls.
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
