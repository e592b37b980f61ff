/*
 * Renders each train result row of an answer card and opens a detail screen when a row is tapped.
 * getView reads the item's content list by fixed position. Index 0 is a sale status key that
 * decides whether the seat panel, the sale reminder panel or the status label is shown, and the
 * other indexes fill times, stations, seat names, counts and reminder data. showSeatNumTextView
 * styles a single seat count, and ViewHolder caches the child views so recycled rows skip repeated
 * lookups.
 */
package com.torsazo.wenwen.ui.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.core.util.StringUtil;
import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.core.manager.LogManager;
import com.torsazo.wenwen.core.util.JSONUtil;
import com.torsazo.wenwen.core.util.RemindUtil;
import com.torsazo.wenwen.core.util.ViewUtil;
import com.torsazo.wenwen.ui.detail.TrainDetailActivity;

import java.util.List;

public class TrainOneAnswerAdapter extends BaseAnswerAdapter {
    /**
     * Type key for this card; the constants below are the status values expected at content index
     * 0.
     */
    private static final String TYPE = "train_one";
    private static final String HAS_TICKETS = "has_tickets";
    private static final String NOT_ON_SALE = "not_on_sale";
    private static final String NOT_RESERVABLE = "not_reservable";
    private static final String SOLD_OUT = "sold_out";
    private static final String ALREADY_START = "already_start";
    private static final String TICKET_FAILED = "ticket_failed";

    @Override
    public String getType() {
        return TYPE;
    }

    /**
     * Logs the tap with the activity name, message id and position, then hands the tapped item to
     * TrainDetailActivity as a JSON string under the "itemObj" extra.
     */
    @Override
    protected void onClickItem(AdapterView<?> parent, View view, int position, long id) {
        LogManager.getInstance().logOneboxButton("answer_item",
                currentActivity.getLocalClassName(),
                answer.header.msg_id, position);
        Intent intent = new Intent();
        intent.setClass(currentActivity, TrainDetailActivity.class);
        String itemObj = JSONUtil.toJSONString(answer.body.get(position));
        intent.putExtra("itemObj", itemObj);
        currentActivity.startActivity(intent);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // children are cached in a ViewHolder stored as the view's tag; otherwise the cached
        // holder is read back from the tag.
        if (convertView == null) {
            convertView = currentActivity.getLayoutInflater().inflate(R.layout.answer_item_trainone,
                    null);
            holder = new ViewHolder();
            holder.titleTextView = (TextView) convertView.findViewById(R.id.title_textview);
            holder.titleTimeTextView = (TextView) convertView.findViewById(R.id.title_time_textview);
            holder.startTimeTextView = (TextView) convertView.findViewById(R.id.start_time_textview);
            holder.startLocationTextView = (TextView) convertView.findViewById(R.id.start_location_textview);
            holder.endTimeTextView = (TextView) convertView.findViewById(R.id.end_time_textview);
            holder.endLocationTextView = (TextView) convertView.findViewById(R.id.end_location_textview);
            holder.ticketRemindLayout = convertView.findViewById(R.id.ticket_remind_layout);
            holder.remindTimeTextView = (TextView) convertView.findViewById(R.id.remind_time_textview);
            holder.ticketInfoLayout = convertView.findViewById(R.id.ticket_info_layout);
            holder.seatOneTextView = (TextView) convertView.findViewById(R.id.seat_one_textview);
            holder.seatOneNumTextView = (TextView) convertView.findViewById(R.id.seat_one_num_textview);
            holder.seatTwoTextView = (TextView) convertView.findViewById(R.id.seat_two_textview);
            holder.seatTwoNumTextView = (TextView) convertView.findViewById(R.id.seat_two_num_textview);
            holder.dividerView = convertView.findViewById(R.id.divider_view);
            holder.statusTextView = (TextView) convertView.findViewById(R.id.status_textview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both locals are final because the reminder click listener below captures them; a new
        // listener is installed on every bind, so a recycled row acts on its current item.
        final AnswerItem answerItem = answer.body.get(position);
        // content is positional: 1 is the title time, 2 and 3 the departure time and station, 4
        // and 5 the arrival time and station.
        final List<String> content = answerItem.content;
        holder.titleTextView.setText(answerItem.title);
        holder.titleTimeTextView.setText(content.get(1));
        holder.startTimeTextView.setText(content.get(2));
        holder.startLocationTextView.setText(content.get(3));
        holder.endTimeTextView.setText(content.get(4));
        holder.endLocationTextView.setText(content.get(5));
        String ticketStatus = content.get(0);
        // Each branch sets the visibility of both panels, since a recycled row may still show
        // whichever panel its previous item used.
        if (ticketStatus.equals(HAS_TICKETS)) {
            holder.ticketInfoLayout.setVisibility(View.VISIBLE);
            holder.ticketRemindLayout.setVisibility(View.GONE);
            // Seat one takes its name from index 8 and its remaining count from index 9, which
            // must parse as an integer.
            holder.seatOneTextView.setText(content.get(8));
            showSeatNumTextView(holder.seatOneNumTextView,
                    Integer.parseInt(content.get(9)));
            holder.seatTwoTextView.setText(content.get(10));
            // Seat two is optional: a null or empty count at index 11 is written as it is instead
            // of being parsed, so only non-empty counts go through showSeatNumTextView.
            if (StringUtil.notNullOrEmpty(content.get(11))) {
                showSeatNumTextView(holder.seatTwoNumTextView,
                        Integer.parseInt(content.get(11)));
            } else {
                holder.seatTwoNumTextView.setText(content.get(11));
            }
        } else if (ticketStatus.equals(NOT_ON_SALE)) {
            holder.ticketInfoLayout.setVisibility(View.GONE);
            holder.ticketRemindLayout.setVisibility(View.VISIBLE);
            // Not yet on sale: the reminder panel shows the sale start time from index 6.
            holder.remindTimeTextView.setText(content.get(6));
        } else if (ticketStatus.equals(NOT_RESERVABLE)) {
            holder.ticketInfoLayout.setVisibility(View.GONE);
            holder.ticketRemindLayout.setVisibility(View.GONE);
            holder.statusTextView.setText(R.string.not_reservable);
        } else if (ticketStatus.equals(SOLD_OUT)) {
            holder.ticketInfoLayout.setVisibility(View.GONE);
            holder.ticketRemindLayout.setVisibility(View.GONE);
            holder.statusTextView.setText(R.string.sold_out);
        } else if (ticketStatus.equals(ALREADY_START)) {
            holder.ticketInfoLayout.setVisibility(View.GONE);
            holder.ticketRemindLayout.setVisibility(View.GONE);
            holder.statusTextView.setText(R.string.already_start);
        } else if (ticketStatus.equals(TICKET_FAILED)) {
            holder.ticketInfoLayout.setVisibility(View.GONE);
            holder.ticketRemindLayout.setVisibility(View.GONE);
            holder.statusTextView.setText(R.string.ticket_failed);
        }

        // Tapping the reminder panel builds a reminder title from the second piece of index 12
        // split on 年, the two stations and the train title, then schedules it at the numeric
        // timestamp in index 13; with no timestamp nothing is scheduled. Index 12 must contain 年,
        // or reading timeArray[1] throws.
        holder.ticketRemindLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String time = content.get(12);
                String[] timeArray = time.split("年");
                String title = timeArray[1] + "从" + content.get(3) + "开往" + content.get(5) + "的"
                        + answerItem.title + "开始售票";
                if (StringUtil.notNullOrEmpty(content.get(13))) {
                    long timeStamp = Long.parseLong(content.get(13));
                    RemindUtil.setRemind(title, timeStamp, currentActivity);
                }
            }
        });
        // The status label is shown only for the four statuses that set its text above; for
        // has_tickets and not_on_sale it is hidden.
        ViewUtil.setViewVisibility(
                holder.statusTextView,
                ticketStatus.equals(SOLD_OUT)
                        || ticketStatus.equals(ALREADY_START)
                        || ticketStatus.equals(NOT_RESERVABLE)
                        || ticketStatus.equals(TICKET_FAILED));

