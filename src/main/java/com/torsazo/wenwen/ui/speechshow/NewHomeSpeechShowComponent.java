/*
 * Runs the home screen's press-to-talk speech UI: touch handling on the speech button, the grow,
 * move and expand animations, and the text shown while recording and analysing. A touch-up or
 * startSpeechByOtherActivity leads to beginToSpeak, which opens the speech view and then calls
 * startSpeech on NewHomeActivity. Progress comes back through the public on* methods, which update
 * text, reset flags and collapse the view through restoreSpeechBar. While isSpeaking is true, two
 * worker threads post live-volume and ring animations to a main-looper handler. onVolumn feeds
 * toSize to the sampling thread, and isSpeakViewShowing and canSpeak decide how the next touch is
 * handled.
 */
package com.torsazo.wenwen.ui.speechshow;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.streaming.ErrorCode;
import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.manager.LogManager;
import com.torsazo.wenwen.core.manager.SoundPoolManager;
import com.torsazo.wenwen.core.util.StringUtil;
import com.torsazo.wenwen.core.util.ViewUtil;
import com.torsazo.wenwen.ui.NewHomeActivity;
import com.nineoldandroids.animation.ObjectAnimator;

public class NewHomeSpeechShowComponent {
  private final String TAG = "NewHomeSpeechShowComponent";

  /**
   * States of the loading-dot cycle in analysingRunnable; STATUS_STOP ends the cycle, and the
   * other three pick the next tail of one, two or three dots.
   */
  public static final int STATUS_STOP = 0;
  public static final int STATUS_ONE = 1;
  public static final int STATUS_TWO = 2;
  public static final int STATUS_THREE = 3;
  private ImageView ringImageView;
  private ImageView liveImageView;
  private ImageView speechButton;
  private TextView queryTextView;
  private TextView tipTextview;
  private View speechBackgroundView;
  private ImageButton cancelButton;
  /**
   * Set true 450 ms after beginToSpeak and false at the end of restoreSpeechBar; while it is true,
   * touch-down is ignored and touch-up takes the stop-or-retry branch.
   */
  private boolean isSpeakViewShowing = false;
  /**
   * Loop condition for both worker threads; clearing it ends them after their current sleep, and
   * it must be true before they start or they exit at once.
   */
  private boolean isSpeaking = false;

  public boolean isSpeakViewShowing() {
    return isSpeakViewShowing;
  }

  public boolean isSpeaking() {
    return isSpeaking;
  }

  public void setIsSpeaking(boolean isSpeaking) {
    this.isSpeaking = isSpeaking;
  }

  public View getCancelButton() {
    return cancelButton;
  }

  private NewHomeActivity activity;
  /**
   * Cleared for 500 ms after each handled touch-up or external start, so a second press in that
   * window takes the busy branch.
   */
  private boolean canSpeak = true;
  /**
   * Bound to the main looper, so the worker threads' posts and all delayed steps touch views on
   * the UI thread.
   */
  private Handler handler = new Handler(Looper.getMainLooper());
  private View tipView;
  private TextView opoperatingTipTextview;
  /**
   * Current scale of the live image; it starts at 2.5, the size getBigger ends at, and each
   * createLiveAnimation step leaves it at its target.
   */
  private float currentSize = 2.5f;
  /**
   * Extra scale over the 2.5 base, written by onVolumn and read on each sampling tick.
   */
  private float toSize = 0;
  private double topVolumn = 0;
  private SpeechRingThread speechRingThread;

  private SpeechSamplingThread speechSamplingThread;
  /**
   * Counts zero-volume samples; it is reset only when it passes 40, not by a nonzero sample.
   */
  private int volumnZeroCount = 0;
  /**
   * Ticks of analysingRunnable in the current session; at 20 ticks (about 6 s at 300 ms each) the
   * slow-analysing text is used.
   */
  private int analysingCount = 0;
  private int loadingStatus = STATUS_THREE;
  private String loadingTail;
  /**
   * Lets onVolumn post analysingRunnable only once per session until analysingRecover re-arms it.
   */
  private boolean needStartAnalysing = true;

