/*
 * Shows the home screen's subscription list and a quick-return search bar over a scroll view.
 * onActivityCreated registers onSubscriptionCallback with SubscriptionManager, binds the views and
 * installs a layout listener that measures the scroll range and the bar height. onResume either
 * builds the list from the cached response or starts an async load, showing the loading view and
 * sliding the content away until the callback rebuilds it. createSubscriptionView fills the
 * container with module views, reminder cards, an update-time line and an add button. Scroll
 * callbacks drive a three-state machine that positions the search bar, and ScrollSettleHandler
 * snaps a half-returned bar fully in or out once scrolling has been idle for 100 ms.
 */
package com.torsazo.wenwen.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torsazo.cmww2.R;
import com.torsazo.streaming.location.Location;
import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.entity.AlarmInfo;
import com.torsazo.wenwen.core.entity.ModuleVew;
import com.torsazo.wenwen.core.entity.be.BEResponse;
import com.torsazo.wenwen.core.entity.sub.SubscriptionItem;
import com.torsazo.wenwen.core.entity.sub.SubscriptionTask;
import com.torsazo.wenwen.core.event.Event;
import com.torsazo.wenwen.core.event.EventCenter;
import com.torsazo.wenwen.core.event.EventParam;
import com.torsazo.wenwen.core.manager.BaiduLocationManager;
import com.torsazo.wenwen.core.manager.Callback;
import com.torsazo.wenwen.core.manager.CallbackResult;
import com.torsazo.wenwen.core.manager.HistoryManager;
import com.torsazo.wenwen.core.manager.LogManager;
import com.torsazo.wenwen.core.manager.MediaPlayerManager;
import com.torsazo.wenwen.core.manager.SubscriptionManager;
import com.torsazo.wenwen.core.util.AlarmUtil;
import com.torsazo.wenwen.core.util.GeoUtil;
import com.torsazo.wenwen.core.util.IntentUtil;
import com.torsazo.wenwen.core.util.JSONUtil;
import com.torsazo.wenwen.core.util.TimeUtil;
import com.torsazo.wenwen.core.util.ViewUtil;
import com.torsazo.wenwen.ui.ImportActivity;
import com.torsazo.wenwen.ui.NewHomeActivity;
import com.torsazo.wenwen.ui.module.ModuleViewFactory;
import com.torsazo.wenwen.ui.music.HomeMusicBarComponent;
import com.torsazo.wenwen.ui.widget.ObservableScrollView;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.List;

/**
 * The ObservableScrollView callbacks deliver scroll offsets and touch down/up events, which drive
 * the search-bar state machine and the settle handler below.
 */
public class SubscriptionFragment extends Fragment implements ObservableScrollView.Callbacks {
    private static final String TAG = "SubscriptionFragment";

    private HomeMusicBarComponent homeMusicBarComponent;

    private View loadingView;
    private NewHomeActivity currentActivity;
    private View contentView;
    private ObservableScrollView observableScrollView;
    private RelativeLayout locationBar;
    /**
     * Measured in the global layout listener, so it is 0 until the first layout pass completes.
     */
    private int searchBarViewHeight;
    private View searchBarView;
    private View placeholderView;
    /**
     * Largest reachable scrollY (content height minus viewport height), used to clamp scroll
     * values before the bar is positioned.
     */
    private int maxScrollY;
    /**
     * Set by createRemindView to the task named "public.remind"; delete clicks mutate its item
     * list, and triggerModifyEvent sends it as the event payload.
     */
    private SubscriptionTask remindTask = null;
    
    /**
     * Created at field initialisation, so the Handler binds to the looper of the thread that
     * constructs the fragment.
     */
    private ScrollSettleHandler scrollSettleHandler = new ScrollSettleHandler();