        // The last row of a card with no further results gets no divider and the footer
        // background, with the pressed variant for sold-out and departed trains. Every other row
        // gets the divider and the item background, which also resets a recycled row that used to
        // be last.
        if (!hasMore() && showAsCard && position == answer.body.size() - 1) {
            ViewUtil.setViewVisibility(holder.dividerView, false);
            if (ticketStatus.equals(ALREADY_START) || ticketStatus.equals(SOLD_OUT)) {
                convertView.setBackgroundResource(R.drawable.foot_bg_pressed);
            } else {
                convertView.setBackgroundResource(R.drawable.foot_bg);
            }
        } else {
            ViewUtil.setViewVisibility(holder.dividerView, true);
            convertView.setBackgroundResource(R.drawable.item_bg);
        }
        setItemBackground(convertView);
        return convertView;
    }

    /**
     * Styles one seat count by how many are left: 0 gives a gray background and the sold-out text;
     * 1 to 40, e.g. 12, a red background with left_only formatted with "12"; above 40, e.g. 120, a
     * transparent background, the left text and the main text color. The color starts as white and
     * changes only in that last case.
     */
    private void showSeatNumTextView(TextView seatNumTextView, int leftNum) {
        // Padding is saved before and restored after, because setting a background resource
        // replaces the view's padding with the drawable's own.
        int paddingBottom = seatNumTextView.getPaddingBottom();
        int paddingTop = seatNumTextView.getPaddingTop();
        int paddingRight = seatNumTextView.getPaddingRight();
        int paddingLeft = seatNumTextView.getPaddingLeft();
        seatNumTextView.setTextColor(currentActivity.getResources().getColor(R.color.white));
        if (leftNum == 0) {
            seatNumTextView.setBackgroundResource(R.drawable.ticket_gray_bg);
            seatNumTextView.setText(R.string.sold_out);
        } else if (leftNum <= 40) {
            seatNumTextView.setBackgroundResource(R.drawable.ticket_red_bg);
            seatNumTextView.setText(currentActivity.getResources()
                    .getString(R.string.left_only, "" + leftNum));
        } else {
            seatNumTextView.setBackgroundResource(R.color.transparent);
            seatNumTextView.setText(currentActivity.getResources().getString(R.string.left,
                    "" + leftNum));
            seatNumTextView.setTextColor(currentActivity.getResources().getColor(R.color.main_text));
        }
        seatNumTextView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * Caches the row's child views so getView looks them up only when a row is first inflated.
     */
    private class ViewHolder {
        TextView titleTextView;
        TextView titleTimeTextView;
        TextView startTimeTextView;
        TextView startLocationTextView;
        TextView endTimeTextView;
        TextView endLocationTextView;
        View ticketRemindLayout;
        TextView remindTimeTextView;
        View ticketInfoLayout;
        TextView seatOneTextView;
        TextView seatOneNumTextView;
        TextView seatTwoTextView;
        TextView seatTwoNumTextView;
        View dividerView;
        TextView statusTextView;
    }
}