  private long getBigTime = 0;
  /**
   * True from touch-down until touch-up; the 750 ms check in touchOnSpeechButton uses it to tell a
   * long press from a tap.
   */
  private boolean isSpeechButtonStillTouched;
  public NewHomeSpeechShowComponent(NewHomeActivity newHomeActivity) {
    this.activity = newHomeActivity;
    initView();
  }

  /**
   * Re-arms the analysing text for a new session; loadingStatus STATUS_THREE makes the first tick
   * show a single dot.
   */
  private void analysingRecover() {
    needStartAnalysing = true;
    loadingStatus = STATUS_THREE;
  }

  /**
   * Clamps volume at 70 and maps it to toSize = 1.5 * fourth root of volume. For example, 16 gives
   * sqrt 4, then sqrt 2 times 1.5 = 3, so the live image aims at scale 5.5. The cap of 70 gives
   * about 4.34. The first sample above 15 starts the analysing dots.
   */
  public void onVolumn(double volumn) {
    if (volumn > 70) {
      volumn = 70;
    }
    if (topVolumn <= volumn) {
      topVolumn = volumn;
    }
    if (volumn > 15 && needStartAnalysing) {
      needStartAnalysing = false;
      analysingCount = 0;
      handler.post(analysingRunnable);
    }
    // Only shrink the live animation after a run of silent samples
    if (volumn == 0) {
      volumnZeroCount++;
      if (volumnZeroCount > 40) {
        volumnZeroCount = 0;
        toSize = (float) Math.sqrt(volumn);
        toSize = (float) Math.sqrt(toSize) * 3 / 2;
      }
    } else {
      toSize = (float) Math.sqrt(volumn);
      toSize = (float) Math.sqrt(toSize) * 3 / 2;
    }
  }

  /**
   * Resets analysing and speaking state; the view collapses only for a non-empty query, which is
   * shown first and then followed 20 ms later by the collapse and hiding of the cancel button.
   */
  public void onSpeechEnd(String query) {
    analysingCount = 0;
    speechButton.setEnabled(true);
    isSpeaking = false;
    if (StringUtil.notNullOrEmpty(query)) {
      ViewUtil.setViewVisibility(queryTextView, true);
      queryTextView.setText(query);
      handler.postDelayed(new Runnable() {

        @Override
        public void run() {
          restoreSpeechBar();
          cancelButton.setVisibility(View.GONE);
        }
      }, 20);
    }
  }

  /**
   * Ends speaking, so both worker threads stop, and hides cancel, but leaves the speech view open;
   * collapsing is left to other paths.
   */
  public void onResult() {
    analysingCount = 0;
    ViewUtil.setViewVisibility(cancelButton, false);
    speechButton.setEnabled(true);
    isSpeaking = false;
  }
  /**
   * STATUS_STOP halts the dot cycle, and restoreSpeechButton snaps the live image back to 2.5. The
   * visible tip text is what makes the next touch-up take the retry branch. After 1 s the tip is
   * hidden only if the speech view is closed, and the error code's string replaces the query text.
   */
  public void onError(final ErrorCode errorCode) {

    analysingCount = 0;
    loadingStatus = STATUS_STOP;
    restoreSpeechButton();
    ViewUtil.setViewVisibility(cancelButton, true);
    speechButton.setEnabled(true);
    isSpeaking = false;

    tipTextview.setVisibility(View.VISIBLE);
    handler.postDelayed(new Runnable() {

      @Override
      public void run() {
        if (!isSpeakViewShowing) {
          tipTextview.setVisibility(View.GONE);
        }
        queryTextView.setText(errorCode.toString());
      }
    }, 1000);

  }
  public void onStartRecord() {
    analysingCount = 0;
    queryTextView.setText(R.string.start_speech);
    ViewUtil.setViewVisibility(tipTextview, false);
  }
  
