/*
 * Runs the home screen's hold-to-talk speech bar: touch handling on a speech button, scale and
 * slide animations, a background that expands to cover the screen while recording, and two worker
 * threads that pulse the live and ring images for as long as isSpeaking stays true. The hosting
 * activity starts and stops recognition and reports progress back through onVolumn, onStartRecord,
 * onPartialResult, onSpeechEnd, onResult, onError and onCancel, which update the query text and
 * collapse the bar. The flags isSpeakViewShowing, isSpeaking and canSpeak are shared by the touch
 * path, the callbacks and the threads. toSize, written by onVolumn, is read by the live-image
 * frames. The worker threads reach views only by posting to the main-looper handler.
 */
package com.torsazo.wenwen.ui.speechshow;

import android.content.Intent;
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
import com.torsazo.wenwen.ui.HomeActivity;
import com.torsazo.wenwen.ui.ImportActivity;
import com.nineoldandroids.animation.ObjectAnimator;

public class HomeSpeechShowComponent {
    private final String TAG = HomeSpeechShowComponent.class.getSimpleName();

    private HomeActivity activity;
    //UI
    private TextView queryTextView;
    private TextView tipTextview;
    private ImageButton cancelButton;
    private ImageView speechButton;
    private ImageView liveImageView;
    private ImageView ringImageView;
    private View speechBackgroundView;
    /**
     * Set true 450 ms into beginToSpeak and false at the end of restoreSpeechBar's inner step;
     * while true, a touch-up stops or restarts recording instead of starting a new session.
     */
    private boolean isSpeakViewShowing = false;
    /**
     * Loop condition of both worker threads; clearing it ends each thread at its next check, after
     * its current sleep.
     */
    private boolean isSpeaking = false;
    private boolean canSpeak = true;//blocks a new touch for a short time after the previous one
    //Thread
    private SpeechSamplingThread speechSamplingThread;
    private SpeechRingThread speechRingThread;
    
    /**
     * Bound to the main looper so runnables posted from the worker threads run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Current scale of the live image; starts at 2.5, the scale getBigger ends at.
     * createLiveAnimation updates it and uses it as its start frame, and restoreSpeechButton also
     * animates from it.
     */
    private float currentSize = 2.5f;

    private TextView opoperatingTipTextview;

    private View tipView;

    /**
     * True from a press until its release; decides whether the 750 ms tip appears and whether a
     * release over the tip opens help.
     */
    private boolean isSpeechButtonStillTouched;

    /**
     * The content_frame container that the moveFragment and recoverFragmentNow methods slide
     * vertically.
     */
    private View fragmentContainer;

    /**
     * States of the analysing-dots cycle; STATUS_STOP makes analysingRunnable return at its next
     * run without reposting.
     */
    public static final int STATUS_STOP = 0;
    public static final int STATUS_ONE = 1;
    public static final int STATUS_TWO = 2;
    public static final int STATUS_THREE = 3;

    public boolean isSpeakViewShowing() {
        return isSpeakViewShowing;
    }

    public boolean isSpeaking() {
        return isSpeaking;
    }

    public View getCancelButton() {
        return cancelButton;
    }

    public void setIsSpeaking(boolean isSpeaking){
        this.isSpeaking = isSpeaking;
    }

    public HomeSpeechShowComponent(HomeActivity activity) {
        this.activity = activity;
        initView();
    }

    /**
     * Peak of the clamped volume reported so far.
     */
    private double topVolumn = 0;
    /**
     * Counts zero readings without being reset by non-zero ones; the 41st zero collapses the live
     * target to 0.
     */
    private int volumnZeroCount = 0;

    /**
     * Number of dot ticks; at 20 ticks, about 6 s at 300 ms each, the text switches to the
     * slow-analysing string.
     */
    private int analysingCount = 0;

    /**
     * Starts at STATUS_THREE so that the first tick shows a single dot.
     */
    private int loadingStatus = STATUS_THREE;
    private String loadingTail;
    /**
     * Ensures the dots chain is posted only once per recording; analysingRecover re-arms it.
     */
    private boolean needStartAnalysing = true;


