/*
 * Renders a panel of device toggles (Bluetooth, Wi-Fi, mobile data, airplane mode, location,
 * brightness and ringer volume) and runs one command taken from the first body item of the answer:
 * a numeric action code and a lowercased target name. constructLayout binds the views and reads
 * each setting to pick its icon. It also registers a receiver or listener per setting so the icons
 * follow later system changes, then dispatches the command through control(). Clicks toggle a
 * setting and long clicks open its system settings screen. Services fetched by the init methods
 * are shared by every handler. onDestroy unregisters the receivers, removes the GPS listener and
 * releases the sound pool.
 */
package com.torsazo.wenwen.ui.module;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.torsazo.cmww2.R;
import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.core.event.Event;
import com.torsazo.wenwen.core.event.EventCenter;
import com.torsazo.wenwen.core.event.EventHandler;
import com.torsazo.wenwen.core.event.EventParam;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 *
 * 控制React类，现在用来控制系统设置。
 * <p/>
 * Meta中的CONTENT格式为
 * <p/>
 * TYPE: 整型，表示控制类型 数字0（int型）表示关闭。 数字1表示打开。 2表示减小。 3表示增大。 CONTROL:
 * 字符串，控制的模块。包括关闭。
 */
@SuppressLint("NewApi")
public class ControlOneModuleView extends AbstractModuleView implements
		View.OnClickListener, View.OnLongClickListener {
	/**
	 * Target name used when the second content entry is missing or cannot be read; control()
	 * matches it to an empty branch, so nothing runs.
	 */
	private static final String ERROR_CONTROL_TYPE = "error";
	private static final String TAG = "ControlOneModuleView";

	/**
	 * Value returned by getType to identify this module.
	 */
	private static final String TYPE = "control_one";
	/**
	 * Gives a short buzz when ring volume reaches or stays at zero, both from controlVolume and
	 * from the volume seek bar.
	 */
	private Vibrator vib;
	/**
	 * First element of answer.body; its content list carries the action code at index 0 and the
	 * target name at index 1.
	 */
	private AnswerItem answerItem;
	private BluetoothAdapter adapter = null;
	private WifiManager wifiManager = null;
	private BluetoothBroadcastReceiver bluetoothBroadcastReceiver;
	private RingerModeBrocastReceiver ringerModeBroadcastReceiver;
	private AirPlaneBrocastReceiver airPlaneBrocastReceiver;
	private WifiBroadcastReceiver wifiBroadcastReceiver;
	private ImageView controller_bluetooth_imageview;
	private ImageView controller_3g_imageview;
	private ImageView controller_wifi_imageview;
	private ImageView controller_airport_imageview;
	private ImageView controller_location_imageview;
	private ImageView controller_imageview;
	private ImageView controller_bright_imageview;
	private ImageView controller_voice_imageview;
	private IntentFilter mIntentFilter;
	/**
	 * Assigned in init3G and read by setMobileDataStatus, so mobile data can only be switched
	 * after init3G has run.
	 */
	private ConnectivityManager mConnectivityManager;
	private SeekBar seekBar_bright;
	private SeekBar seekBar_voice;
	private AudioManager audioManager = null;
	private int streamMaxVolume;
	/**
	 * Ring volume snapshot, refreshed in controlVolume right before it is used as the base for a
	 * one-step change.
	 */
	private int streamVolume;
	private NetWorkModeBroadcastReceiver netWorkModeReceiver;
	private LocationManager locationManager = null;
	private GPSListener gpsListener;
	/**
	 * Reused by onLongClick to hold the settings screen to launch; each handled view id overwrites
	 * it before startActivity.
	 */
	private Intent intent;
	/**
	 * Set by onVolumeChange and cleared when the user starts dragging the volume bar; while it is
	 * set, changes to the bar skip the beep, so a volume key press moves the bar without sound.
	 */
	private boolean isKeyDownVolume = false;

	private static final int CONTROL_CLOSE = 0;
	private static final int CONTROL_OPEN = 1;
	private static final int CONTROL_DOWN = 2;
	private static final int CONTROL_UP = 3;
	/**
	 * Assigned when the action code does not parse; no switch in this class has a case for it, so
	 * every control method ignores it.
	 */
	private static final int ERROR_CONTROL = 5;

	/**
	 * Vibration length in milliseconds, as taken by Vibrator.vibrate(long).
	 */
	private static final long VIBRATOR_TIME = 200;

	@Override
	public String getType() {
		return TYPE;
	}

	@Override
	protected void constructLayout(RelativeLayout sonLayout) {
		// Prepared first so that the beep sound and its volume ratio exist before initVoice
		// attaches the volume bar listener, which plays that beep.
		initMediaPlay();
		LinearLayout controller_bluetooth = (LinearLayout) sonLayout
				.findViewById(R.id.controller_bluetooth);
		LinearLayout controller_3g = (LinearLayout) sonLayout
				.findViewById(R.id.controller_3g);
		LinearLayout controller_wifi = (LinearLayout) sonLayout
				.findViewById(R.id.controller_wifi);
		LinearLayout controller_airport = (LinearLayout) sonLayout
				.findViewById(R.id.controller_airport);
		LinearLayout controller_location = (LinearLayout) sonLayout
				.findViewById(R.id.controller_location);

		// Must run before the init methods below, because they set images and seek bars on these
		// fields.
		initUI(sonLayout);

		vib = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		answerItem = answer.body.get(0);
		List<String> content = answerItem.content;
		int control;
		
			try {
				// A non-numeric code becomes ERROR_CONTROL with a toast; construction continues so
				// the panel is still shown.
				control = Integer.parseInt(content.get(0));
			} catch (NumberFormatException e) {
				control =ERROR_CONTROL;
				Toast.makeText(activity, "无效操作...", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		
		
		String control_type;
			try {
				String control_type_str = content.get(1);
				// Lowercased so that inputs such as "WIFI" or "3G" match the ASCII names in
				// control(); the Chinese names are unaffected.
				control_type = control_type_str.toLowerCase();
			} catch (Exception e) {
				// Any failure here, including a missing second entry, falls back to
				// ERROR_CONTROL_TYPE.
				control_type = ERROR_CONTROL_TYPE;
				e.printStackTrace();
			}

		// Each init fetches its service and sets its icon from the current state. initVoice
		// assigns audioManager and init3G assigns mConnectivityManager, and control() needs both,
		// so the dispatch stays last.
		initBluetooth();
		initWIfi();
		initAirport();
		initLocation();
		initBright();
		// 初始化声音提示
		initVoice(control_type, control);
		init3G();
		// The handler is bound by this method-name string, so renaming onVolumeChange requires
		// changing the string as well.
		EventCenter.registerEvent(new Event(Event.EventID.CONTROL_VOLUME_CHANGE), new EventHandler(this,
				"onVolumeChange"));
		setOnClick(controller_bluetooth, controller_3g, controller_wifi,
				controller_airport, controller_location);
		// Runs the parsed command only after every service and listener is ready.
		control(control_type, control);

	}

	/**
	 * Whole rows receive clicks for the first five settings, while brightness, voice and the
	 * settings icon react through their image views; the settings icon gets no long-click handler.
	 */
	private void setOnClick(LinearLayout controller_bluetooth,
			LinearLayout controller_3g, LinearLayout controller_wifi,
			LinearLayout controller_airport, LinearLayout controller_location) {
		controller_bluetooth.setOnClickListener(this);
		controller_3g.setOnClickListener(this);
		controller_wifi.setOnClickListener(this);
		controller_airport.setOnClickListener(this);
		controller_location.setOnClickListener(this);
		controller_imageview.setOnClickListener(this);
		controller_voice_imageview.setOnClickListener(this);
		controller_bright_imageview.setOnClickListener(this);
		controller_wifi.setOnLongClickListener(this);
		controller_bluetooth.setOnLongClickListener(this);
		controller_3g.setOnLongClickListener(this);
		controller_bright_imageview.setOnLongClickListener(this);
		controller_airport.setOnLongClickListener(this);
		controller_location.setOnLongClickListener(this);
		controller_voice_imageview.setOnLongClickListener(this);
	}

	/**
	 * Looks up the icon views and both seek bars from the inflated layout; an id that is not in
	 * the layout leaves its field null.
	 */
	private void initUI(RelativeLayout sonLayout) {
		controller_bluetooth_imageview = (ImageView) sonLayout
				.findViewById(R.id.controller_bluetooth_imageview);
		controller_3g_imageview = (ImageView) sonLayout
				.findViewById(R.id.controller_3g_imageview);
		controller_wifi_imageview = (ImageView) sonLayout
				.findViewById(R.id.controller_wifi_imageview);
		controller_airport_imageview = (ImageView) sonLayout
				.findViewById(R.id.controller_airport_imageview);
		controller_location_imageview = (ImageView) sonLayout
				.findViewById(R.id.controller_location_imageview);
		controller_imageview = (ImageView) sonLayout
				.findViewById(R.id.controller_imageview);
		controller_voice_imageview = (ImageView) sonLayout
				.findViewById(R.id.controller_voice_imageview);
		controller_bright_imageview = (ImageView) sonLayout
				.findViewById(R.id.controller_bright_imageview);
		seekBar_bright = (SeekBar) sonLayout.findViewById(R.id.seekBar_bright);
		seekBar_voice = (SeekBar) sonLayout.findViewById(R.id.seekBar_voice);
	}

	/**
	 * Called through EventCenter on a volume-change event. It sets isKeyDownVolume before moving
	 * the bar, so the resulting onProgressChanged writes the same volume back and skips the beep,
	 * though it still vibrates at zero.
	 */
	public void onVolumeChange(EventParam param) {
		isKeyDownVolume = true;
		LogUtil.i(TAG,
				"keydown volume:"
						+ audioManager.getStreamVolume(AudioManager.STREAM_RING));
		// 更新VIew
		seekBar_voice.setProgress(audioManager
				.getStreamVolume(AudioManager.STREAM_RING));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters each receiver registered by the init methods; unregisterReceiver throws for
		// a receiver that was never registered, so this expects constructLayout to have completed.
		activity.unregisterReceiver(bluetoothBroadcastReceiver);
		activity.unregisterReceiver(ringerModeBroadcastReceiver);
		activity.unregisterReceiver(airPlaneBrocastReceiver);
		activity.unregisterReceiver(wifiBroadcastReceiver);
		activity.unregisterReceiver(netWorkModeReceiver);
		locationManager.removeUpdates(gpsListener);
		destorySoundPool();
	}

	/**
	 * Compares the target name against fixed names; a name that matches no branch does nothing.
	 * The silence, vibrate and settings branches ignore the action code, and controlLocation
	 * ignores it too.
	 */
	private void control(String control_type, int control) {
		// 蓝牙
		if (control_type.equals("蓝牙")) {
			controlBluetooth(control);
		}
		// wifi
		else if (control_type.equals("wifi")) {
			controlWifi(control);
		}
		// 数据上网
		else if (control_type.equals("3g")) {
			controlNet(control);
		}
		// 打开飞行模式
		else if (control_type.equals("飞行模式")) {
			controlAirport(control);
		}
		// 调亮度
		else if (control_type.equals("亮度")) {
			controlBright(control);
		}
		// 位置服务
		else if (control_type.equals("位置服务")) {
			controlLocation(control);
		}
		// 静音
		else if (control_type.equals("静音")) {
			controlSilence();
		}
		// 震动
		else if (control_type.equals("震动")) {
			controlVibrate();
		}
		else if (control_type.equals("error")) {
		}
		// 设置
		else if (control_type.equals("设置")) {
			controlSetting();
		}
		// 音量
		else if (control_type.equals("音量")) {
			controlVolume(control);
		}
	}

	/**
	 * Moves the ring volume one step from its current level. For example, at 1, DOWN sets 0 and
	 * vibrates; at 0, DOWN only vibrates. UP raises the volume only while the result stays below
	 * 8, so at 7 nothing changes. The open and close codes have no effect.
	 */
	private void controlVolume(int control) {
		streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
		switch (control) {
		case CONTROL_DOWN:
			if (streamVolume > 0) {
				int currentVolume = streamVolume - 1;
				// FLAG_REMOVE_SOUND_AND_VIBRATE keeps the system from playing its own feedback for
				// this change.
				audioManager.setStreamVolume(AudioManager.STREAM_RING,
						currentVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
				if (currentVolume == 0) {
					vib.vibrate(VIBRATOR_TIME);
				}
			} else {
				vib.vibrate(VIBRATOR_TIME);
			}

			break;
		case CONTROL_UP:
			if (streamVolume + 1 < 8) {
				audioManager.setStreamVolume(AudioManager.STREAM_RING,
						streamVolume + 1, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			}
			break;
		}

	}

	/**
	 * Only DOWN and UP reach changeBright; other codes do nothing.
	 */
	private void controlBright(int control) {
		switch (control) {
		case CONTROL_DOWN:
			changeBright(CONTROL_DOWN);
			break;
		case CONTROL_UP:
			changeBright(CONTROL_UP);
			break;
		}
	}

	/**
	 * Snaps the stored brightness to the next of six levels: 50, 91, 132, 173, 214 and 255, each
	 * 41 apart. For example, 120 with DOWN becomes 91 (20%), window brightness 91/255 ≈ 0.357 and
	 * seek progress 41; 120 with UP becomes 173. DOWN at 50 stays 50, and UP at 255 stays 255.
	 */
	private void changeBright(int ChangeType) {
		// Automatic mode is switched off first, so the value written below is stored as a manual
		// level.
		if (isAutoBrightness(activity.getContentResolver())) {
			stopAutoBrightness(activity);
		}
		try {
			int currentBrightness = android.provider.Settings.System.getInt(
					activity.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
			if (ChangeType == CONTROL_DOWN) {
				// 0%
				if (currentBrightness < 111) {
					currentBrightness = 50;
				}
				// 20%
				else if (currentBrightness >= 111 && currentBrightness < 152) {
					currentBrightness = 91;
				}
				// 40%
				else if (currentBrightness >= 152 && currentBrightness < 193) {
					currentBrightness = 132;
				}
				// 60%
				else if (currentBrightness >= 193 && currentBrightness < 234) {
					currentBrightness = 173;
				}
				// 80%
				else if (currentBrightness >= 234) {
					currentBrightness = 214;
				}
			} else if (ChangeType == CONTROL_UP) {
				// 20%
				if (currentBrightness < 70) {
					currentBrightness = 91;
				}
				// 40%
				else if (currentBrightness >= 70 && currentBrightness < 111) {
					currentBrightness = 132;
				}
				// 60%
				else if (currentBrightness >= 111 && currentBrightness < 152) {
					currentBrightness = 173;
				}
				// 80%
				else if (currentBrightness >= 152 && currentBrightness < 193) {
					currentBrightness = 214;
				}
				// 100%
				else if (currentBrightness >= 193) {
					currentBrightness = 255;
				}
			}
			// modify brightness
			WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
			lp.screenBrightness = ((float) currentBrightness) / 255;
			activity.getWindow().setAttributes(lp);
			android.provider.Settings.System.putInt(activity.getContentResolver(),
					android.provider.Settings.System.SCREEN_BRIGHTNESS, currentBrightness);
			String brightnessNow = "";
			// Every branch above lands on one of these six values, and only DOWN or UP reach this
			// method, so one case always matches and sets the toast text.
			switch (currentBrightness) {
			case 50:
				brightnessNow = "屏幕亮度0%";
				break;
			case 91:
				brightnessNow = "屏幕亮度20%";
				break;
			case 132:
				brightnessNow = "屏幕亮度40%";
				break;
			case 173:
				brightnessNow = "屏幕亮度60%";
				break;
			case 214:
				brightnessNow = "屏幕亮度80%";
				break;
			case 255:
				brightnessNow = "屏幕亮度100%";
				break;
			}
			// The bar's range starts at brightness 50, hence the offset.
			seekBar_bright.setProgress(currentBrightness - 50);
			Toast(brightnessNow);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Close always ends with the grey icon and the closed toast, turning data off only when it was
	 * on. Open re-reads the status after switching and shows the toast and lit icon only if data
	 * is then reported on; otherwise nothing is shown.
	 */
	private void controlNet(int control) {
		switch (control) {
		case CONTROL_CLOSE:
			if (getMobileDataStatus()) {
				setMobileDataStatus(false);
				controller_3g_imageview
						.setImageResource(R.drawable.voiceaction_net_grey);
				Toast("数据上网已关闭");
			} else {
				Toast("数据上网已关闭");
				controller_3g_imageview
						.setImageResource(R.drawable.voiceaction_net_grey);
			}
			break;
		case CONTROL_OPEN:
			if (getMobileDataStatus()) {
				Toast("数据上网已打开");
				controller_3g_imageview
						.setImageResource(R.drawable.voiceaction_net);
			} else {
				setMobileDataStatus(true);
				if (getMobileDataStatus()) {
					Toast("数据上网已打开");
					controller_3g_imageview
							.setImageResource(R.drawable.voiceaction_net);
				}
			}
			break;
		}
	}

	private void controlSetting() {
		Intent intent = new Intent(Settings.ACTION_SETTINGS);
		activity.startActivity(intent);
	}

	/**
	 * Sets vibrate mode and confirms with a toast only if reading the mode back shows the change;
	 * RingerModeBrocastReceiver updates the icon.
	 */
	private void controlVibrate() {
		audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
			Toast("震动");
		}
	}

	/**
	 * Same pattern as controlVibrate, for silent mode.
	 */
	private void controlSilence() {
		audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
			Toast("静音");
		}
	}

	/**
	 * The action code is not used: location is not switched here, and the user is sent to the
	 * location settings screen instead.
	 */
	private void controlLocation(int control) {
		changeToLocationSetting();
	}

	/**
	 * Reads the mode, calls setAirplaneMode only when the requested state differs, then reads
	 * again and toasts only if the mode now matches. From API 17, setAirplaneMode just opens the
	 * settings screen, so the re-read sees the state before the user acts.
	 */
	private void controlAirport(int control) {
		boolean isAirPlaneOn = false;

		switch (control) {
		case CONTROL_CLOSE:
			try {
				isAirPlaneOn = isAirplaneMode();
				if (isAirPlaneOn) {
					setAirplaneMode(false);
					isAirPlaneOn = isAirplaneMode();
					if (!isAirPlaneOn) {
						Toast("飞行模式已关闭");
					}
				} else {
					Toast("飞行模式已关闭");
				}

			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}
			break;
		case CONTROL_OPEN:
			try {
				isAirPlaneOn = isAirplaneMode();
				if (isAirPlaneOn) {
					Toast("飞行模式已打开");
				} else {
					setAirplaneMode(true);
					isAirPlaneOn = isAirplaneMode();
					if (isAirPlaneOn) {
						Toast("飞行模式已打开");
					}
				}

			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Closing an enabled radio or opening a disabled one shows no toast here; the icon follows
	 * through WifiBroadcastReceiver once the state change is broadcast. Only the
	 * already-in-that-state case toasts.
	 */
	private void controlWifi(int control) {
		switch (control) {
		case CONTROL_CLOSE:
			if (wifiManager.isWifiEnabled()) {
				wifiManager.setWifiEnabled(false);
			} else {
				Toast("wifi已关闭");
			}
			break;
		case CONTROL_OPEN:
			if (wifiManager.isWifiEnabled()) {
				Toast("wifi已打开");
			} else {
				wifiManager.setWifiEnabled(true);
			}
			break;
		}

	}

	/**
	 * Acts only in STATE_OFF or STATE_ON, so during the turning-on or turning-off states nothing
	 * happens. The toast after enable or disable is shown at once, before the adapter finishes
	 * changing.
	 */
	private void controlBluetooth(int control) {
		switch (control) {
		case CONTROL_CLOSE:
			if (adapter.getState() == BluetoothAdapter.STATE_OFF) {
				Toast("蓝牙已关闭");
			} else if (adapter.getState() == BluetoothAdapter.STATE_ON) {
				adapter.disable();
				Toast("蓝牙已关闭");
			}
			break;
		case CONTROL_OPEN:
			if (adapter.getState() == BluetoothAdapter.STATE_OFF) {
				adapter.enable();
				Toast("蓝牙已打开");
			} else if (adapter.getState() == BluetoothAdapter.STATE_ON) {
				Toast("蓝牙已打开");
			}
			break;
		}
	}

	/**
	 * Reads Settings.System below API 17 and Settings.Global from 17 on; an absent value defaults
	 * to 0, which means off.
	 */
	private boolean isAirplaneMode() throws Settings.SettingNotFoundException {
		boolean isAirPlaneOn = false;
		if (Build.VERSION.SDK_INT < 17) {
			isAirPlaneOn = Settings.System.getInt(
					activity.getContentResolver(),
					Settings.System.AIRPLANE_MODE_ON, 0) == 0 ? false : true;
		} else {
			isAirPlaneOn = Settings.Global.getInt(
					activity.getContentResolver(),
					Settings.Global.AIRPLANE_MODE_ON, 0) == 0 ? false : true;
		}
		return isAirPlaneOn;
	}

	/**
	 * Layout inflated for this module; constructLayout and initUI look up their ids in it.
	 */
	@Override
	protected int getBaseReletiveLayoutRes() {
		return R.layout.answer_item_voiceaction_controller;
	}

	@Override
	protected RelativeLayout.LayoutParams getBaseLayoutParams() {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		return layoutParams;
	}

	/**
	 * Toggles the setting behind the clicked view, whereas control() sets a requested state.
	 * Airplane mode flips through setAirplaneMode, so from API 17 a click opens the settings
	 * screen instead.
	 */
	@Override
	public void onClick(View v) {
		// 飞行模式
		if (v.getId() == R.id.controller_airport) {
			boolean isAirPlaneOn;
			try {
				isAirPlaneOn = isAirplaneMode();
				setAirplaneMode(!isAirPlaneOn);
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}

		}
		// 数据上网
		else if (v.getId() == R.id.controller_3g) {
			if (getMobileDataStatus()) {
				setMobileDataStatus(false);
				controller_3g_imageview
						.setImageResource(R.drawable.voiceaction_net_grey);
				Toast("数据上网已关闭");
			} else {
				setMobileDataStatus(true);
				controller_3g_imageview
						.setImageResource(R.drawable.voiceaction_net);
				Toast("数据上网已打开");
			}
		}
		// 蓝牙
		else if (v.getId() == R.id.controller_bluetooth) {
			if (adapter.getState() == BluetoothAdapter.STATE_OFF) {
				adapter.enable();
				Toast("蓝牙已打开");
			} else if (adapter.getState() == BluetoothAdapter.STATE_ON) {
				adapter.disable();
				Toast("蓝牙已关闭");
			}
		}
		// 位置服务
		else if (v.getId() == R.id.controller_location) {
			changeToLocationSetting();
		}
		// 铃音
		else if (v.getId() == R.id.controller_voice_imageview) {
			// Cycles normal, vibrate, silent, then back to normal. Only the return to normal
			// resyncs the bar here; icon updates come from RingerModeBrocastReceiver.
			int ringerMode = audioManager.getRingerMode();
			if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
				audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
				Toast.makeText(activity, "振动", Toast.LENGTH_SHORT).show();
			} else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
				audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				Toast.makeText(activity, "静音", Toast.LENGTH_SHORT).show();
			} else if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
				audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				seekBar_voice.setProgress(audioManager
						.getStreamVolume(AudioManager.STREAM_RING));
			}
		}
		// 屏幕亮度
		else if (v.getId() == R.id.controller_bright_imageview) {
			// Toggles automatic brightness, then resyncs the bar to the stored level and swaps the
			// icon to match the new mode.
			if (isAutoBrightness(activity.getContentResolver())) {
				stopAutoBrightness(activity);
				Toast("关闭自动亮度");
				setCurrentBrightness();
				controller_bright_imageview
						.setImageResource(R.drawable.voiceaction_brightness);
			} else {
				startAutoBrightness(activity);
				Toast("打开自动亮度");
				setCurrentBrightness();
				controller_bright_imageview
						.setImageResource(R.drawable.auto_brightness);
			}
		}
		// wifi
		else if (v.getId() == R.id.controller_wifi) {
			// The icon is set at once here, and WifiBroadcastReceiver sets it again once the radio
			// reaches its final state.
			if (wifiManager.isWifiEnabled()) {
				wifiManager.setWifiEnabled(false);
				controller_wifi_imageview.setImageResource(R.drawable.wifi_grey);
				Toast("关闭wifi");
			} else {
				wifiManager.setWifiEnabled(true);
				controller_wifi_imageview.setImageResource(R.drawable.wifi);
				Toast("打开wifi");
			}
		}
		// 系统设置
		else if (v.getId() == R.id.controller_imageview) {
			Intent intent = new Intent(Settings.ACTION_SETTINGS);
			activity.startActivity(intent);
		}

	}

	/**
	 * Clamps the stored brightness to 50..255 before mapping it onto the bar. For example, a
	 * stored 30 shows as progress 0 and a stored 180 as 130.
	 */
	private void setCurrentBrightness() {
		try {
			int currentBrightness = android.provider.Settings.System.getInt(
					activity.getContentResolver(),
					android.provider.Settings.System.SCREEN_BRIGHTNESS);
			if (currentBrightness < 50) {
				currentBrightness = 50;
			}
			if (currentBrightness > 255) {
				currentBrightness = 255;
			}
			seekBar_bright.setProgress(currentBrightness - 50);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void changeToLocationSetting() {
		Intent intent = new Intent(
				android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		activity.startActivity(intent);
	}

	/**
	 * Sizes the volume bar to the ring stream's maximum and shows the current level before the
	 * listener is attached, so this first sync writes nothing back. The control arguments are not
	 * used inside.
	 */
	private void initVoice(String control_type, int control) {
		audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING); // 获取最大声音
		LogUtil.i(TAG, streamMaxVolume + "最大音量是");
		streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
		seekBar_voice.setMax(streamMaxVolume);
		seekBar_voice.setProgress(audioManager
				.getStreamVolume(AudioManager.STREAM_RING));
		seekBar_voice
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						isKeyDownVolume = false;
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Each progress change, whether from the user or from setProgress, writes
						// the ring volume. Zero buzzes, and any other level beeps unless
						// isKeyDownVolume is set.
						audioManager.setStreamVolume(AudioManager.STREAM_RING,
								progress, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
						if (progress == 0) {
							vib.vibrate(VIBRATOR_TIME);
						} else if (!isKeyDownVolume) {
							playTheBeep();
						}
					}
				});
		// Sets the ringer icon now; the receiver registered next keeps it current as the ringer
		// mode changes.
		changeRingerModeImage();
		IntentFilter soundIntentFilter = new IntentFilter(
				AudioManager.RINGER_MODE_CHANGED_ACTION);
		ringerModeBroadcastReceiver = new RingerModeBrocastReceiver();
		activity.registerReceiver(ringerModeBroadcastReceiver,
				soundIntentFilter);

	}

	/**
	 * Span of the brightness bar: levels 50..255 map to progress 0..205.
	 */
	private static final int mostBrightness = 205;

	/**
	 * Shows the stored brightness on the bar, with values under 50 shown as 0. A missing setting
	 * skips everything after the read, including the listener.
	 */
	private void initBright() {
		try {
			int currentBrightness = android.provider.Settings.System.getInt(
					activity.getContentResolver(),
					android.provider.Settings.System.SCREEN_BRIGHTNESS);
			seekBar_bright.setMax(mostBrightness);
			if (currentBrightness < 50) {
				currentBrightness = 50;
			}
			seekBar_bright.setProgress(currentBrightness - 50);
			seekBar_bright
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							// In automatic mode the bar disables itself and ignores the change; it
							// is re-enabled only from this callback, when progress changes in
							// manual mode. For example, progress 82 applies 132, giving window
							// brightness 132/255 ≈ 0.518.
							if (!isAutoBrightness(activity.getContentResolver())) {
								seekBar_bright.setEnabled(true);
								try {
									WindowManager.LayoutParams lp = activity
											.getWindow().getAttributes();
									lp.screenBrightness = ((float) progress + 50) / 255;
									activity.getWindow().setAttributes(lp);
									android.provider.Settings.System
											.putInt(activity
													.getContentResolver(),
													android.provider.Settings.System.SCREEN_BRIGHTNESS,
													progress + 50);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								seekBar_bright.setEnabled(false);
							}
						}
					});
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * GPS updates are requested with zero time and distance so that the listener receives provider
	 * enabled and disabled callbacks, which switch the icon; onDestroy removes the listener.
	 */
	private void initLocation() {
		locationManager = (LocationManager) activity
				.getSystemService(Context.LOCATION_SERVICE);
		gpsListener = new GPSListener();
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				0, 0f, gpsListener);
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			controller_location_imageview
					.setImageResource(R.drawable.voiceaction_gps);
		} else {
			controller_location_imageview
					.setImageResource(R.drawable.voiceaction_gps_grey);
		}
	}

	private void initAirport() {
		// The action string is the system airplane-mode-changed broadcast; the icon is set now and
		// refreshed on each broadcast.
		IntentFilter airPlaneIntentFilter = new IntentFilter(
				"android.intent.action.AIRPLANE_MODE");
		airPlaneBrocastReceiver = new AirPlaneBrocastReceiver();
		activity.registerReceiver(airPlaneBrocastReceiver, airPlaneIntentFilter);
		changeAirPlaneImage();
	}

	private void initWIfi() {
		wifiManager = (WifiManager) activity
				.getSystemService(Context.WIFI_SERVICE);
		// The action string is the Wi-Fi state-changed broadcast, so the icon follows the radio.
		IntentFilter wifiIntentFilter = new IntentFilter(
				"android.net.wifi.WIFI_STATE_CHANGED");
		wifiBroadcastReceiver = new WifiBroadcastReceiver();
		activity.registerReceiver(wifiBroadcastReceiver, wifiIntentFilter);
		changeWifiImage();
	}

	private void initBluetooth() {
		// Registers for adapter state changes and sets the icon from the current state.
		adapter = BluetoothAdapter.getDefaultAdapter();
		IntentFilter intentFilter = new IntentFilter(
				BluetoothAdapter.ACTION_STATE_CHANGED);
		bluetoothBroadcastReceiver = new BluetoothBroadcastReceiver();
		activity.registerReceiver(bluetoothBroadcastReceiver, intentFilter);
		changeBluetoothImage();
	}

	/**
	 * Sets the data icon before mConnectivityManager exists, which works because
	 * getMobileDataStatus fetches its own ConnectivityManager; the field assigned here is the one
	 * setMobileDataStatus uses.
	 */
	private void init3G() {
		// 刷新按钮状态
		refreshButton();
		// 获得可用的ConnectivityManager对像
		mConnectivityManager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 创建一个IntentFilter对象
		netWorkModeReceiver = new NetWorkModeBroadcastReceiver();
		mIntentFilter = new IntentFilter();
		// 指定BroadcastReceiver监听的Action
		mIntentFilter.addAction("android.intent.action.ANY_DATA_STATE");
		// 注册BroadcastReceiver
		activity.registerReceiver(netWorkModeReceiver, mIntentFilter);
	}

	/**
	 * Refreshes the ringer icon and the volume bar on every ringer-mode change, including changes
	 * made from this view.
	 */
	class RingerModeBrocastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			changeRingerModeImage();
		}
	}

	/**
	 * Only provider state matters here; location fixes and status changes are ignored.
	 */
	class GPSListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
		}

		@Override
		public void onProviderDisabled(String provider) {
			controller_location_imageview
					.setImageResource(R.drawable.voiceaction_gps_grey);
		}

		@Override
		public void onProviderEnabled(String provider) {
			controller_location_imageview
					.setImageResource(R.drawable.voiceaction_gps);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

	}

	/**
	 * Re-reads the mobile data flag on each data-state broadcast and sets the icon to match.
	 */
	private class NetWorkModeBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean is3g = getMobileDataStatus();
			if (is3g) {
				controller_3g_imageview
						.setImageResource(R.drawable.voiceaction_net);
			} else {
				controller_3g_imageview
						.setImageResource(R.drawable.voiceaction_net_grey);
			}
		}

	}

	class AirPlaneBrocastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			changeAirPlaneImage();
		}
	}

	class WifiBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			changeWifiImage();
		}
	}

	class BluetoothBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Skips the refresh if the icon view has not been looked up yet.
			if (controller_bluetooth_imageview != null) {
				changeBluetoothImage();
			}
		}
	}

	/**
	 * Transitional states leave the icon unchanged, so it switches only once the adapter is fully
	 * on or fully off.
	 */
	private void changeBluetoothImage() {
		int blueState = adapter.getState();
		if (blueState == BluetoothAdapter.STATE_ON) {
			controller_bluetooth_imageview
					.setImageResource(R.drawable.voiceaction_bluetoth);
		} else if (blueState == BluetoothAdapter.STATE_OFF) {
			controller_bluetooth_imageview
					.setImageResource(R.drawable.voiceaction_bluetooth_grey);
		}
	}

	/**
	 * As with Bluetooth, the enabling and disabling states leave the icon as it is.
	 */
	private void changeWifiImage() {
		int wifiState = wifiManager.getWifiState();
		if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
			controller_wifi_imageview.setImageResource(R.drawable.wifi_grey);
		} else if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
			controller_wifi_imageview.setImageResource(R.drawable.wifi);
		}
	}

	private void changeAirPlaneImage() {
		boolean isAirPlaneOn;
		try {
			isAirPlaneOn = isAirplaneMode();

			if (isAirPlaneOn) {
				controller_airport_imageview
						.setImageResource(R.drawable.voiceaction_flightmode);
			} else {
				controller_airport_imageview
						.setImageResource(R.drawable.voiceaction_flightmode_grey);
			}
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called at init and on every ringer-mode broadcast; a mode other than the three checked
	 * leaves the icon as it was.
	 */
	private void changeRingerModeImage() {
		int ringerMode = audioManager.getRingerMode();
		seekBar_voice.setProgress(audioManager
				.getStreamVolume(AudioManager.STREAM_RING));

		if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
			controller_voice_imageview
					.setImageResource(R.drawable.voiceaction_voice);
		} else if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
			controller_voice_imageview
					.setImageResource(R.drawable.voiceaction_silent);
		} else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
			controller_voice_imageview.setImageResource(R.drawable.vibration);
		}
	}

	/**
	 * 刷新控制页面，改变icon
	 */
	private void refreshButton() {
		if (getMobileDataStatus()) {
			controller_3g_imageview
					.setImageResource(R.drawable.voiceaction_net);
		} else {
			controller_3g_imageview
					.setImageResource(R.drawable.voiceaction_net_grey);
		}
	}

	/**
	 * 获取手机GPRS状态
	 */
	private boolean getMobileDataStatus() {
		// Calls getMobileDataEnabled on the ConnectivityManager by reflection, where the null
		// arrays select and invoke the no-argument form. Any failure is printed and reported as
		// false.
		String methodName = "getMobileDataEnabled";
		ConnectivityManager cm = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		Class<? extends ConnectivityManager> cmClass = cm.getClass();
		Class<?>[] argClasses = null;
		Object[] argObject = null;
		Boolean isOpen = false;
		try {
			Method method = cmClass.getMethod(methodName, argClasses);
			isOpen = (Boolean) method.invoke(cm, argObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isOpen;
	}

	/**
	 * 开启或关闭手机的GPRS功能
	 */
	private void setMobileDataStatus(boolean enabled) {
		try {
			// ConnectivityManager类
			Field iConMgrField;
			// Reaches the private mService field of mConnectivityManager and calls its
			// setMobileDataEnabled(boolean) by reflection. Every listed exception is only printed,
			// so on failure data stays unchanged and the caller gets no signal.
			iConMgrField = Class
					.forName(mConnectivityManager.getClass().getName())
					.getDeclaredField("mService");
			iConMgrField.setAccessible(true);
			// IConnectivityManager类的引用
			Object iConMgr;
			iConMgr = iConMgrField.get(mConnectivityManager);
			// IConnectivityManager类
			Class<?> iConMgrClass = Class.forName(iConMgr.getClass().getName());
			// "setMobileDataEnabled", Boolean.TYPE
			Method setMobileDataEnabledMethod = iConMgrClass
					.getDeclaredMethod("setMobileDataEnabled",
							new Class[] { Boolean.TYPE });
			setMobileDataEnabledMethod.setAccessible(true);
			// setMobileDataEnabled方法
			setMobileDataEnabledMethod.invoke(iConMgr, new Object[] { enabled });
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 开启或者关闭飞行模式，如果是4.2版本及以上，直接跳转到飞行模式设置界面，让用户手动选择，其他版本直接修改
	 */
	private void setAirplaneMode(boolean setAirPlane) {
		// Below API 17 the value is written and the change is broadcast with a state extra, so
		// listeners such as AirPlaneBrocastReceiver refresh their state.
		if (Build.VERSION.SDK_INT < 17) {
			Settings.System.putInt(activity.getContentResolver(),
					Settings.System.AIRPLANE_MODE_ON, setAirPlane ? 1 : 0);
			Toast(setAirPlane ? "飞行模式已打开" : "飞行模式已关闭");
			Intent intent = new Intent("android.intent.action.AIRPLANE_MODE");
			intent.putExtra("state", setAirPlane);
			activity.sendBroadcast(intent);
		} else {
			Intent intent = new Intent(
					android.provider.Settings.ACTION_AIRPLANE_MODE_SETTINGS);
			activity.startActivity(intent);
		}
	}

	/**
	 * 检查是否处于自动亮度
	 */
	public static boolean isAutoBrightness(ContentResolver mContentResolver) {
		// Mode 1 is automatic; a missing setting counts as manual.
		boolean automicBrightness = false;
		try {
			automicBrightness = Settings.System.getInt(mContentResolver,
					Settings.System.SCREEN_BRIGHTNESS_MODE) == 1 ? true : false;
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		return automicBrightness;
	}

	/**
	 * 关闭自动调节亮度功能
	 */
	public static void stopAutoBrightness(Activity mActivity) {
		Settings.System.putInt(mActivity.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	}

	/**
	 * 设置屏幕亮度最大
	 */
	public void setMaxBrightness() {
		// Sets both the window brightness and the stored system brightness to 255, the top level
		// used by changeBright.
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.screenBrightness = ((float) 255) / 255;
		activity.getWindow().setAttributes(lp);
		android.provider.Settings.System.putInt(activity.getContentResolver(),
				android.provider.Settings.System.SCREEN_BRIGHTNESS, 255);
	}

	/**
	 * 开启自动调节亮度功能
	 */
	public static void startAutoBrightness(Activity mActivity) {
		Settings.System.putInt(mActivity.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
	}

	/**
	 * Short-duration toast on the host activity.
	 */
	private void Toast(String toast) {
		Toast.makeText(activity, toast, Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onLongClick(View v) {
		// Picks the settings screen for the pressed view and returns true, so the long press is
		// consumed and onClick does not also run. The mobile-data row opens the data roaming
		// settings.
		switch (v.getId()) {
		case R.id.controller_bluetooth:
			intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
			break;
		case R.id.controller_3g:
			intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
			break;
		case R.id.controller_wifi:
			intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
			break;
		case R.id.controller_airport:
			intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
			break;
		case R.id.controller_location:
			intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			break;
		case R.id.controller_bright_imageview:
			intent = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
			break;
		case R.id.controller_voice_imageview:
			intent = new Intent(Settings.ACTION_SOUND_SETTINGS);
			break;
		}
		activity.startActivity(intent);
		return true;
	}

	/**
	 * Holds the sound ID returned by SoundPool.load, which is passed back to play.
	 */
	private int soundCount;
	/**
	 * Notification volume as a fraction of its maximum, computed in updateTheVolumn.
	 */
	private float volumnRatio;
	private SoundPool soundPool;

	/**
	 * Plays the loaded sound once at volumnRatio on both channels, with priority 1, no loop and
	 * normal rate.
	 */
	private void playTheBeep() {
		soundPool.play(soundCount, volumnRatio, volumnRatio, 1, 0, 1);
	}

	private void initMediaPlay() {
		// Up to five simultaneous streams on the notification stream; the sound is loaded from the
		// raw resource.
		soundPool = new SoundPool(5, AudioManager.STREAM_NOTIFICATION, 0);
		soundCount = soundPool.load(activity, R.raw.open, 1);
		updateTheVolumn();
	}

	/**
	 * Called from onDestroy; the pool must not be played after this.
	 */
	public void destorySoundPool() {
		soundPool.release();
	}

	/**
	 * For example, notification volume 5 of a maximum 7 gives a ratio of about 0.714. It is called
	 * only from initMediaPlay in this class, so later changes to the notification volume are not
	 * picked up until it runs again.
	 */
	public void updateTheVolumn() {
		AudioManager audioManager = (AudioManager) activity
				.getSystemService(Context.AUDIO_SERVICE);
		float audioMaxVolumn = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
		float audioCurrentVolumn = audioManager
				.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		volumnRatio = audioCurrentVolumn / audioMaxVolumn;
	}

	@SuppressWarnings("unused")
	private void reverseAnimation(ImageView imageview, boolean isStart) {
		Animation operatingAnim;
		if (isStart) {
			operatingAnim = AnimationUtils.loadAnimation(activity,
					R.anim.start_reverse_animation);
		} else {
			operatingAnim = AnimationUtils.loadAnimation(activity,
					R.anim.end_reverse_animation);
		}
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		imageview.startAnimation(operatingAnim);
	}
}