  /**
   * The button stays disabled for the 400 ms it takes the live image to snap back and the bar to
   * collapse, so a press cannot land mid-collapse.
   */
  public void onCancel() {
    LogManager.getInstance().logGeneralButton(activity, "speech_button_cancel", activity.getLocalClassName());
    analysingCount = 0;
    speechButton.setEnabled(false);
    isSpeaking = false;
    restoreSpeechButton();
    handler.postDelayed(new Runnable() {

      @Override
      public void run() {
        restoreSpeechBar();
        speechButton.setEnabled(true);
      }
    }, 400);
  }

  /**
   * Any partial result stops the dot cycle. For fake results the determined part is stripped from
   * the query, so query "abc123" with determineQuery "abc" passes tail "123".
   */
  public void onPartialResult(String query, boolean isFake, String determineQuery) {
    loadingStatus = STATUS_STOP;
    if (StringUtil.notNullOrEmpty(query)) {
      ViewUtil.setViewVisibility(queryTextView, true);
      if (isFake) {
        showPartialResultWithAnimation(determineQuery, query.replace(determineQuery, ""));
      } else {
        queryTextView.setText(query);
      }
    }
  }

  /**
   * Text changes only when the tail is non-empty; otherwise the previously shown text stays.
   */
  private void showPartialResultWithAnimation(final String finalString, final String tailingString) {
    if (StringUtil.notNullOrEmpty(tailingString)) {
      queryTextView.setText(ViewUtil.getColorfulString("#999999", tailingString, finalString, ""));
    }
  }