    /**
     * Maps volume to an extra live-image scale of 1.5 times its fourth root, after clamping to 70.
     * Example: 16 gives sqrt 4, then sqrt 2 = 1.414, times 1.5 = 2.12; the cap of 70 gives about
     * 4.34. Zero readings leave the target unchanged until more than 40 have accumulated, so short
     * silences do not drop the pulse.
     */
    public void onVolumn(double volumn){
        if (volumn > 70){
            volumn = 70;
        }
        if (topVolumn <= volumn){
            topVolumn = volumn;
        }
        // The first reading above 15 is taken as speech and starts the analysing text.
        if(volumn > 15){
            if(needStartAnalysing == true){
                needStartAnalysing = false;
                analysingCount = 0;
                handler.post(analysingRunnable);
            }
        }
        if(volumn == 0){
            volumnZeroCount = volumnZeroCount + 1;
            if (volumnZeroCount > 40){
                volumnZeroCount = 0;
                toSize = (float) Math.sqrt(volumn);
                toSize = (float) Math.sqrt(toSize) * 3 / 2;
            }
        }else{
            toSize = (float) Math.sqrt(volumn);
            toSize = (float) Math.sqrt(toSize) * 3 / 2;
        }
    }

    /**
     * Reposts itself every 300 ms, appending ".", ".." and then "..." to the analysing text.
     * Setting loadingStatus to STATUS_STOP ends the chain at its next run.
     */
    private Runnable analysingRunnable = new Runnable() {
        @Override
        public void run() {
            if(loadingStatus == STATUS_STOP){
                return;
            }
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
            if(analysingCount>=20){
                queryTextView.setText(activity.getResources().getString(R.string.analysing_slow) + loadingTail);
            }else{
                queryTextView.setText(activity.getResources().getString(R.string.analysing)+ loadingTail);
            }
            handler.postDelayed(analysingRunnable, 300);
        }
    };

    /**
     * Re-arms the dots for the next recording; resetting to STATUS_THREE also clears a
     * STATUS_STOP, so the next chain begins at ".".
     */
    private void analysingRecover(){
        needStartAnalysing = true;
        loadingStatus = STATUS_THREE;
    }

