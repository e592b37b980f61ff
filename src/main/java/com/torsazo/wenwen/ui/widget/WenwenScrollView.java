/*
 * Extends ScrollView so that a listener hears the scroll offset on every touch event, and keeps
 * hearing it while the content goes on moving after the finger lifts.
 */
package com.torsazo.wenwen.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

@SuppressLint("HandlerLeak")
public class WenwenScrollView extends ScrollView {

  private OnScrollListener onScrollListener;

  private int lastScrollY;

  /**
   * Polls after the finger lifts, reporting on every tick. Each message compares the offset with
   * lastScrollY; while the offset still changes, it stores it and schedules another check 5 ms
   * later. E.g. offsets 120, 180, 180 are each reported, and polling stops after the repeated 180.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      int scrollY = getScrollY();

      if (lastScrollY != scrollY) {
        lastScrollY = scrollY;
        handler.sendMessageDelayed(handler.obtainMessage(), 5);
      }

      if (onScrollListener != null) {
        onScrollListener.onScroll(scrollY);
      }
    }
  };

  public interface OnScrollListener {
    void onScroll(int scrollY);
  }

  public WenwenScrollView(Context context) {
    super(context, null);
  }

  public WenwenScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public WenwenScrollView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void setOnScrollListener(OnScrollListener onScrollListener) {
    this.onScrollListener = onScrollListener;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (onScrollListener != null) {
      // Storing the offset here gives the poller its starting value.
      lastScrollY = getScrollY();
      onScrollListener.onScroll(lastScrollY);
    }

    switch (event.getAction()) {
      case MotionEvent.ACTION_UP:
        handler.sendMessageDelayed(handler.obtainMessage(), 5);
        break;
      default:
        break;
    }

    return super.onTouchEvent(event);
  }
}