  /**
   * The activity's layout must already contain every looked-up id, since each lookup result is
   * used directly.
   */
  private void initView() {
    queryTextView = (TextView) activity.findViewById(R.id.query_textview);
    tipTextview = (TextView) activity.findViewById(R.id.tip_textview);
    cancelButton = (ImageButton) activity.findViewById(R.id.cancel_imagebutton);
    cancelButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        isSpeaking = false;
        activity.cancelSpeech();
      }
    });
    speechButton = (ImageView) activity.findViewById(R.id.speech_button);
    speechBackgroundView = activity.findViewById(R.id.speech_background);
    // The empty listeners make the background and speech view clickable, so taps on them are
    // consumed instead of reaching the views beneath.
    speechBackgroundView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
      }
    });
    speechButton.setOnTouchListener(new View.OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Actions other than down, up and move, such as ACTION_CANCEL, are returned as not
        // handled.
        boolean isCatched = true;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          touchOnSpeechButton(event);
          LogManager.getInstance().logGeneralButton(activity, "speech_button", activity.getLocalClassName());
          break;
        case MotionEvent.ACTION_UP:
          touchUpSpeechButton(event);
          break;
        case MotionEvent.ACTION_MOVE:
          touchMoveSpeechButton(event);
          break;
        default:
          isCatched = false;
          break;
        }
        return isCatched;
      }
    });
    liveImageView = (ImageView) activity.findViewById(R.id.live_imageview);
    ringImageView = (ImageView) activity.findViewById(R.id.ring_imageview);
    View speechView = activity.findViewById(R.id.speech_view);

    speechView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
      }
    });

    tipView = activity.findViewById(R.id.tip_view);
    opoperatingTipTextview = (TextView) activity.findViewById(R.id.operating_tip_textview);
  }

  /**
   * Bounds are exclusive on every side, and raw screen coordinates are compared with the view's
   * position inside its parent.
   */
  private boolean isInSpeechButtonArea(MotionEvent event) {
    if (event.getRawX() > speechButton.getLeft() && event.getRawX() < speechButton.getRight() && event.getRawY() > speechButton.getTop()
        && event.getRawY() < speechButton.getBottom()) {
      return true;
    } else {
      return false;
    }
  }

  private boolean isInTipViewArea(MotionEvent event) {
    if (event.getRawX() > tipView.getLeft() && event.getRawX() < tipView.getRight() && event.getRawY() > tipView.getTop()
        && event.getRawY() < tipView.getBottom()) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Acts only while the long-press tip is shown and the speech view is closed. Once the finger
   * leaves the view-relative region (y not above 0, or x outside -20..100), the second tip text
   * appears, and the tip background is highlighted while over the tip view.
   */
  private void touchMoveSpeechButton(MotionEvent event) {
    if (tipView.getVisibility() == View.VISIBLE && !isSpeakViewShowing) {
      if (!(event.getY() > 0) || !(event.getX() > -20 && event.getX() < 100)) {
        opoperatingTipTextview.setText(R.string.home_tip_two);
        if (isInTipViewArea(event)) {
          tipView.setBackgroundResource(R.drawable.home_tip_highlight);
        } else {
          tipView.setBackgroundResource(R.drawable.home_tip);
        }
      }
    }
  }

  /**
   * Enlarges the button at once; 750 ms later the tip is shown and a long click logged if the
   * finger is still down, otherwise the tip is hidden.
   */
  private void touchOnSpeechButton(MotionEvent event) {
    if (!canSpeak || isSpeakViewShowing) {
      return;
    }
    isSpeechButtonStillTouched = true;
    speechButton.setImageResource(R.color.transparent);
    speechButton.setBackgroundResource(R.drawable.live_speech);
    getBigger();
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (isSpeechButtonStillTouched) {
          LogManager.getInstance().logGeneralButton(activity, "home_speech_button_long_click", activity.getLocalClassName());
        }
        ViewUtil.setViewVisibility(tipView, isSpeechButtonStillTouched);
      }
    }, 750);
  }

  /**
   * Same visual start as a touch-down, but it goes straight to beginToSpeak and sets the 500 ms
   * canSpeak block itself, since no touch-up follows.
   */
  public void startSpeechByOtherActivity() {
    if (!canSpeak || isSpeakViewShowing) {
      return;
    }
    speechButton.setImageResource(R.color.transparent);
    speechButton.setBackgroundResource(R.drawable.live_speech);
    getBigger();
    canSpeak = false;
    handler.postDelayed(new Runnable() {

      @Override
      public void run() {
        canSpeak = true;
      }
    }, 500);

    beginToSpeak();
  }

  /**
   * In the busy case, a hidden tip text means stop: the threads end, the button is disabled, and
   * stopSpeech is called after 400 ms. A visible tip text, left by onError, means retry: speech
   * restarts inside the open view 400 ms later.
   */
  private void touchUpSpeechButton(MotionEvent event) {
    if (!canSpeak || isSpeakViewShowing) {
      if (tipTextview.getVisibility() != View.VISIBLE) {
        isSpeaking = false;
        speechButton.setEnabled(false);
        restoreSpeechButton();
        handler.postDelayed(new Runnable() {

          @Override
          public void run() {
            activity.stopSpeech();

          }
        }, 400);
      } else {
        analysingRecover();

        // The beep plays only when no sampling thread is alive, so a session whose threads are
        // still running gets no second beep.
        if (speechSamplingThread == null) {
          SoundPoolManager.getInstance().playTheBeep();
        } else if (!speechSamplingThread.isAlive()) {
          SoundPoolManager.getInstance().playTheBeep();
        }
        ViewUtil.setViewVisibility(tipTextview, false);
        cancelButton.setEnabled(false);
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            isSpeaking = true;
            activity.startSpeech();
            ViewUtil.setViewVisibility(queryTextView, true);
            queryTextView.setText(R.string.record_preparing);


            speechSamplingThread = new SpeechSamplingThread();
            speechSamplingThread.start();
            speechRingThread = new SpeechRingThread();
            speechRingThread.start();

            ViewUtil.setViewVisibility(cancelButton, true);
            cancelButton.setEnabled(true);
          }
        }, 400);
      }
      return;
    }
    // Blocks further touch-ups for 500 ms.
    canSpeak = false;
    handler.postDelayed(new Runnable() {

      @Override
      public void run() {
        canSpeak = true;
      }
    }, 500);
    // Release region in view coordinates: y above 0 and x in (-20, 150). This is wider on the
    // right than the move handler's 100, so a release at x = 120 still starts speech.
    if ((event.getY() > 0) && (event.getX() > -20 && event.getX() < 150)) {
      beginToSpeak();
    } else {
      // Released outside both the region and the button: getSmaller runs now and again after 400
      // ms minus costTime. A release over the tip view after a long press opens help. A release
      // outside the region but inside the button shrinks nothing.
      if (!isInSpeechButtonArea(event)) {
        long costTime = System.currentTimeMillis() - getBigTime;
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            getSmaller();
          }
        }, 400 - costTime);
        speechButton.setImageResource(R.drawable.speak);
        speechButton.setBackgroundResource(R.color.transparent);
        getSmaller();
        if (isInTipViewArea(event) && isSpeechButtonStillTouched) {
          activity.showHelp();
        }
      }
    }
    // Puts the tip back to its first text and plain background, then hides it, since the flag is
    // now false.
    isSpeechButtonStillTouched = false;
    opoperatingTipTextview.setText(R.string.home_tip_one);
    tipView.setBackgroundResource(R.drawable.home_tip);
    ViewUtil.setViewVisibility(tipView, isSpeechButtonStillTouched);
  }

  private void handleSpeakPic(boolean isShow) {
    ViewUtil.setViewVisibilityNotGone(liveImageView, isShow);
    ViewUtil.setViewVisibilityNotGone(ringImageView, isShow);
    ViewUtil.setViewVisibilityNotGone(speechBackgroundView, isShow);
  }

  /**
   * The background grows 1 to 35 and the views rise over 400 ms. After 450 ms, just past those
   * animations, the flags are set before fresh threads start, so their loops run, and startSpeech
   * is called last.
   */
  public void beginToSpeak() {
    analysingRecover();
    if (speechSamplingThread == null) {
      SoundPoolManager.getInstance().playTheBeep();
    } else if (!speechSamplingThread.isAlive()) {
      SoundPoolManager.getInstance().playTheBeep();
    }

    handleSpeakPic(true);
    ObjectAnimator.ofFloat(speechBackgroundView, "scaleX", 1, 35).setDuration(400).start();
    ObjectAnimator.ofFloat(speechBackgroundView, "scaleY", 1, 35).setDuration(400).start();
    moveUp();
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        isSpeakViewShowing = true;
        isSpeaking = true;
        ViewUtil.setViewVisibility(queryTextView, true);
        queryTextView.setText(R.string.record_preparing);

        
        speechSamplingThread = new SpeechSamplingThread();
        speechSamplingThread.start();
        speechRingThread = new SpeechRingThread();
        speechRingThread.start();

        ViewUtil.setViewVisibility(cancelButton, true);
        activity.startSpeech();
      }
    }, 450);
  }

  // Cycles the trailing dots of the "analysing" text every 300 ms until loading stops
  private Runnable analysingRunnable = new Runnable() {

    @Override
    public void run() {
      // Starting from STATUS_THREE, the tail cycles ".", "..", "...". The runnable reposts itself
      // every 300 ms until loadingStatus is STATUS_STOP, which only onError and onPartialResult
      // set.
      if (loadingStatus != STATUS_STOP) {

        switch (loadingStatus) {
        case STATUS_ONE:
          loadingTail = "..";
          loadingStatus = STATUS_TWO;
          break;
        case STATUS_TWO:
          loadingTail = "...";
          loadingStatus = STATUS_THREE;
          break;
        case STATUS_THREE:
          loadingTail = ".";
          loadingStatus = STATUS_ONE;
          break;
        }
        analysingCount++;
        if (analysingCount >= 20) {
          queryTextView.setText(activity.getResources().getString(R.string.analysing_slow) + loadingTail);
        } else {
          queryTextView.setText(activity.getResources().getString(R.string.analysing) + loadingTail);
        }
        handler.postDelayed(analysingRunnable, 300);
      }
    }
  };

  /**
   * Beeps and, 50 ms later, runs the reverse animations. After a further 400 ms it reopens the
   * button and clears isSpeakViewShowing. A separate 500 ms post hides the query text again in
   * case it was shown in between.
   */
  private void restoreSpeechBar() {
    tipTextview.setVisibility(View.GONE);


    SoundPoolManager.getInstance().playTheBeep();
    handler.postDelayed(new Runnable() {

      @Override
      public void run() {
        handleSpeakPic(false);
        ObjectAnimator.ofFloat(speechBackgroundView, "scaleX", 35, 1).setDuration(400).start();
        ObjectAnimator.ofFloat(speechBackgroundView, "scaleY", 35, 1).setDuration(400).start();
        LogUtil.d(TAG, "restoreSpeechBar!!");
        getSmaller();


        moveDown();
        ViewUtil.setViewVisibility(queryTextView, false);
        handler.postDelayed(new Runnable() {

          @Override
          public void run() {
            isSpeakViewShowing = false;
            speechButton.setImageResource(R.drawable.speak);
            speechButton.setBackgroundResource(R.color.transparent);
            queryTextView.setVisibility(View.GONE);
            speechButton.setEnabled(true);
          }
        }, 400);
      }
    }, 50);

    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        queryTextView.setVisibility(View.GONE);
      }
    }, 500);
  }

  /**
   * Raises the three views by 150 px over 400 ms; moveDown drops them in 50 ms. Both use fixed
   * start values, so each assumes the other ran last.
   */
  private void moveUp() {
    ObjectAnimator.ofFloat(speechButton, "translationY", 0, -150).setDuration(400).start();
    ObjectAnimator.ofFloat(liveImageView, "translationY", 0, -150).setDuration(400).start();
    ObjectAnimator.ofFloat(ringImageView, "translationY", 0, -150).setDuration(400).start();
  }

  private void moveDown() {
    ObjectAnimator.ofFloat(speechButton, "translationY", -150, 0).setDuration(50).start();
    ObjectAnimator.ofFloat(ringImageView, "translationY", -150, 0).setDuration(50).start();
    ObjectAnimator.ofFloat(liveImageView, "translationY", -150, 0).setDuration(50).start();
  }

  /**
   * Scales button, ring and live images from 1 to 2.5 over 400 ms and shows the ring and live
   * images.
   */
  private void getBigger() {
    ObjectAnimator.ofFloat(speechButton, "scaleX", 1, 2.5f).setDuration(400).start();
    ObjectAnimator.ofFloat(speechButton, "scaleY", 1, 2.5f).setDuration(400).start();
    ObjectAnimator.ofFloat(ringImageView, "scaleX", 1, 2.5f).setDuration(400).start();
    ObjectAnimator.ofFloat(ringImageView, "scaleY", 1, 2.5f).setDuration(400).start();
    ObjectAnimator.ofFloat(liveImageView, "scaleX", 1, 2.5f).setDuration(400).start();
    ObjectAnimator.ofFloat(liveImageView, "scaleY", 1, 2.5f).setDuration(400).start();
    ringImageView.setVisibility(View.VISIBLE);
    liveImageView.setVisibility(View.VISIBLE);
  }

  /**
   * Returns the live image from its last animated size to the 2.5 base without updating
   * currentSize.
   */
  private void restoreSpeechButton() {
    ObjectAnimator.ofFloat(liveImageView, "scaleY", currentSize, 2.5f).setDuration(50).start();
    ObjectAnimator.ofFloat(liveImageView, "scaleX", currentSize, 2.5f).setDuration(50).start();
  }

  /**
   * The button stays disabled for the 50 ms shrink, after which the ring and live images are
   * hidden.
   */
  private void getSmaller() {
    speechButton.setEnabled(false);
    ObjectAnimator.ofFloat(speechButton, "scaleX", 2.5f, 1).setDuration(50).start();
    ObjectAnimator.ofFloat(speechButton, "scaleY", 2.5f, 1).setDuration(50).start();
    ObjectAnimator.ofFloat(ringImageView, "scaleX", 2.5f, 1).setDuration(50).start();
    ObjectAnimator.ofFloat(ringImageView, "scaleY", 2.5f, 1).setDuration(50).start();
    ObjectAnimator.ofFloat(liveImageView, "scaleX", 2.5f, 1).setDuration(50).start();
    ObjectAnimator.ofFloat(liveImageView, "scaleY", 2.5f, 1).setDuration(50).start();
    handler.postDelayed(new Runnable() {

      @Override
      public void run() {
        speechButton.setEnabled(true);
        ringImageView.setVisibility(View.GONE);
        liveImageView.setVisibility(View.GONE);
      }
    }, 50);
  }

  /**
   * Keyframes land three quarters, then seven eighths of the way, then at the target. With
   * currentSize 2.5 and toSize 3: to 5.5, sub 3, between1 4.75, between2 5.125. The 120 ms
   * duration matches the sampling period, so steps join end to end.
   */
  private void createLiveAnimation(float toSize) {
    float to = 2.5f + toSize;
    float sub = to - currentSize;
    float between1 = (currentSize + sub / 4 * 3);
    float between2 = (currentSize + sub / 8 * 7);
    ObjectAnimator.ofFloat(liveImageView, "scaleY", currentSize, between1, between2, to).setDuration(120).start();
    ObjectAnimator.ofFloat(liveImageView, "scaleX", currentSize, between1, between2, to).setDuration(120).start();
    currentSize = to;
  }

  /**
   * One ring pulse grows from 2.5 to 7 while fading to transparent over 1 s, matching the ring
   * thread's period.
   */
  private void createRingAnimation() {
    ObjectAnimator.ofFloat(ringImageView, "scaleY", 2.5f, 4.5f, 6f, 7f).setDuration(1000).start();
    ObjectAnimator.ofFloat(ringImageView, "scaleX", 2.5f, 4.5f, 6f, 7f).setDuration(1000).start();
    ObjectAnimator.ofFloat(ringImageView, "alpha", 1f, 0.8f, 0.5f, 0.0f).setDuration(1000).start();
  }

  /**
   * Posts one live-image step every 120 ms while isSpeaking holds; each step reads toSize when it
   * runs on the main thread.
   */
  private class SpeechSamplingThread extends Thread {
    @Override
    public void run() {
      try {
        while (isSpeaking) {
          handler.post(new Runnable() {
            @Override
            public void run() {
              createLiveAnimation(toSize);
            }
          });
          try {
            Thread.sleep(120);
          } catch (InterruptedException e) {
            LogUtil.e(TAG, e.getMessage(), e);
          }
        }
        LogUtil.d(TAG, "SpeechSamplingThread stop!!!!!!!!!");
      } catch (Exception e) {
        LogUtil.e(TAG, e.getMessage(), e);
      }
    }
  }

  /**
   * Posts one ring pulse per second while isSpeaking holds, so pulses follow one another without
   * overlap.
   */
  private class SpeechRingThread extends Thread {
    @Override
    public void run() {
      try {
        while (isSpeaking) {
          handler.post(new Runnable() {
            @Override
            public void run() {
              createRingAnimation();
            }
          });
          try {
            Thread.sleep(1000);
          } catch (InterruptedException e) {
            LogUtil.e(TAG, e.getMessage(), e);
          }
        }
        LogUtil.d(TAG, "SpeechRingThread stop!!!!!!!!!");
      } catch (Exception e) {
        LogUtil.e(TAG, e.getMessage(), e);
      }
    }
  }
}