    // States of the quick-return search bar
    private static final int STATE_ONSCREEN = 0;
    private static final int STATE_OFFSCREEN = 1;
    private static final int STATE_RETURNING = 2;
    /**
     * Lowest placeholder screen position seen while the bar is hidden; in the returning state, the
     * distance scrolled back from it sets how much of the bar is visible.
     */
    private int minRawY = 0;
    private int state = STATE_ONSCREEN;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's XML layout params are not applied by this call.
        return inflater.inflate(R.layout.fragment_subscription, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be a NewHomeActivity (its drawerLayout and fakeSearchBar are used below);
        // any other host throws ClassCastException here.
        currentActivity = (NewHomeActivity)getActivity();

        SubscriptionManager subscriptionManager = SubscriptionManager.getInstance();
        if (subscriptionManager != null) {
            // The target method is named by a string, so renaming onSubscriptionCallback requires
            // changing this string as well.
            Callback callback = new Callback(this, "onSubscriptionCallback");
            subscriptionManager.addCallback(callback);
        }

        homeMusicBarComponent = new HomeMusicBarComponent(currentActivity);

        // Must run before the layout listener is added, because the listener reads searchBarView
        // and onScrollChanged reads placeholderView.
        initTitleBar();

        loadingView = currentActivity.findViewById(R.id.loading_view);
        contentView = currentActivity.findViewById(R.id.subscription_container);
        observableScrollView = (ObservableScrollView) currentActivity.findViewById(R.id.subscription_scrollview);
        observableScrollView.setCallbacks(this);
        // The listener is never removed, so it runs after every layout pass and keeps maxScrollY
        // and the bar height current as content is rebuilt.
        observableScrollView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // Repositions the bar using the values from the previous pass; on the
                        // first pass maxScrollY is still 0, so scrollY is clamped to 0.
                        SubscriptionFragment.this.onScrollChanged(observableScrollView
                                .getScrollY());
                        // Example: a scroll range of 2400 and a view height of 1600 give
                        // maxScrollY 800.
                        maxScrollY = observableScrollView.computeVerticalScrollRange()
                                - observableScrollView.getHeight();
                        searchBarViewHeight = searchBarView.getHeight();
                    }
                });

    }

    private void initTitleBar() {

        int screenWidth = currentActivity.getWindowManager().getDefaultDisplay().getWidth();
        // The product is divided as integers before widening to float; for a width of 1080,
        // 1080*323/720 = 484 (484.5 truncated).
        float backgroundHight = screenWidth * 323 / 720;

        ImageView titleBgImageView = (ImageView)currentActivity.findViewById(R.id.title_bg_imageview);
        // New LayoutParams replace any set in XML, so only width and height apply to the title
        // background.
        titleBgImageView.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, (int) backgroundHight));

        ImageView logoImageView = (ImageView) currentActivity.findViewById(R.id.logo_imageview);
        logoImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                currentActivity.drawerLayout.openDrawer(Gravity.LEFT);
            }
        });

        searchBarView = currentActivity.findViewById(R.id.seachbar_view);
        placeholderView = currentActivity.findViewById(R.id.placeholder);

        // On API 11 and later the search bar itself opens ImportActivity. Older devices use the
        // placeholder and the activity's fakeSearchBar instead; fakeSearchBar starts unfocused and
        // not clickable, and onScrollChanged toggles it while the bar is returning.
        if (Build.VERSION.SDK_INT >= 11) {
            searchBarView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(currentActivity, ImportActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            placeholderView.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(currentActivity, ImportActivity.class);
                    startActivity(intent);
                }
            });

            currentActivity.fakeSearchBar.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(currentActivity, ImportActivity.class);
                    startActivity(intent);
                }
            });

            currentActivity.fakeSearchBar.clearFocus();
            currentActivity.fakeSearchBar.setClickable(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this fragment's music bar with the player on every resume, since another
        // screen may have registered its own.
        MediaPlayerManager.getInstance().setCurrentHomeMusicBarComponent(homeMusicBarComponent);

        // Any exception from the history lookup is handled the same as having no last response:
        // the music bar is hidden.
        try {
            if (HistoryManager.getInstance().getLastBEResponse() != null) {
                homeMusicBarComponent.showMusicBar();
            } else {
                homeMusicBarComponent.hideMusicBar();
            }
        } catch (Exception e) {
            homeMusicBarComponent.hideMusicBar();
        }


        SubscriptionManager subscriptionManager = SubscriptionManager.getInstance();
        BEResponse beResponse = null;
        // An exception while reading the cached response counts as no data: a load starts and the
        // loading state is shown.
        try {
            beResponse = subscriptionManager.getSubscriptionBeResponse();
        } catch (Exception e) {
            LogUtil.d(TAG, "onResume and NULL beResponse !");
            subscriptionManager.loadAsync();

            ViewUtil.setViewVisibility(loadingView, true);
            moveContentDown();
        }

        // Three outcomes: a refresh is due, so load; the cache is fresh and non-null, so build
        // immediately; the cache is null, so load. Each loading path shows the spinner and slides
        // the content down, and onSubscriptionCallback reverses both.
        if (subscriptionManager.isNeedToRefresh() == true) {
            LogUtil.d(TAG, "onResume and need refresh !");
            subscriptionManager.loadAsync();

            ViewUtil.setViewVisibility(loadingView, true);
            moveContentDown();
        } else {
            LogUtil.d(TAG, "onResume and NO need refresh !");

            if (beResponse != null) {
                createSubscriptionView(beResponse);
            } else {
                LogUtil.d(TAG, "onResume and NULL beResponse !");
                subscriptionManager.loadAsync();

                ViewUtil.setViewVisibility(loadingView, true);
                moveContentDown();
            }
        }

        // Analytics page timing; it is paired with onPageEnd in onPause.
        MobclickAgent.onPageStart(SubscriptionFragment.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(SubscriptionFragment.class.getSimpleName());
    }

    /**
     * Invoked through the Callback registered in onActivityCreated when a load finishes. On
     * success the list is rebuilt. On failure a toast is shown, and the views are rebuilt only
     * when no cached response exists (yielding the no-subscription view), so a stale but present
     * list stays on screen.
     */
    public void onSubscriptionCallback(CallbackResult callbackResult) {

        ViewUtil.setViewVisibility(loadingView, false);
        moveContentUp();

        SubscriptionManager subscriptionManager = SubscriptionManager.getInstance();
        BEResponse beResponse = subscriptionManager.getSubscriptionBeResponse();

        if (callbackResult.getStatus() == CallbackResult.Status.SUCCESS) {
            LogUtil.d(TAG, "onSubscriptionCallback Status.SUCCESS");
            createSubscriptionView(beResponse);
        } else {
            LogUtil.d(TAG, "onSubscriptionCallback Status.error");

            Toast.makeText(currentActivity, R.string.refresh_subscription_failed, Toast.LENGTH_SHORT).show();

            if (beResponse == null) {
                createSubscriptionView(beResponse);
            }
        }
    }

    /**
     * Appends one card per reminder item to the container, using the subscription held by
     * SubscriptionManager rather than the BEResponse.
     */
    private void createRemindView(LinearLayout container) {

        ViewUtil.setViewVisibility(loadingView, false);

        SubscriptionManager subscriptionManager = SubscriptionManager.getInstance();
        List<SubscriptionTask> tasks = subscriptionManager.getSubscription().tasks;

        // If several tasks share the name, the last match wins.
        for (SubscriptionTask task : tasks) {
            if (task.name.equals("public.remind")) {
                remindTask = task;
            }
        }

        // No cards are added when no reminder task exists or it has no items.
        if (remindTask == null || remindTask.items.size() == 0) return;

        // Cards are added in the order AlarmUtil.getDescendingItems returns.
        List<SubscriptionItem> descendingItems = AlarmUtil.getDescendingItems(remindTask.items);

        for (final SubscriptionItem item : descendingItems) {
            final RelativeLayout remindCardView =  (RelativeLayout)currentActivity.getLayoutInflater().inflate(R.layout.card_remind, null);
            ImageView iconImageView = (ImageView) remindCardView.findViewById(R.id.icon_imageview);
            TextView dateTextView = (TextView) remindCardView.findViewById(R.id.date_textview);
            TextView timeTextView = (TextView) remindCardView.findViewById(R.id.time_textview);
            TextView titleTextView = (TextView) remindCardView.findViewById(R.id.title_textview);
            ImageView clockImageView = (ImageView) remindCardView.findViewById(R.id.clock_icon);
            TextView remindTimeTextView = (TextView) remindCardView.findViewById(R.id.remind_time_textview);
            TextView footerTextView = (TextView) remindCardView.findViewById(R.id.footer_textview);
            ImageView deleteIconImageView = (ImageView) remindCardView.findViewById(R.id.delete_icon);
            ImageView expiredImageView = (ImageView) remindCardView.findViewById(R.id.expired_imageview);

            AlarmInfo alarmInfo = AlarmInfo.parseSubscriptionItemToAlarmInfo(item);

            titleTextView.setText(alarmInfo.title);
            // eventTime is used as epoch milliseconds and is shown as a month/day string and an
            // hour:minute string.
            dateTextView.setText(TimeUtil.dateToCnStr(new Date(alarmInfo.eventTime), "MM月dd日"));
            timeTextView.setText(TimeUtil.dateToCnStr(new Date(alarmInfo.eventTime), "HH:mm"));

            // The clock icon and remind time are visible only for active items.
            ViewUtil.setViewVisibility(remindTimeTextView, item.active);
            ViewUtil.setViewVisibility(clockImageView, item.active);
            remindTimeTextView.setText(alarmInfo.remindTime);

            // Deleting removes the item from the in-memory task, cancels its alarm only if it was
            // active, hides the card (it stays in the container) and then broadcasts the whole
            // modified task.
            deleteIconImageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    SubscriptionFragment.this.remindTask.items.remove(item);

                    if (item.active) {
                        AlarmUtil.cancelAlarmTime(currentActivity, item);
                    }
                    remindCardView.setVisibility(View.GONE);
                    triggerModifyEvent();
                }
            });

            // Opens the reminder editor, passing the item serialised to JSON under
            // "reminderSubscriptionItem".
            footerTextView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = IntentUtil.createDefault("torsazo://chumenwenwen/subscription/reminderedit");
                    intent.putExtra("reminderSubscriptionItem", JSONUtil.toJSONString(item));
                    currentActivity.startActivity(intent);
                }
            });

            // A reminder whose event time has passed is marked expired, grayed out and given a
            // delete icon; future reminders hide both the expired marker and the delete icon.
            if (alarmInfo.eventTime < System.currentTimeMillis()) {
                expiredImageView.setVisibility(View.VISIBLE);

                iconImageView.setImageResource(R.drawable.clock_big);

                int grayTextColorRes = getResources().getColor(R.color.normal_text);
                dateTextView.setTextColor(grayTextColorRes);
                timeTextView.setTextColor(grayTextColorRes);
                titleTextView.setTextColor(grayTextColorRes);
                remindTimeTextView.setTextColor(grayTextColorRes);
                footerTextView.setTextColor(grayTextColorRes);

                deleteIconImageView.setVisibility(View.VISIBLE);
                clockImageView.setImageResource(R.drawable.clock_remind_list);
            } else {
                expiredImageView.setVisibility(View.GONE);
                deleteIconImageView.setVisibility(View.GONE);
            }

            container.addView(remindCardView);
        }
    }

    /**
     * Sends SUBSCRIPTION_MODIFY with this fragment as the source and remindTask as the payload.
     */
    private void triggerModifyEvent() {
        Event event = new Event(Event.EventID.SUBSCRIPTION_MODIFY);
        EventParam eventParam = new EventParam(this, remindTask);
        EventCenter.triggerEvent(event, eventParam);
    }

    /**
     * Rebuilds the container from scratch. With a "success" response it adds, in order, the module
     * views, the reminder cards, the update-time line and the add button. A null or non-success
     * response yields only the no-subscription view.
     */
    private void createSubscriptionView(BEResponse beResponse) {
        LinearLayout subscriptionContainer = (LinearLayout) currentActivity.findViewById(R.id.subscription_container);
        subscriptionContainer.removeAllViews();

        if (beResponse != null && beResponse.status.equals("success")) {
            for (int i = 0; i < beResponse.content.size(); i++) {

                // One module view per content entry, built from its direct data; entries for which
                // the factory yields null are skipped.
                ModuleVew moduleVew = ModuleViewFactory.getInstance().createModuleView(
                        beResponse.content.get(i).direct, false, true)
                        .get(currentActivity, beResponse.content.get(i).direct);

                if (moduleVew != null) {
                    subscriptionContainer.addView(moduleVew.relativeLayout, moduleVew.layoutParams);
                }
            }

            createRemindView(subscriptionContainer);

            // The footer text is formatted with SubscriptionManager's last update time.
            TextView upodaTextView = (TextView)currentActivity.getLayoutInflater().inflate(R.layout.subscription_update_time, null);
            upodaTextView.setText(currentActivity.getResources().getString(R.string.update_at_time,
                    SubscriptionManager.getInstance().getLastUpdateTime()));
            subscriptionContainer.addView(upodaTextView);

            RelativeLayout addView = (RelativeLayout) currentActivity.getLayoutInflater().inflate(R.layout.add_subscription_view, null);
            addView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    LogManager.getInstance().logGeneralButton(currentActivity, "drawer_subscription",
                            currentActivity.getLocalClassName());

                    // Both the add button and the empty-state view open the same subscription deep
                    // link and log the same button event.
                    Intent intent = IntentUtil.createDefault("torsazo://chumenwenwen/subscription");
                    currentActivity.startActivity(intent);
                }
            });
            subscriptionContainer.addView(addView);

        } else {
            RelativeLayout noSubscriptionView = (RelativeLayout) currentActivity.getLayoutInflater().inflate(R.layout.no_subscription_view, null);
            noSubscriptionView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    LogManager.getInstance().logGeneralButton(currentActivity, "drawer_subscription",
                            currentActivity.getLocalClassName());

                    Intent intent = IntentUtil.createDefault("torsazo://chumenwenwen/subscription");
                    currentActivity.startActivity(intent);
                }
            });
            subscriptionContainer.addView(noSubscriptionView);
        }
        subscriptionContainer.invalidate();
    }

    /**
     * Inflates a fresh location bar on each call and adds it only for the REFRESHING, TIMEOUT,
     * FAIL or SUCCESS location statuses; for any other status the bar is not added.
     */
    private void showLocationBar(BEResponse beResponse, final LinearLayout subscriptionContainer) {
        locationBar = (RelativeLayout) currentActivity.getLayoutInflater().inflate(R.layout.answer_location_bar, null);

        TextView locaitonMsgTextView = (TextView) locationBar.findViewById(R.id.location_msg_textview);
        ImageView footerImageView = (ImageView) locationBar.findViewById(R.id.footer_imageview);
        TextView footerTextView = (TextView) locationBar.findViewById(R.id.footer_textview);

        locationBar.setVisibility(View.VISIBLE);

        // While locating, or after a timeout, tapping the bar restarts location updates.
        if (BaiduLocationManager.getInstance().getLocationStatus() == BaiduLocationManager.LocationStatus.REFRESHING
                || BaiduLocationManager.getInstance().getLocationStatus() == BaiduLocationManager.LocationStatus.TIMEOUT) {
            subscriptionContainer.addView(locationBar);

            locaitonMsgTextView.setText(R.string.gps_refreshing);
            footerImageView.setImageResource(R.drawable.error_refresh);
            footerTextView.setText(R.string.refresh);

            locationBar.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    BaiduLocationManager.getInstance().startLocationUpdate();
                }
            });
        } else if (BaiduLocationManager.getInstance().getLocationStatus() == BaiduLocationManager.LocationStatus.FAIL) {
            // On failure, tapping removes the bar and opens the system location settings with
            // request code 10.
            subscriptionContainer.addView(locationBar);

            locaitonMsgTextView.setText(R.string.gps_failed);
            footerImageView.setImageResource(R.drawable.error_setting);
            footerTextView.setText(R.string.setting);

            locationBar.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    subscriptionContainer.removeView(locationBar);

                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    currentActivity.startActivityForResult(intent, 10);
                }
            });
        } else if (BaiduLocationManager.getInstance().getLocationStatus() == BaiduLocationManager.LocationStatus.SUCCESS) {
            subscriptionContainer.addView(locationBar);

            // Compares the address of the first content entry with the last known position; the
            // bar stays only if GeoUtil.calculateDistance exceeds 200, otherwise it is removed
            // again.
            Location searchLocation = Location.fromFormAddress(
                    beResponse.content.get(0).direct.header.address);
            Location currentLocation = BaiduLocationManager.getInstance().getBaiduLastUpdateLocation();
            if (GeoUtil.calculateDistance(searchLocation.getGeoPoint(), currentLocation.getGeoPoint()) > 200) {
                locaitonMsgTextView.setText(R.string.gps_changed);
                footerImageView.setImageResource(R.drawable.error_refresh);
                footerTextView.setText(R.string.refresh);

                locationBar.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
            } else {
                subscriptionContainer.removeView(locationBar);
            }
        }
    }

    /**
     * Keyframes 0 to 1500 over 50 ms push the content well below its place while the loading view
     * shows; moveContentUp plays the same frames in reverse.
     */
    public void moveContentDown() {
        final ObjectAnimator moveDown = ObjectAnimator.ofFloat(
                contentView,
                "translationY", 0, 100, 300, 600, 1500);
        moveDown.setDuration(50);
        moveDown.start();
    }

    public void moveContentUp() {
        final ObjectAnimator moveUp = ObjectAnimator.ofFloat(
                contentView,
                "translationY", 1500, 600, 300, 100, 0);
        moveUp.setDuration(50);
        moveUp.start();
    }

    @Override
    public void onScrollChanged(int scrollY) {
        // Clamps overscroll so the bar is never positioned past the end of the content.
        scrollY = Math.min(maxScrollY, scrollY);

        scrollSettleHandler.onScroll(scrollY);

        // On-screen position of the placeholder relative to the scroll view's top; for example,
        // top 300 and scrollY 100 give rawY 200, and values below 0 mean it has scrolled above the
        // viewport.
        int rawY = placeholderView.getTop() - scrollY;
        int translationY = 0;

        switch (state) {
        case STATE_OFFSCREEN:

            // While hidden, the bar tracks the lowest rawY reached; any upward scroll (rawY rising
            // above that minimum) starts the return.
            if (rawY <= minRawY) {
                minRawY = rawY;
            } else {
                state = STATE_RETURNING;
            }
            translationY = rawY;
            break;

        case STATE_ONSCREEN:

            // The bar follows its placeholder until the placeholder is more than one bar height
            // above the viewport, then it counts as hidden.
            if (rawY < -searchBarViewHeight) {
                state = STATE_OFFSCREEN;
                minRawY = rawY;
            }
            translationY = rawY;
            break;

        case STATE_RETURNING:

            // On pre-API-11 devices the fake bar is focusable and clickable only while the bar is
            // returning and scrollY exceeds 50.
            if (scrollY > 50 && Build.VERSION.SDK_INT < 11) {
                currentActivity.fakeSearchBar.requestFocus();
                currentActivity.fakeSearchBar.setClickable(true);
            } else {
                currentActivity.fakeSearchBar.setClickable(false);
                currentActivity.fakeSearchBar.clearFocus();
            }

            // Reveal distance is how far the user has scrolled back from minRawY. With height 100
            // and minRawY -500, rawY -440 gives -40 (60 px showing). rawY -380 gives +20, which is
            // clamped to 0 with minRawY reset to -480, so scrolling down again hides it from a
            // fully shown position.
            translationY = (rawY - minRawY) - searchBarViewHeight;
            if (translationY > 0) {
                translationY = 0;
                minRawY = rawY - searchBarViewHeight;
            }

            // Once the placeholder is back in view, the bar rejoins it.
            if (rawY > 0) {
                state = STATE_ONSCREEN;
                translationY = rawY;
            }

            // Scrolling down far enough to hide the bar again returns to the hidden state with a
            // fresh minimum.
            if (translationY < -searchBarViewHeight) {
                state = STATE_OFFSCREEN;
                minRawY = rawY;
            }

            break;
        }

        // Cancels any settle animation so it does not fight this direct positioning.
        ViewPropertyAnimator.animate(searchBarView).cancel();

        // The bar lives in scrolling content, so adding scrollY converts the viewport offset to
        // content coordinates; scrollY 600 and translationY -40 place it at 560, 40 px above the
        // visible top.
        ViewHelper.setTranslationY(searchBarView, scrollY + translationY);
    }

    @Override
    public void onDownMotionEvent() {
        // A finger down disables settling so a pending message cannot snap the bar while the user
        // drags.
        scrollSettleHandler.setSettleEnabled(false);
    }

    @Override
    public void onUpOrCancelMotionEvent() {
        // On release, settling is re-enabled and scheduled for the current position.
        scrollSettleHandler.setSettleEnabled(true);
        scrollSettleHandler.onScroll(observableScrollView.getScrollY());
    }

    @SuppressLint("HandlerLeak")
    private class ScrollSettleHandler extends Handler {
        private static final int SETTLE_DELAY_MILLIS = 100;

        /**
         * Integer.MIN_VALUE means nothing is pending, so the next onScroll always schedules a
         * message.
         */
        private int mSettledScrollY = Integer.MIN_VALUE;
        private boolean mSettleEnabled;

        public void onScroll(int scrollY) {
            // Repeating an unchanged scrollY does not restart the timer.
            if (mSettledScrollY != scrollY) {
                removeMessages(0);
                sendEmptyMessageDelayed(0, SETTLE_DELAY_MILLIS);
                mSettledScrollY = scrollY;
            }
        }

        public void setSettleEnabled(boolean enabled) {
            mSettleEnabled = enabled;
        }

        @Override
        public void handleMessage(Message msg) {
            // Once scrolling settles, snap a half-returned search bar fully in or out
            if (STATE_RETURNING == state && mSettleEnabled) {
                int mDestTranslationY;
                // The left side is how far the bar's top sits above the visible top. With height
                // 100 and scrollY 600, a translation of 540 gives 60 > 50, so the bar hides to
                // max(500, placeholder top) and never rises above its placeholder; otherwise it
                // snaps to scrollY and shows fully.
                if ((mSettledScrollY - ViewHelper.getTranslationY(searchBarView)) > searchBarViewHeight / 2) {
                    state = STATE_OFFSCREEN;
                    mDestTranslationY = Math.max(
                            mSettledScrollY - searchBarViewHeight,
                            placeholderView.getTop());
                } else {
                    mDestTranslationY = mSettledScrollY;
                }
                // Recomputes minRawY to match the snapped position, so the next onScrollChanged
                // continues from it; for a full show this equals rawY minus the bar height,
                // matching the clamp in the returning case.
                minRawY = placeholderView.getTop() - searchBarViewHeight
                        - mDestTranslationY;
                ViewPropertyAnimator.animate(searchBarView).translationY(mDestTranslationY);
            }
            // Clears the pending marker whether or not a snap happened.
            mSettledScrollY = Integer.MIN_VALUE;
        }
    }
}
