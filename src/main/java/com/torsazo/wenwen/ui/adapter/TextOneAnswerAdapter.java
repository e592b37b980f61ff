/*
 * Shows each answer item as a title and plain text with an optional audio button, and plays the
 * item's res_url through one MediaPlayer shared by all rows. Tapping a button records that button
 * and its row's progress bar, then playWithUrl rebuilds the player and prepares it asynchronously.
 * When preparation ends, the prepared listener starts playback, hides the spinner, sets isPlaying
 * and posts runnable. runnable swaps button frames every 300 ms on the main thread until isPlaying
 * turns false. stop releases the player, and row taps go to clickItemUrlParser.
 */
package com.torsazo.wenwen.ui.adapter;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.core.util.StringUtil;
import com.torsazo.wenwen.core.util.ViewUtil;

import java.io.IOException;

public class TextOneAnswerAdapter extends BaseAnswerAdapter {

  private static final String TAG = "TextOneAnswerAdapter";

  private static final String TYPE = "text_one";

  /**
   * These hold the button and spinner of the row tapped last. The animation and showAsLoading act
   * only on them, so a new tap moves both effects to the new row.
   */
  private ImageView currentButton;
  private ProgressBar currentProgressBar;

  private MediaPlayer mediaPlayer;
  /**
   * The handler is bound to the main looper, so frame updates touch views on the UI thread
   * whichever thread posts them.
   */
  private Handler handler = new Handler(Looper.getMainLooper());

  private boolean isPlaying = false;

  private int audioIndex = 0;

  // Cycles the audio button through its animation frames while playing
  private Runnable runnable = new Runnable() {
    // Shows frame audioIndex and advances it, wrapping at 4, so after frame 3 the index becomes 0.
    // While isPlaying is true it reschedules itself after 300 ms. Otherwise it resets the index
    // and restores the static audio icon, so one extra tick runs after playback ends.
    @Override public void run() {
      currentButton.setImageResource(ViewUtil.audioStatusRes[audioIndex]);
      if ((++audioIndex) == 4) {
        audioIndex = 0;
      }
      if (isPlaying) {
        handler.postDelayed(runnable, 300);
      } else {
        audioIndex = 0;
        currentButton.setImageResource(R.drawable.audio);
      }
    }
  };

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder viewHolder = null;
    if (convertView == null) {
      viewHolder = new ViewHolder();
      convertView =
          currentActivity.getLayoutInflater().inflate(R.layout.answer_item_textone, null);
      viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.title_textview);
      viewHolder.footerImageButton = (ImageView) convertView.findViewById(R.id.footer_imagebutton);
      viewHolder.contentTextView = (TextView) convertView.findViewById(R.id.content_textview);
      viewHolder.dividerView = convertView.findViewById(R.id.divider_view);
      viewHolder.footerProgressBar = (ProgressBar) convertView.findViewById(R.id.footer_progressbar);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }

    final AnswerItem item = answer.body.get(position);
    // The first content string is read unconditionally, so an empty content list throws here. An
    // empty text or title hides its view.
    viewHolder.contentTextView.setText(item.content.get(0));
    ViewUtil.setViewVisibility(viewHolder.contentTextView, StringUtil.notNullOrEmpty(item.content.get(0)));
    ViewUtil.setViewVisibility(viewHolder.titleTextView, StringUtil.notNullOrEmpty(item.title));
    viewHolder.titleTextView.setText(item.title);
    ViewUtil.setViewVisibility(viewHolder.footerImageButton, StringUtil.notNullOrEmpty(item.res_url));
    // The holder is copied to a final variable so the listener can reach this row's progress bar.
    // The listener is replaced on every bind, so a recycled row plays the item it currently shows.
    final ViewHolder clickedViewHolder = viewHolder;
    viewHolder.footerImageButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        currentButton = (ImageView) v;
        currentProgressBar = clickedViewHolder.footerProgressBar;
        playWithUrl(item.res_url);
      }
    });
    if (!hasMore() && showAsCard && position == answer.body.size() - 1) {
      ViewUtil.setViewVisibility(viewHolder.dividerView, false);
      convertView.setBackgroundResource(R.drawable.foot_bg);
    } else {
      ViewUtil.setViewVisibility(viewHolder.dividerView, true);
      convertView.setBackgroundResource(R.drawable.item_bg);
    }

    setItemBackground(convertView);
    return convertView;
  }

  @Override
  public String getType() {
    return TYPE;
  }

  @Override protected void onClickItem(AdapterView<?> parent, View view, int position, long id) {
    clickItemUrlParser(parent, view, position, id);
  }

  private void initMediaPlayer() {
    // Any earlier player is released before it is replaced, so each play request starts from a
    // fresh instance.
    if (mediaPlayer != null) {
      mediaPlayer.release();
    }
    mediaPlayer = new MediaPlayer();
    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
      @Override public void onPrepared(MediaPlayer mp) {
        mediaPlayer.start();
        showAsLoading(false);
        isPlaying = true;
        handler.post(runnable);
      }
    });
    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      @Override public void onCompletion(MediaPlayer mp) {
        // Clearing the flag lets the running animation stop and restore the icon on its next tick.
        isPlaying = false;
      }
    });
    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
      @Override public boolean onError(MediaPlayer mp, int what, int extra) {
        LogUtil.e(TAG, "mediaPlayer error " + what + ", " + extra);
        showAsLoading(false);
        // Returning false makes MediaPlayer also call the completion listener, which clears
        // isPlaying and so ends the animation.
        return false;
      }
    });
  }

  private void showAsLoading(boolean isLoading) {
    if (currentButton != null && currentProgressBar != null) {
      ViewUtil.setViewVisibility(currentButton, !isLoading);
      ViewUtil.setViewVisibility(currentProgressBar, isLoading);
    }
  }

  private void playWithUrl(String url) {
    // A null or empty URL is ignored, and the current player is left untouched.
    if (StringUtil.notNullOrEmpty(url)) {
      LogUtil.d(TAG, "begin to prepare mediaPlayer");
      initMediaPlayer();
      try {
        // The spinner is shown before preparing. Each failure path below hides it again, and a
        // successful prepare hides it in onPrepared.
        showAsLoading(true);
        mediaPlayer.reset();
        mediaPlayer.setDataSource(url);
        mediaPlayer.prepareAsync();
      } catch (IllegalArgumentException e) {
        LogUtil.e(TAG, e.getMessage(), e);
        showAsLoading(false);
      } catch (IllegalStateException e) {
        LogUtil.e(TAG, e.getMessage(), e);
        showAsLoading(false);
      } catch (IOException e) {
        LogUtil.e(TAG, e.getMessage(), e);
        showAsLoading(false);
      }
    }
  }

  /**
   * Stops and frees the player and clears isPlaying so any running animation winds down. A later
   * playWithUrl creates a new player.
   */
  public void stop() {
    if (mediaPlayer != null) {
      mediaPlayer.stop();
      mediaPlayer.release();
      mediaPlayer = null;
    }
    isPlaying = false;
  }

  private class ViewHolder {
    TextView titleTextView;
    ImageView footerImageButton;
    ProgressBar footerProgressBar;
    TextView contentTextView;
    View dividerView;
  }

}