    /**
     * Shows the final query. 20 ms later it collapses the bar, hides cancel and slides the
     * fragment container down. A null or empty query updates only the button and flags, leaving
     * the bar open.
     */
    public void onSpeechEnd(final String query) {
        activity.setRequestTime();
        analysingCount = 0;
        speechButton.setEnabled(true);
        isSpeaking = false;
        if(StringUtil.notNullOrEmpty(query)){
            ViewUtil.setViewVisibility(queryTextView, true);
            queryTextView.setText(query);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    restoreSpeechBar();
                    cancelButton.setVisibility(View.GONE);
                        moveFragmentDown();
                }
            }, 20);
        }
    }

    /**
     * Slides the fragment container back up after a delay that the activity supplies.
     */
    public void onResult() {
        analysingCount = 0;
        ViewUtil.setViewVisibility(cancelButton, false);
        speechButton.setEnabled(true);
        isSpeaking = false;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                moveFragmentUp();
            }
        }, activity.setFragmentAnimationDelay());

    }

    /**
     * Halts the dots, returns the live image to 2.5 and leaves cancel and tipTextview visible. A
     * visible tipTextview is what makes the next touch-up restart recording rather than stop it.
     */
    public void onError(final ErrorCode errorCode){
        analysingCount = 0;
        loadingStatus = STATUS_STOP;
        restoreSpeechButton();
        ViewUtil.setViewVisibility(cancelButton, true);
        speechButton.setEnabled(true);
        isSpeaking = false;
        recoverFragmentNow();
        tipTextview.setVisibility(View.VISIBLE);
        // After 1 s the error code text replaces the query. The tip is hidden only if the speech
        // view has closed in the meantime.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!isSpeakViewShowing) {
                    tipTextview.setVisibility(View.GONE);
                }
                queryTextView.setText(errorCode.toString());
            }
        }, 1000);
    }

    public void onStartRecord(){
        analysingCount = 0;
        queryTextView.setText(R.string.start_speech);
        ViewUtil.setViewVisibility(tipTextview, false);
    }

    /**
     * Disables the button for 400 ms while the live image shrinks, then collapses the bar.
     */
    public void onCancel(){
        LogManager.getInstance().logGeneralButton(activity, "speech_button_cancel", activity.getLocalClassName());
        analysingCount = 0;
        loadingStatus = STATUS_STOP;
        handler.removeCallbacks(analysingRunnable);
        recoverFragmentNow();
        speechButton.setEnabled(false);
        isSpeaking = false;
        restoreSpeechButton();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                restoreSpeechBar();
                speechButton.setEnabled(true);
                // With no fragment on screen, the activity opens ImportActivity. finish is posted
                // separately, so it runs on a later pass of the looper than startActivity.
                if(activity.getCurrentFragment() == null){
                    Intent intent = new Intent(activity, ImportActivity.class);
                    activity.startActivity(intent);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            activity.finish();
                        }
                    });
                }
            }
        }, 400);
    }

    /**
     * Any partial result stops the dots, even an empty one, which returns without changing the
     * text.
     */
    public void onPartialResult(String partialQueryResult, boolean isFake, String determineQueryResult){
        loadingStatus = STATUS_STOP;
        if(!StringUtil.notNullOrEmpty(partialQueryResult)){
            return;
        }
        ViewUtil.setViewVisibility(queryTextView, true);
        // For a fake result, every occurrence of determineQueryResult is removed from the partial
        // text. Example: partial "abcd" with determined "ab" leaves "cd", and both parts go to the
        // coloured rendering.
        if(isFake){
            String faceResult = determineQueryResult;
            partialQueryResult = partialQueryResult.replace(faceResult, "");
            showPartialResultWithAnimation(faceResult, partialQueryResult);
        }else{
            queryTextView.setText(partialQueryResult);
        }
    }

    /**
     * Builds the text with ViewUtil.getColorfulString using #999999. When nothing remains after
     * the removal, the previous text stays.
     */
    private void showPartialResultWithAnimation(String faceResult, String realResult){
        if(StringUtil.notNullOrEmpty(realResult)){
            String strColor="#999999";
            queryTextView.setText(ViewUtil.getColorfulString(strColor, realResult, faceResult, ""));
        }
    }

    private void initView() {
        fragmentContainer= activity.findViewById(R.id.content_frame);

        queryTextView = (TextView) activity.findViewById(R.id.query_textview);
        tipTextview = (TextView) activity.findViewById(R.id.tip_textview);

        cancelButton = (ImageButton)activity.findViewById(R.id.cancel_imagebutton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSpeaking = false;
                activity.cancelSpeech();
            }
        });

        speechButton = (ImageView)activity.findViewById(R.id.speech_button);
        //for click background
        speechBackgroundView = activity.findViewById(R.id.speech_background);
        // An empty listener makes the background clickable, so clicks on it are consumed instead
        // of reaching the views underneath; the same applies to speechView below.
        speechBackgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Returning true for down, move and up keeps the following events of the gesture coming to
        // this listener.
        speechButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction())   {
                    case MotionEvent.ACTION_DOWN:
                        touchOnSpeechButton(event);
                        LogManager.getInstance().logGeneralButton(activity, "speech_button", activity.getLocalClassName());
                        return true;
                    case MotionEvent.ACTION_UP:
                        touchUpSpeechButton(event);
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        touchMoveSpeechButton(event);
                        return true;
                    default:
                        break;
                }

                return false;
            }
        });
        liveImageView = (ImageView) activity.findViewById(R.id.live_imageview);
        ringImageView = (ImageView) activity.findViewById(R.id.ring_imageview);

        View speechView = activity.findViewById(R.id.speech_view);
        speechView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        tipView = activity.findViewById(R.id.tip_view);

        opoperatingTipTextview = (TextView)activity.findViewById(R.id.operating_tip_textview);
    }

    /**
     * Compares raw screen coordinates against the button's layout bounds. Strict comparisons treat
     * a point on an edge as outside.
     */
    private boolean isInSpeechButtonArea(MotionEvent event){
        return event.getRawX() > speechButton.getLeft() &&
                event.getRawX() < speechButton.getRight() &&
                event.getRawY() > speechButton.getTop() &&
                event.getRawY() < speechButton.getBottom();
    }

    private boolean isInTipViewArea(MotionEvent event){
        return event.getRawX() > tipView.getLeft() &&
                event.getRawX() < tipView.getRight() &&
                event.getRawY() > tipView.getTop() &&
                event.getRawY() < tipView.getBottom();
    }

    /**
     * Acts only while the long-press tip is shown and no recording is open. X and Y here are
     * relative to the button; a move with y > 0 and -20 < x < 100 is ignored. Otherwise the tip
     * text changes and the tip is highlighted while the finger is over it.
     */
    private void touchMoveSpeechButton(MotionEvent event){
        if (tipView.getVisibility() == View.VISIBLE &&
                !isSpeakViewShowing){
            if(event.getY() > 0 && event.getX() > -20 && event.getX() < 100){
                return;
            }
            opoperatingTipTextview.setText(R.string.home_tip_two);
            if(isInTipViewArea(event)){
                tipView.setBackgroundResource(R.drawable.home_tip_highlight);
            }else{
                tipView.setBackgroundResource(R.drawable.home_tip);
            }
        }
    }

    /**
     * Start time of the enlarge animation, so that a shrink can wait out the rest of its 400 ms.
     * Example: a release 150 ms after the press shrinks 250 ms later. After 400 ms the delay is
     * zero or negative, and the handler runs it at once.
     */
    private long getBigTime;
    /**
     * Ignored during the 500 ms lockout or while recording. The posted check shows the tip only if
     * the button is still held after 750 ms, and otherwise hides it.
     */
    private void touchOnSpeechButton(MotionEvent event) {
        if(canSpeak && !isSpeakViewShowing) {
            isSpeechButtonStillTouched = true;
            speechButton.setImageResource(R.color.transparent);
            speechButton.setBackgroundResource(R.drawable.live_speech);
            getBigger();
            // show the tip view if the button is still held after a long press
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(isSpeechButtonStillTouched){
                        LogManager.getInstance().logGeneralButton(activity, "home_speech_button_long_click", activity.getLocalClassName());
                    }
                    ViewUtil.setViewVisibility(tipView, isSpeechButtonStillTouched);
                }
            }, 750);
        }
    }

    /**
     * Gives the same visuals as a press, but starts recording at once and applies the 500 ms
     * lockout itself.
     */
    public void startSpeechByOtherActivity(){
        if(canSpeak && !isSpeakViewShowing) {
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
    }

    /**
     * With the bar closed, a release at y > 0 and -20 < x < 150, relative to the button, starts
     * recording. A release outside the button's bounds shrinks it back, and opens help if the
     * finger ends over the tip during a long press. Any other release only resets the tip.
     */
    private void touchUpSpeechButton(MotionEvent event){
        if(canSpeak && !isSpeakViewShowing) {
            canSpeak = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    canSpeak = true;
                }
            }, 500);
            if((event.getY() > 0f)&&(event.getX() > -20f)&&(event.getX() < 150f)) {
                beginToSpeak();
            }else if(!isInSpeechButtonArea(event)){
                long differ = System.currentTimeMillis() - getBigTime;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getSmaller();
                    }
                }, 400-differ);
                speechButton.setImageResource(R.drawable.speak);
                speechButton.setBackgroundResource(R.color.transparent);
                if(isInTipViewArea(event) && isSpeechButtonStillTouched){
                    activity.showHelp();
                }
            }
            isSpeechButtonStillTouched = false;
            opoperatingTipTextview.setText(R.string.home_tip_one);
            tipView.setBackgroundResource(R.drawable.home_tip);
            ViewUtil.setViewVisibility(tipView, isSpeechButtonStillTouched);
        } else if (isSpeakViewShowing) {
            if (tipTextview.getVisibility() != View.VISIBLE){
                // stop speech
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
                // The beep plays only when no sampling thread exists or the previous one has
                // ended.
                if(this.speechSamplingThread == null){
                    SoundPoolManager.getInstance().playTheBeep();
                } else if(!this.speechSamplingThread.isAlive()){
                    SoundPoolManager.getInstance().playTheBeep();
                }
                ViewUtil.setViewVisibility(tipTextview, false);
                cancelButton.setEnabled(false);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // isSpeaking is set before the threads start; otherwise their loops would
                        // exit at once.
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
        }
    }

    /**
     * Shows or hides the live image, ring image and background together.
     */
    private void handleSpeakPic(boolean isSpeaking){
        ViewUtil.setViewVisibilityNotGone(liveImageView, isSpeaking);
        ViewUtil.setViewVisibilityNotGone(ringImageView, isSpeaking);
        ViewUtil.setViewVisibilityNotGone(speechBackgroundView, isSpeaking);
    }

    /**
     * Expands the background from 1 to 35 times and lifts the button over 400 ms. At 450 ms, once
     * the animations are done, it sets the flags, starts both worker threads and asks the activity
     * to start recognition.
     */
    public void beginToSpeak(){
        analysingRecover();
        if(this.speechSamplingThread == null){
            SoundPoolManager.getInstance().playTheBeep();
        } else if(!this.speechSamplingThread.isAlive()){
            SoundPoolManager.getInstance().playTheBeep();
        }
        handleSpeakPic(true);
        ObjectAnimator.ofFloat(speechBackgroundView, "scaleX", 1f,35f).setDuration(400).start();
        ObjectAnimator.ofFloat(speechBackgroundView, "scaleY", 1f,35f).setDuration(400).start();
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

    /**
     * Beeps, then collapses in timed steps. At 50 ms it shrinks the background and button and
     * moves them down. At 450 ms it clears isSpeakViewShowing and resets the button drawable. At
     * 500 ms it hides the query text a second time.
     */
    private void restoreSpeechBar(){
        tipTextview.setVisibility(View.GONE);
        SoundPoolManager.getInstance().playTheBeep();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handleSpeakPic(false);
                ObjectAnimator.ofFloat(speechBackgroundView, "scaleX", 35f, 1f).setDuration(400).start();
                ObjectAnimator.ofFloat(speechBackgroundView, "scaleY", 35f, 1f).setDuration(400).start();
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

    @SuppressWarnings(value = "unchecked")
    public void moveFragmentUp(){
        // Keyframes 1500, 600, 300, 100 and 0 px over 50 ms, easing the container in from below.
        ObjectAnimator.ofFloat(fragmentContainer, "translationY", 1500,600,300,100,0).setDuration(50).start();
    }
    @SuppressWarnings(value = "unchecked")
    public void recoverFragmentNow(){
        // A single value animates from the current translation to 0.
        ObjectAnimator.ofFloat(fragmentContainer, "translationY", 0).setDuration(50).start();
    }

    @SuppressWarnings(value = "unchecked")
    public void moveFragmentDown(){
        ObjectAnimator.ofFloat(fragmentContainer, "translationY", 0,100,300,600,1500).setDuration(50).start();
    }

    @SuppressWarnings(value = "unchecked")
    private void moveUp() {
        // Lifts the button, live image and ring by 150 px over 400 ms, matching the background
        // expansion.
        ObjectAnimator.ofFloat(speechButton, "translationY", 0, -150).setDuration(400).start();
        ObjectAnimator.ofFloat(liveImageView,"translationY",0,-150).setDuration(400).start();
        ObjectAnimator.ofFloat(ringImageView,"translationY",0,-150).setDuration(400).start();
    }

    @SuppressWarnings(value = "unchecked")
    private void moveDown(){
        // Returns the three views from -150 to 0 in 50 ms.
        ObjectAnimator.ofFloat(speechButton, "translationY", -150, 0).setDuration(50).start();
        ObjectAnimator.ofFloat(ringImageView,"translationY",-150,0).setDuration(50).start();
        ObjectAnimator.ofFloat(liveImageView,"translationY",-150,0).setDuration(50).start();
    }

    /**
     * Scales the button, ring and live image from 1 to 2.5 over 400 ms and records the start time
     * for touchUpSpeechButton.
     */
    private void getBigger() {
        getBigTime = System.currentTimeMillis();
        ObjectAnimator.ofFloat(speechButton,"scaleX",1f,2.5f).setDuration(400).start();
        ObjectAnimator.ofFloat(speechButton,"scaleY",1f,2.5f).setDuration(400).start();

        ObjectAnimator.ofFloat(ringImageView,"scaleX",1f,2.5f).setDuration(400).start();
        ObjectAnimator.ofFloat(ringImageView,"scaleY",1f,2.5f).setDuration(400).start();

        ObjectAnimator.ofFloat(liveImageView,"scaleX",1f,2.5f).setDuration(400).start();
        ObjectAnimator.ofFloat(liveImageView,"scaleY",1f,2.5f).setDuration(400).start();

    }

    @SuppressWarnings(value = "unchecked")
    private void restoreSpeechButton() {
        ObjectAnimator.ofFloat(liveImageView,"scaleY",currentSize,2.5f).setDuration(50).start();
        ObjectAnimator.ofFloat(liveImageView,"scaleX",currentSize,2.5f).setDuration(50).start();
    }

    @SuppressWarnings(value = "unchecked")
    private void getSmaller(){
        speechButton.setEnabled(false);
        ObjectAnimator.ofFloat(speechButton, "scaleX", 2.5f, 1).setDuration(50).start();
        ObjectAnimator.ofFloat(speechButton, "scaleY", 2.5f, 1).setDuration(50).start();

        ObjectAnimator.ofFloat(ringImageView,"scaleX",2.5f, 1).setDuration(50).start();
        ObjectAnimator.ofFloat(ringImageView,"scaleY",2.5f, 1).setDuration(50).start();

        ObjectAnimator.ofFloat(liveImageView,"scaleX",2.5f, 1).setDuration(50).start();
        ObjectAnimator.ofFloat(liveImageView,"scaleY",2.5f, 1).setDuration(50).start();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                speechButton.setEnabled(true);
            }
        }, 50);
    }

    /**
     * Extra live scale computed by onVolumn; each posted frame reads it on the main thread when it
     * runs.
     */
    private float toSize = 0;
    @SuppressWarnings(value = "unchecked")
    private void createLiveAnimation(float toSize) {
        float differSize = 2.5f + toSize - currentSize;
        ObjectAnimator.ofFloat(liveImageView,"scaleY",
                currentSize,currentSize+differSize/4*3,currentSize+differSize/8*7,2.5f + toSize).setDuration(120).start();
        ObjectAnimator.ofFloat(liveImageView,"scaleX",
                currentSize,currentSize+differSize/4*3,currentSize+differSize/8*7,2.5f + toSize).setDuration(120).start();
        currentSize = 2.5f + toSize;
    }

    @SuppressWarnings(value = "unchecked")
    private void createRingAnimation(){
        ObjectAnimator.ofFloat(ringImageView,"scaleY",
                2.5f,4.5f,6f,7f).setDuration(1000).start();
        ObjectAnimator.ofFloat(ringImageView,"scaleX",
                2.5f,4.5f,6f,7f).setDuration(1000).start();
        ObjectAnimator.ofFloat(ringImageView,"alpha",
                1f,0.8f,0.5f,0f).setDuration(1000).start();
    }

    /**
     * live work for speech
     */
    private class SpeechSamplingThread extends Thread{
        /**
         * Posts a live-image frame every 120 ms while isSpeaking holds. An interrupt is logged and
         * the loop carries on.
         */
        public void run(){
            try{
                while(isSpeaking){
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
            }catch(Exception e){
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
    }

    private class SpeechRingThread extends Thread{
        /**
         * Posts a ring pulse every 1000 ms while isSpeaking holds. It exits only when the flag is
         * seen as false.
         */
        public void run(){
            try{
                while(isSpeaking){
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
            }catch(Exception e){
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
    }
}
