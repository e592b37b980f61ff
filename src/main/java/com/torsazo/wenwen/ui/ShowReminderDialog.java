/*
 * Alarm screen shown when a reminder fires. It wakes the device, shows over the lock screen, plays
 * the default alarm tone on a loop and vibrates until dismissed. onCreate first starts the core
 * managers, since this screen can be the first one opened, then parses the "subscriptionItem" JSON
 * extra and fills the views. Either tapping close or tapping the card stops sound and vibration.
 * The card also opens HomeActivity. onDestroy stops both again and releases the player, so any
 * other way out also ends the alert. The wake lock is acquired in onResume and released in
 * onPause.
 */
package com.torsazo.wenwen.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.util.StringUtil;
import com.torsazo.wenwen.core.entity.AlarmInfo;
import com.torsazo.wenwen.core.entity.sub.SubscriptionItem;
import com.torsazo.wenwen.core.manager.DeviceManager;
import com.torsazo.wenwen.core.manager.SystemManager;
import com.torsazo.wenwen.core.util.JSONUtil;
import com.torsazo.wenwen.core.util.TimeUtil;
import com.torsazo.wenwen.ui.share.ShareDialogActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.Date;

public class ShowReminderDialog extends Activity {

	private static final String TAG = "ShowReminderDialog";

	// 用于触发提醒之后播放闹钟声音
	private MediaPlayer mediaPlayer;

	private Vibrator vibrator;

	/**
	 * Created in onCreate but held only between onResume and onPause, so it never outlives the
	 * visible screen.
	 */
	private PowerManager.WakeLock wakelock;

	/**
	 * Parsed from the "subscriptionItem" extra, then converted to AlarmInfo in initView.
	 */
	private SubscriptionItem subscriptionItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets up the device id and core system before anything reads from them.
		DeviceManager.generateDeviceId(this);
		SystemManager.startSystem();
		// Lets the alert appear over the keyguard, turn the screen on and keep it on while
		// visible.
		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_show_reminder);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// 唤醒屏幕
		wakelock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP,
				"SimpleTimer");
		subscriptionItem = JSONUtil.objectFromJSONString(
				getIntent().getStringExtra("subscriptionItem"),
				SubscriptionItem.class);
		playTheAlarmSound();
		beginVibrator();
		initView();
	}

	private void initView() {
		TextView timeTextView = (TextView) findViewById(R.id.time_textview);
		TextView titleTextView = (TextView) findViewById(R.id.title_textview);
		TextView remindTimeTextView = (TextView) findViewById(R.id.remind_textview);
		View remindCardView = findViewById(R.id.remind_container);

		ImageView closeImageView = (ImageView) findViewById(R.id.close_imageview);

		closeImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				stopTheAlarmSound();
				stopVibrator();
				finish();
			}
		});

		remindCardView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopTheAlarmSound();
				stopVibrator();
				Intent intent = new Intent(ShowReminderDialog.this,
						HomeActivity.class);
				startActivity(intent);
				finish();
			}
		});

		AlarmInfo alarmInfo = AlarmInfo
				.parseSubscriptionItemToAlarmInfo(subscriptionItem);

		titleTextView.setText(alarmInfo.title);
		// eventTime is in milliseconds. For example, 7:30 on 15 March shows as "07:30 /03月15".
		timeTextView.setText(TimeUtil.dateToStr(new Date(alarmInfo.eventTime),
				"HH:mm /MM月dd"));
		// When remindTime is null or empty, the text view keeps its layout default.
		if (StringUtil.notNullOrEmpty(alarmInfo.remindTime)) {
			remindTimeTextView.setText(alarmInfo.remindTime);
		}
	}

	private void stopTheAlarmSound() {

		// The isPlaying check skips a player that was never started, such as when the alarm volume
		// is zero.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
	}

	private void playTheAlarmSound() {

		// Default alarm ringtone
		Uri alert = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_ALARM);
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(ShowReminderDialog.this, alert);
			final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// With the alarm stream muted, the player is created but never prepared or started, so
			// the alert only vibrates.
			if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
				mediaPlayer.setLooping(true);
				mediaPlayer.prepare();
				mediaPlayer.start();
			}
		} catch (IllegalArgumentException e) {
			LogUtil.e(TAG, e.getMessage(), e);
		} catch (SecurityException e) {
			LogUtil.e(TAG, e.getMessage(), e);
		} catch (IllegalStateException e) {
			LogUtil.e(TAG, e.getMessage(), e);
		} catch (IOException e) {
			LogUtil.e(TAG, e.getMessage(), e);
		}
	}

	private void beginVibrator() {
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// Values alternate off and on, starting with off: wait 300 ms, buzz 200 ms, wait 300 ms,
		// buzz 200 ms. Repeat index 2 then loops the last 300/200 pair until cancel.
		long[] patter = { 300, 200, 300, 200 };
		vibrator.vibrate(patter, 2);
	}

	private void stopVibrator() {
		vibrator.cancel();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(ShareDialogActivity.class.getSimpleName());
		MobclickAgent.onResume(this);

		wakelock.acquire();
	}

	@Override
	protected void onPause() {
		// Released before super.onPause, matching the acquire in onResume.
		wakelock.release();
		MobclickAgent.onPageEnd(ShareDialogActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Back or any other way out stops the tone and the vibration too, not only the buttons.
		stopTheAlarmSound();
		stopVibrator();
		// The player exists even when it never started, so it is released whenever it is non-null.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
