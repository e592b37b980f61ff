/*
 * Lists music answer items, each with a play button whose icon or progress bar follows the app's
 * shared media player. setAdapterValue subscribes onItemStatusChange to media status events; an
 * event for this answer's query records the playing position and status and redraws the list, and
 * getView then has setTheItemActionView choose each row's button state from those fields. Until
 * the first event arrives, the state is read from MediaPlayerManager's current item instead. The
 * first item, when it has an image, is drawn in a large layout, and every play press sends the
 * row's position, item and query to MediaPlayerManager.
 */
package com.torsazo.wenwen.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.util.StringUtil;
import com.torsazo.wenwen.core.entity.ImageViewInfo;
import com.torsazo.wenwen.core.entity.MediaPlayerParam;
import com.torsazo.wenwen.core.entity.MusicItem;
import com.torsazo.wenwen.core.entity.be.Answer;
import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.core.event.Event;
import com.torsazo.wenwen.core.event.EventCenter;
import com.torsazo.wenwen.core.event.EventHandler;
import com.torsazo.wenwen.core.event.EventParam;
import com.torsazo.wenwen.core.manager.ImageManager;
import com.torsazo.wenwen.core.manager.MediaPlayerManager;
import com.torsazo.wenwen.core.util.ViewUtil;
import com.torsazo.wenwen.ui.music.CurrentMusicItem;

/**
 * Relies on answer, currentActivity and showAsCard from BaseAnswerAdapter; each row is inflated
 * from answer_item_musicone.
 */
public class MusicOneAnswerAdapter extends BaseAnswerAdapter {

    private static final String TAG = "MusicOneAnswerAdapter";
    private static final String TYPE = "music_one";

    /**
     * Last known status of the current music item: setTheItemActionView shows a play icon for -1,
     * 2 and 3, a pause icon for 0 and the progress bar for 1.
     */
    private int currentStatus;
    /**
     * Position of the playing item, or -1 until an event or the first bind fills it in from
     * MediaPlayerManager.
     */
    private int currentPosition = -1;
    /**
     * True when the playing item's query equals this answer's query, which is when currentPosition
     * refers to a row of this list.
     */
    private boolean isSameQuery = false;

    /**
     * Set by any play press in this adapter and cleared when a status event for another query
     * hides the music bar.
     */
    private boolean isClickItem = false;
    /**
     * Last position bound to a recycled view in card mode; getView uses it to skip rebinding that
     * same position.
     */
    private int lastPosition = -1;

