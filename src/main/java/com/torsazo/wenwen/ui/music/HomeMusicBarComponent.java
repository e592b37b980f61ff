/*
 * Drives the home screen's now-playing bar from the player's current item. The constructor looks
 * up the bar's views, subscribes to the bar-status event and draws the bar once. After that,
 * onItemStatusChange switches between the action icon and a spinner, and hides the bar when
 * playback stops. showMusicBar fills in the title and wires the click handlers. Each handler reads
 * the current item from MediaPlayerManager when it is clicked, so it always acts on whatever track
 * is current at that moment.
 */
package com.torsazo.wenwen.ui.music;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.core.entity.MediaPlayerParam;
import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.core.event.Event;
import com.torsazo.wenwen.core.event.EventCenter;
import com.torsazo.wenwen.core.event.EventHandler;
import com.torsazo.wenwen.core.event.EventParam;
import com.torsazo.wenwen.core.manager.HistoryManager;
import com.torsazo.wenwen.core.manager.MediaPlayerManager;
import com.torsazo.wenwen.core.util.ViewUtil;
import com.torsazo.wenwen.ui.HomeActivity;

public class HomeMusicBarComponent {
    private Activity activity;

    private View homeMusicBarView;
    private TextView contentTextView;
    private ImageButton actionButton;
    /**
     * The spinner shown in the action button's place while a track loads.
     */
    private ProgressBar anctionProgress;
    private ImageButton cancelButton;

    public HomeMusicBarComponent(Activity activity) {
        this.activity = activity;
        homeMusicBarView = activity.findViewById(R.id.music_bar);
        contentTextView = (TextView)activity.findViewById(R.id.content_textview);
        actionButton = (ImageButton)activity.findViewById(R.id.action_button);
        anctionProgress = (ProgressBar)activity.findViewById(R.id.action_progress);
        cancelButton = (ImageButton)activity.findViewById(R.id.cancel_button);

        // The handler is registered before the first draw, so a status change fired during
        // construction is not missed.
        registerOnMusicBarStatusChangeEvent();
        showMusicBar();
    }

    /**
     * Button and progress bar always get opposite visibility, so exactly one of them is shown.
     */
    private void showActionButton(ImageButton button, ProgressBar progressBar, boolean needShow) {
        ViewUtil.setViewVisibility(button, needShow);
        ViewUtil.setViewVisibility(progressBar, !needShow);
    }

    private void registerOnMusicBarStatusChangeEvent() {
        Event event = new Event(Event.EventID.MEDIA_BAR_STATUS_CHANGE);
        // The handler is named by a string, so renaming onItemStatusChange means changing this
        // string to match.
        EventHandler eventHandler = new EventHandler(this, "onItemStatusChange");
        EventCenter.registerEvent(event, eventHandler);
    }

    /**
     * Only the bar-status event reaches this method, and its data is the CurrentMusicItem that
     * fired it. Only STOPPED hides the bar. No status re-shows it or updates its text; that is
     * showMusicBar's job.
     */
    public void onItemStatusChange(EventParam eventParam) {
        CurrentMusicItem musicItem = (CurrentMusicItem)eventParam.data;
        switch (musicItem.getStatus()) {
            case CurrentMusicItem.STATUS_PLAYING:
                showActionButton(actionButton, anctionProgress, true);
                actionButton.setImageResource(R.drawable.selector_media_pause_s);
                break;
            case CurrentMusicItem.STATUS_LOADING:
                // While loading, the spinner takes the action button's place, so the button cannot
                // be pressed again.
                showActionButton(actionButton, anctionProgress, false);
                break;
            case CurrentMusicItem.STATUS_PAUSED:
                showActionButton(actionButton, anctionProgress, true);
                actionButton.setImageResource(R.drawable.selector_media_play_s);
                break;
            case CurrentMusicItem.STATUS_STOPPED:
                showActionButton(actionButton, anctionProgress, true);
                actionButton.setImageResource(R.drawable.selector_media_play_s);
                hideMusicBar();
                break;
            case CurrentMusicItem.STATUS_ERROR:
                showActionButton(actionButton, anctionProgress, true);
                actionButton.setImageResource(R.drawable.selector_media_play_s);
                break;
            default:
                break;
        }
    }

    public void showMusicBar() {
        // The bar is hidden when there is no current item, no answer to show, or the player is
        // stopped.
        CurrentMusicItem currentMusicItem = MediaPlayerManager.getInstance().getCurrentMusicItem();
        if (currentMusicItem == null || currentMusicItem.getMusicItem().answerItem == null ||
                currentMusicItem.getStatus() == CurrentMusicItem.STATUS_STOPPED) {
            hideMusicBar();
            return;
        }

        AnswerItem answerItem = currentMusicItem.getMusicItem().answerItem;
        ViewUtil.setViewVisibility(homeMusicBarView, true);
        // The label is the first content entry, a dash, then the title. For example, content
        // ["Singer"] and title "Song" give "Singer-Song". An empty content list makes get(0)
        // throw.
        contentTextView.setText(answerItem.content.get(0) + "-" + answerItem.title);
        homeMusicBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The query is read again at click time. An empty query means there is no history
                // entry to open.
                final String query = MediaPlayerManager.getInstance().getCurrentMusicItem().getMusicItem().query;
                if (!query.equals("")) {
                    ((HomeActivity)activity).showAnswerWithBEResponse(HistoryManager.getInstance().getBeResponseWithQuery(query));
                }
            }
        });
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CurrentMusicItem currentMusicItem =
                        MediaPlayerManager.getInstance().getCurrentMusicItem();
                // Packs the current position, answer and query into one parameter.
                // MediaPlayerManager then decides what the press does.
                MediaPlayerParam param = new MediaPlayerParam(currentMusicItem.getMusicItem().position,
                        currentMusicItem.getMusicItem().answerItem,
                        MediaPlayerManager.getInstance().getCurrentMusicItem().getQuery());
                MediaPlayerManager.getInstance().onMediaPlayerActionButtonClick(param);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar is hidden right away rather than waiting for the player to report a
                // stop.
                hideMusicBar();
                MediaPlayerManager.getInstance().stop();
            }
        });
    }

    public void hideMusicBar() {
        ViewUtil.setViewVisibility(homeMusicBarView, false);
    }
}