    public MusicOneAnswerAdapter() {
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public void setAdapterValue(Answer answer) {

        // Each call also registers this adapter for media status events through
        // registerOnItemStatusChangeEvent.
        super.setAdapterValue(answer);

        registerOnItemStatusChangeEvent();
    }

    private void registerOnItemStatusChangeEvent() {
        Event event = new Event(Event.EventID.MEDIA_ITEM_STATUS_CHANGE);
        // The handler is named by the string "onItemStatusChange", so that public method must keep
        // its name and its EventParam parameter.
        EventHandler eventHandler = new EventHandler(this,
                "onItemStatusChange");

        EventCenter.registerEvent(event, eventHandler);
    }

    /**
     * Expects eventParam.data to be a CurrentMusicItem; only events whose music item carries this
     * answer's query update the fields and refresh the rows.
     */
    public void onItemStatusChange(EventParam eventParam) {
        CurrentMusicItem currentMusicItem = (CurrentMusicItem) eventParam.data;

        MusicItem musicItem = currentMusicItem.getMusicItem();

        if (musicItem.query.equals(answer.header.query)) {
            isSameQuery = true;
            currentPosition = musicItem.position;
            currentStatus = currentMusicItem.getStatus();
            notifyDataSetChanged();
        } else {
            isSameQuery = false;

            // For another query, the music bar is hidden only when this adapter started playback
            // with a press, and only once, because the flag is cleared here.
            if (isClickItem) {
                isClickItem = false;
                MediaPlayerManager.getInstance()
                        .getCurrentHomeMusicBarComponent().hideMusicBar();
            }

        }

    }

    /**
     * Chooses the button or the progress bar, and a play or pause icon, for one row; the large
     * icon variants apply to the image-bearing first row.
     */
    private void setTheItemActionView(ImageButton actionButton,
            ProgressBar actionProgress, int position, String imgUrl) {
        // With no event seen yet, position, status and query match are read from
        // MediaPlayerManager's current music item, which must be non-null here.
        if (currentPosition == -1) {
            currentPosition = MediaPlayerManager.getInstance()
                    .getCurrentMusicItem().getMusicItem().position;

            currentStatus = MediaPlayerManager.getInstance()
                    .getCurrentMusicItem().getStatus();

            if (MediaPlayerManager.getInstance().getCurrentMusicItem()
                    .getMusicItem().query.equals(answer.header.query)) {
                isSameQuery = true;
            } else {
                isSameQuery = false;
            }

        }

        // Only the playing row of this answer follows the status; every other row, and every row
        // while another query is playing, shows the play icon.
        if (isSameQuery && currentPosition == position) {
            LogUtil.d(TAG, "the same query the same position");
            // A status outside -1 to 3 matches no case and leaves the button and progress bar as
            // the recycled view had them.
            switch (currentStatus) {
            case -1:
                showActionButton(actionButton, actionProgress, true);
                if (needShowAsBig(position, imgUrl)) {

                    actionButton
                            .setImageResource(R.drawable.selector_media_play_l);
                } else {

                    actionButton
                            .setImageResource(R.drawable.selector_media_play_m);
                }

                break;
            case 0:
                showActionButton(actionButton, actionProgress, true);

                if (needShowAsBig(position, imgUrl)) {
                    actionButton
                            .setImageResource(R.drawable.selector_media_pause_l);
                } else {
                    actionButton
                            .setImageResource(R.drawable.selector_media_pause_m);
                }
                break;
            case 1:
                // show the progress bar instead of the button
                showActionButton(actionButton, actionProgress, false);
                break;
            case 2:
                showActionButton(actionButton, actionProgress, true);

                if (needShowAsBig(position, imgUrl)) {
                    actionButton
                            .setImageResource(R.drawable.selector_media_play_l);
                } else {
                    actionButton
                            .setImageResource(R.drawable.selector_media_play_m);
                }
                break;
            case 3:
                showActionButton(actionButton, actionProgress, true);

                if (needShowAsBig(position, imgUrl)) {
                    actionButton
                            .setImageResource(R.drawable.selector_media_play_l);
                } else {
                    actionButton
                            .setImageResource(R.drawable.selector_media_play_m);
                }
                break;
            }

        } else {
            LogUtil.d(TAG, "NOT the same query");
            showActionButton(actionButton, actionProgress, true);
            if (needShowAsBig(position, imgUrl)) {
                actionButton.setImageResource(R.drawable.selector_media_play_l);
            } else {
                actionButton.setImageResource(R.drawable.selector_media_play_m);
            }
        }
    }

    /**
     * Position 0 with a non-empty img_url is big; position 0 without an image, or any later
     * position, is not.
     */
    private boolean needShowAsBig(int position, String imgUrl) {
        return position == 0 && StringUtil.notNullOrEmpty(imgUrl);
    }

    /**
     * Button and progress bar are always shown opposite each other: exactly one of the two is
     * visible.
     */
    private void showActionButton(ImageButton button,
            ProgressBar progressBar, boolean needShow) {

        ViewUtil.setViewVisibility(button, needShow);
        ViewUtil.setViewVisibility(progressBar, (!needShow));

    }

    /**
     * Binds one row: a recycled card view may be returned early, then the big or small layout is
     * filled and the background chosen.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LogUtil.d(TAG, "position one: " + position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = currentActivity.getLayoutInflater().inflate(
                    R.layout.answer_item_musicone, null);

            holder.contentImageView = (ImageView) convertView
                    .findViewById(R.id.content_imageview);
            holder.titleTextView = (TextView) convertView
                    .findViewById(R.id.title_textview);
            holder.contentTextView = (TextView) convertView
                    .findViewById(R.id.content_textview);
            holder.actionButton = (ImageButton) convertView
                    .findViewById(R.id.action_button);
            holder.dividerView = convertView.findViewById(R.id.divider_view);
            holder.actionProgress = (ProgressBar) convertView
                    .findViewById(R.id.action_progress);

            holder.bigPlayView = convertView.findViewById(R.id.big_play_view);
            holder.smallPlayView = convertView
                    .findViewById(R.id.small_play_view);
            holder.contentBigImageView = (ImageView) convertView
                    .findViewById(R.id.content_big_imageview);
            holder.actionBigButton = (ImageButton) convertView
                    .findViewById(R.id.action_big_button);
            holder.actionBigProgress = (ProgressBar) convertView
                    .findViewById(R.id.action_big_progress);

            holder.titleBigTextView = (TextView) convertView
                    .findViewById(R.id.title_big_textview);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

            LogUtil.d(TAG, "music 1");
            // In card mode, a recycled view asked again for the position it last showed is
            // returned unchanged unless the list has only one row; otherwise the position is
            // remembered for next time.
            if (showAsCard && lastPosition == position && getCount() != 1) {
                LogUtil.d(TAG, "music 2");
                return convertView;
            } else {
                if (showAsCard) {
                    LogUtil.d(TAG, "music 3");
                    lastPosition = position;
                }
            }
        }

        final AnswerItem item = answer.body.get(position);

        LogUtil.d(TAG, "position two: " + position + ",lastPosition: "
                + lastPosition);
        // Uses the same test as needShowAsBig: row 0 with an image gets the big layout, all other
        // rows get the small one.
        if (position == 0 && StringUtil.notNullOrEmpty(item.img_url)) {
            ViewUtil.setViewVisibility(holder.smallPlayView, false);
            ViewUtil.setViewVisibility(holder.bigPlayView, true);

            // The launcher icon shows until ImageManager loads img_url; the ImageViewInfo tag
            // pairs the view with that URL and the row position.
            holder.contentBigImageView
                    .setImageResource(R.drawable.ic_launcher);
            ImageViewInfo ivi = new ImageViewInfo(item.img_url, position);
            holder.contentBigImageView.setTag(ivi);
            ImageManager.getInstance().displayImage(item.img_url,
                    currentActivity, holder.contentBigImageView);

            // The big title joins content[0] and the title with two spaces, so "A" and "B" give "A
            // B".
            holder.titleBigTextView.setText(item.content.get(0) + "  "
                    + item.title);
            setTheItemActionView(holder.actionBigButton, holder.actionBigProgress,
                    position, item.img_url);

            // Marks the press so that a later status event for another query can hide the music
            // bar, then passes this row's position, item and query to MediaPlayerManager.
            holder.actionBigButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    isClickItem = true;
                    MediaPlayerParam mediaPlayerParam = new MediaPlayerParam(
                            position, item, answer.header.query);
                    MediaPlayerManager.getInstance().onMediaPlayerActionButtonClick(
                                    mediaPlayerParam);

                }
            });

        } else {
            ViewUtil.setViewVisibility(holder.smallPlayView, true);
            ViewUtil.setViewVisibility(holder.bigPlayView, false);

            // Without img_url the small image is hidden, though displayImage below is still called
            // with that empty or null URL.
            if (StringUtil.notNullOrEmpty(item.img_url)) {
                holder.contentImageView.setVisibility(View.VISIBLE);
                holder.contentImageView
                        .setImageResource(R.drawable.ic_launcher);
                ImageViewInfo ivi = new ImageViewInfo(item.img_url,
                        position);
                holder.contentImageView.setTag(ivi);
            } else {
                holder.contentImageView.setVisibility(View.GONE);
            }
            ImageManager.getInstance().displayImage(item.img_url,
                    currentActivity, holder.contentImageView);

            // The small layout shows content[0] and the title in separate views, where the big
            // layout joins them.
            holder.contentTextView.setText(item.content.get(0));
            holder.titleTextView.setText(item.title);

            setTheItemActionView(holder.actionButton, holder.actionProgress,
                    position, item.img_url);

            holder.actionButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    isClickItem = true;
                    MediaPlayerParam mediaPlayerParam = new MediaPlayerParam(
                            position, item, answer.header.query);
                    MediaPlayerManager.getInstance().onMediaPlayerActionButtonClick(
                            mediaPlayerParam);

                }
            });
            // A press anywhere on the small play view acts the same as a press on its button.
            holder.smallPlayView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    isClickItem = true;
                    MediaPlayerParam mediaPlayerParam = new MediaPlayerParam(
                            position, item, answer.header.query);
                    MediaPlayerManager.getInstance().onMediaPlayerActionButtonClick(
                            mediaPlayerParam);

                }
            });
        }

        // The last row of a card with no more results gets the footer background and no divider;
        // all other rows get the item background with a divider.
        if (!hasMore() && showAsCard
                && position == answer.body.size() - 1) {
            ViewUtil.setViewVisibility(holder.dividerView, false);
            convertView.setBackgroundResource(R.drawable.foot_bg);
        } else {
            ViewUtil.setViewVisibility(holder.dividerView, true);
            convertView.setBackgroundResource(R.drawable.item_bg);

        }

        // Runs after the background chosen above, so whatever it sets on the view takes
        // precedence.
        setItemBackground(convertView);

        return convertView;

    }

    /**
     * Row clicks do nothing; playback starts only from the play buttons and the small play view.
     */
    @Override
    public void onClickItem(AdapterView<?> parent, View view, int position,
            long id) {
    }

    /**
     * Holds both layouts' views for a row, so a recycled view can switch between big and small
     * without repeating findViewById.
     */
    private class ViewHolder {
        ImageView contentImageView;
        TextView titleTextView;
        TextView contentTextView;
        ImageButton actionButton;
        View dividerView;
        ProgressBar actionProgress;

        View bigPlayView;
        View smallPlayView;
        ImageView contentBigImageView;
        ImageButton actionBigButton;
        ProgressBar actionBigProgress;

        TextView titleBigTextView;

    }
}
