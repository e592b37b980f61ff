/*
 * The app's home screen. It hosts a side drawer of shortcuts, a location label with a manual
 * refresh button, and a content frame that holds a SubscriptionFragment. It also runs a voice
 * recognizer whose events drive NewHomeSpeechShowComponent. Recognized results and
 * push-notification payloads go on to HomeActivity, either through the static
 * WenwenApplication.result or through a JSON string extra. Location changes arrive through a
 * callback that BaiduLocationManager invokes by method name, and each delivery re-registers it.
 * onDestroy sets the destroyed flag, clears every posted runnable, stops the background services
 * it owns and unregisters the home-button receiver.
 */
package com.torsazo.wenwen.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torsazo.cmww2.R;
import com.torsazo.streaming.ErrorCode;
import com.torsazo.streaming.TorsazoOneboxRecognizer;
import com.torsazo.streaming.RecognizerListener;
import com.torsazo.streaming.location.Location;
import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.WenwenApplication;
import com.torsazo.wenwen.core.entity.be.PcRequest;
import com.torsazo.wenwen.core.entity.push.PushMessage;
import com.torsazo.wenwen.core.entity.push.PushNotification;
import com.torsazo.wenwen.core.manager.BaiduLocationManager;
import com.torsazo.wenwen.core.manager.CallbackResult;
import com.torsazo.wenwen.core.manager.DeviceManager;
import com.torsazo.wenwen.core.manager.HistoryManager;
import com.torsazo.wenwen.core.manager.LogManager;
import com.torsazo.wenwen.core.manager.MessageCenterManager;
import com.torsazo.wenwen.core.manager.SoundPoolManager;
import com.torsazo.wenwen.core.manager.SystemManager;
import com.torsazo.wenwen.core.manager.UserManager;
import com.torsazo.wenwen.core.net.RequestFactory;
import com.torsazo.wenwen.core.receiver.HomeButtonReceiver;
import com.torsazo.wenwen.core.service.NotificationService;
import com.torsazo.wenwen.core.service.PushService;
import com.torsazo.wenwen.core.service.TimeWatcherService;
import com.torsazo.wenwen.core.util.Constant;
import com.torsazo.wenwen.core.util.IntentUtil;
import com.torsazo.wenwen.core.util.JSONUtil;
import com.torsazo.wenwen.core.util.MessageUtil;
import com.torsazo.wenwen.core.util.ViewUtil;
import com.torsazo.wenwen.ui.fragment.SubscriptionFragment;
import com.torsazo.wenwen.ui.map.MyLocationMapActivity;
import com.torsazo.wenwen.ui.speechshow.NewHomeSpeechShowComponent;
import com.torsazo.wenwen.ui.user.HomeUserBoardComponent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewHomeActivity extends WenWenActvitity {

	private static final String TAG = "NewHomeActivity";
	private ImageView refreshImageView;
	private ProgressBar refreshBar;
	public View fakeSearchBar;
	private TextView locationTextView;
	private HomeUserBoardComponent homeUserBoardComponent;
	private NewHomeSpeechShowComponent homeSpeechShowComponent;
	private TorsazoOneboxRecognizer oneboxRecognizer;
	private RecognizerListener recognizerListener;
	private HomeButtonReceiver homeButtonReceiver;
	private View titleView;

	/**
	 * Baseline time for setFragmentAnimationDelay. No line here writes it after initialization, so
	 * it stays 0 unless changed elsewhere.
	 */
	private long requestTime = 0;
	/**
	 * Counts Back presses outside speech mode. A posted runnable resets it to 0 after 1500 ms, so
	 * only two presses inside that window exit.
	 */
	private int pressBackCount = 0;
	/**
	 * Main-looper handler for every delayed task here: the fragment swap, the GPS re-registration
	 * and the back-counter reset. onDestroy drops all of them.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Set first thing in onDestroy. onGpsCallbacked checks it so a location callback arriving
	 * after destruction touches no views.
	 */
	private boolean destroyed = false;
	/**
	 * The fragment currently in content_frame. It is saved and restored under the key
	 * "fragmentContent".
	 */
	private Fragment fragmentContent;
	public DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature only works before setContentView. On older platforms the support
		// action bar is hidden after the content is set instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		setContentView(R.layout.activity_new_home);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			getSupportActionBar().hide();

		// initView must run before any location callback or recognizer event fires, because both
		// use the views and components it creates.
		initDrawer();
		initView();
		initOneboxRecognizer();
		if (savedInstanceState != null) {
			fragmentContent = getSupportFragmentManager().getFragment(savedInstanceState, "fragmentContent");
		}
		// Null on a fresh start, or when restoring the saved fragment failed; either way a new
		// SubscriptionFragment is shown.
		if (fragmentContent == null) {
			goToSubscriptionFragment();

		}

		// Registered only after initView, since onGpsCallbacked writes to refreshImageView and
		// refreshBar.
		addGpsCallback();

		UmengUpdateAgent.setUpdateAutoPopup(true);
		UmengUpdateAgent.setUpdateListener(updateListener);

		// Checks only when DeviceManager reports a check is due. updateListener then records the
		// check time, whatever the outcome.
		if (DeviceManager.getInstance().isNeedCheckVersion(this))
			UmengUpdateAgent.update(getApplicationContext());// 自动弹对话框更新
		homeButtonReceiver = new HomeButtonReceiver();
		// The system broadcasts CLOSE_SYSTEM_DIALOGS when the Home key dismisses system dialogs.
		// The receiver is unregistered in onDestroy.
		registerReceiver(homeButtonReceiver, new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS"));

		// Handles a push notification that launched the activity. onNewIntent handles ones
		// delivered to an already running instance.
		handleNotification(getIntent());

		// Marks the subscription digest for refresh as time passes; stopped in onDestroy.
		startService(new Intent(this, TimeWatcherService.class));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleNotification(intent);
	}

	private void initView() {
		fakeSearchBar = findViewById(R.id.fake_searchbar);
		locationTextView = (TextView) findViewById(R.id.loaction_textview);
		// Shows the cached location at once. If it is not available, the gps_failed string is
		// shown until onGpsCallbacked updates the label.
		if (BaiduLocationManager.getInstance().getLastUpdateLocation().isAvailable()) {
			Location location = BaiduLocationManager.getInstance().getLastUpdateLocation();
			locationTextView.setText(location.getSuperSimpleAddress());
		} else {
			locationTextView.setText(R.string.gps_failed);
		}
		locationTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(NewHomeActivity.this, MyLocationMapActivity.class));
			}
		});

		refreshImageView = (ImageView) findViewById(R.id.refresh_icon);
		refreshBar = (ProgressBar) findViewById(R.id.refresh_bar);
		refreshImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Swaps the icon for a spinner while a location update runs. onGpsCallbacked swaps
				// them back.
				refreshImageView.setVisibility(View.GONE);
				refreshBar.setVisibility(View.VISIBLE);
				BaiduLocationManager.getInstance().startLocationUpdate();

			}
		});
		homeSpeechShowComponent = new NewHomeSpeechShowComponent(this);
		homeUserBoardComponent = new HomeUserBoardComponent(this);
		titleView = findViewById(R.id.title_view);
	}

	public void showHelp() {
		Intent intent = new Intent(this, HomeActivity.class);
		intent.putExtra("help", "help");
		startActivity(intent);
	}

	public void hideTitleView() {
		titleView.setVisibility(View.GONE);
	}

	public void showTitleView() {
		titleView.setVisibility(View.VISIBLE);
	}

	/**
	 * If a SubscriptionFragment is already shown, it is moved down first; 50 ms later it is moved
	 * up and replaced by a fresh instance. commitAllowingStateLoss keeps the replace from throwing
	 * if the state was already saved. From onCreate fragmentContent is null, so only the delayed
	 * add happens.
	 */
	private void goToSubscriptionFragment() {
		if (fragmentContent instanceof SubscriptionFragment) {
			((SubscriptionFragment) fragmentContent).moveContentDown();
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (fragmentContent instanceof SubscriptionFragment) {
					((SubscriptionFragment) fragmentContent).moveContentUp();
				}
				fragmentContent = new SubscriptionFragment();
				getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragmentContent)
						.commitAllowingStateLoss();
			}
		}, 50);

	}

	/**
	 * Invoked by name through the Callback built in addGpsCallback, so it must stay public and
	 * keep the name given there. It restores the refresh icon, shows the new address or
	 * gps_failed, and re-registers itself.
	 */
	public void onGpsCallbacked(CallbackResult result) {
		if (destroyed) {
			return;
		}

		refreshImageView.setVisibility(View.VISIBLE);
		refreshBar.setVisibility(View.GONE);
		if (locationTextView != null) {
			Location location = BaiduLocationManager.getInstance().getLastUpdateLocation();
			if (location.isAvailable()) {
				locationTextView.setText(BaiduLocationManager.getInstance().getLastUpdateLocation()
						.getSuperSimpleAddress());
			} else {
				locationTextView.setText(R.string.gps_failed);
			}
		}

		// Re-registers for the next location update 500 ms later. Since onDestroy clears the
		// handler, no re-registration runs after destruction if it was still pending.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				addGpsCallback();
			}
		}, 500);

	}

	public NewHomeSpeechShowComponent getHomeSpeechShowComponent() {
		return homeSpeechShowComponent;
	}

	private void initDrawer() {
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_drawer, R.string.drawer_open,
				R.string.drawer_close) {
			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}
		};
		// The toggle listens to drawer open and close so the home indicator follows the drawer
		// state.
		drawerLayout.setDrawerListener(drawerToggle);
		drawerLayout.setDrawerShadow(R.color.transparent, GravityCompat.START);
		final ListView drawListView = (ListView) findViewById(R.id.left_drawer);
		DrawListAdapter adapter = new DrawListAdapter(this);
		drawListView.setAdapter(adapter);
		drawListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adpaterView, View view, final int position, long id) {
				// Closes the drawer first and acts 300 ms later. The action therefore starts after
				// the close has begun, not over an open drawer.
				drawerLayout.closeDrawers();
				drawListView.postDelayed(new Runnable() {
					@Override
					public void run() {

						// Positions follow the order of R.array.setting_array: 0 subscription, 1
						// history, 2 help, 3 setting. Any other position only shows a "not
						// available yet" toast. Help and history are started for a result with
						// request codes 8 and 9.
						if (position == 2) {
							LogManager.getInstance().logGeneralButton(NewHomeActivity.this, "drawer_help",
									getLocalClassName());
							Intent intent = IntentUtil.createDefault("torsazo://chumenwenwen/help");
							startActivityForResult(intent, 8);
						} else if (position == 1) {
							LogManager.getInstance().logGeneralButton(NewHomeActivity.this, "drawer_history",
									getLocalClassName());
							Intent intent = IntentUtil.createDefault("torsazo://chumenwenwen/history");
							startActivityForResult(intent, 9);
						} else if (position == 0) {
							LogManager.getInstance().logGeneralButton(NewHomeActivity.this, "drawer_subscription",
									getLocalClassName());
							Intent intent = IntentUtil.createDefault("torsazo://chumenwenwen/subscription");
							startActivity(intent);
						} else if (position == 3) {
							LogManager.getInstance().logGeneralButton(NewHomeActivity.this, "drawer_setting",
									getLocalClassName());
							Intent intent = IntentUtil.createDefault("torsazo://chumenwenwen/setting");
							startActivity(intent);
						} else {

							MessageUtil.makeWenwenToast(NewHomeActivity.this, "功能未开放，敬请期待！");
						}
					}
				}, 300);

			}
		});
		View drawerView = findViewById(R.id.drawer_view);
		// An empty click listener makes the drawer panel consume taps, so they do not reach the
		// content underneath.
		drawerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The toggle must see configuration changes, and its syncState in onPostCreate runs after
		// restore, to keep the indicator matching the drawer.
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		drawerToggle.syncState();
	}

	/**
	 * Builds one entry per icon in Constant.ResArray.DRAW_ICON_RES, each paired with the string at
	 * the same index. setting_array must therefore hold at least as many strings as there are
	 * icons, or the constructor throws ArrayIndexOutOfBoundsException.
	 */
	private class DrawListAdapter extends BaseAdapter {

		private Activity context;
		private ArrayList<DrawListContent> listContents = new ArrayList<DrawListContent>();

		private DrawListAdapter(Activity activity) {
			this.context = activity;
			String[] contents = context.getResources().getStringArray(R.array.setting_array);
			for (int i = 0; i < Constant.ResArray.DRAW_ICON_RES.length; i++) {
				DrawListContent listContent = new DrawListContent();
				listContent.iconRes = Constant.ResArray.DRAW_ICON_RES[i];
				listContent.content = contents[i];

				listContents.add(listContent);
			}
		}

		@Override
		public int getCount() {
			return listContents.size();
		}

		@Override
		public Object getItem(int position) {
			return listContents.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycles rows: a new row is inflated and its child views cached in a ViewHolder tag
			// only when no convertView is offered. Reused rows just rebind text and icon.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = context.getLayoutInflater().inflate(R.layout.draw_list_item, null);
				holder.contentTextView = (TextView) convertView.findViewById(R.id.setting_textview);
				holder.iconImageView = (ImageView) convertView.findViewById(R.id.icon_imageview);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			DrawListContent item = listContents.get(position);
			holder.contentTextView.setText(item.content);
			holder.iconImageView.setImageResource(item.iconRes);
			return convertView;
		}

		private class ViewHolder {
			private ImageView iconImageView;
			private TextView contentTextView;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent data) {
		super.onActivityResult(requestCode, responseCode, data);
		// Request code 10 restarts a location update when that activity returns, whatever its
		// result code.
		if (requestCode == 10) {
			BaiduLocationManager.getInstance().startLocationUpdate();
		}

	}

	private class DrawListContent {
		private int iconRes;
		private String content;
	}

	/**
	 * Callback holds this activity and the method name to call. Registration is skipped when no
	 * BaiduLocationManager instance exists.
	 */
	private void addGpsCallback() {
		com.torsazo.wenwen.core.manager.Callback gpsCallBack = new com.torsazo.wenwen.core.manager.Callback(this,
				"onGpsCallbacked");
		if (BaiduLocationManager.getInstance() != null) {
			BaiduLocationManager.getInstance().addCallBack(gpsCallBack);
		}
	}

	/**
	 * Records the version-check time before looking at the status, so the next isNeedCheckVersion
	 * measures from now. NO_UPDATE and NO_WIFI are silent, TIME_OUT and UPDATING show toasts, and
	 * UPDATABLE opens the update dialog.
	 */
	UmengUpdateListener updateListener = new UmengUpdateListener() {

		@Override
		public void onUpdateReturned(int updateStatus, UpdateResponse arg1) {
			Context context = getApplicationContext();
			Resources resources = context.getResources();
			DeviceManager.getInstance().refreshLastVersionCheckTime();
			switch (updateStatus) {
			case NO_UPDATE: // has no update
				break;
			case NO_WIFI: // none wifi
				break;
			case TIME_OUT: // time out
				Toast.makeText(context, resources.getString(R.string.time_out), Toast.LENGTH_SHORT).show();
				break;
			case UPDATABLE:// has update
				UmengUpdateAgent.showUpdateDialog(NewHomeActivity.this, arg1);
				break;
			case UPDATING:// updating
				Toast.makeText(context, resources.getString(R.string.updating), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * The switch in updateListener compares updateStatus against these local values.
	 */
	private static final int NO_WIFI = 2;
	private static final int NO_UPDATE = 1;
	private static final int UPDATABLE = 0;
	private static final int TIME_OUT = 3;

	private static final int UPDATING = 4;

	private void launchToNormalWebActivity(String webUrl) {
		Intent intent = IntentUtil.createDefault("torsazo://chumenwenwen/normal_web");

		intent.putExtra("webUrl", webUrl);
		startActivity(intent);
	}

	/**
	 * Returns unless the isFromNotification extra is true. Otherwise it parses the notificationObj
	 * JSON into a PushNotification and dispatches on its action. Any clientid is forwarded to
	 * PushService, and the notification with id 100001 is cancelled.
	 */
	private void handleNotification(Intent intent) {
		if (!intent.hasExtra("isFromNotification") || !intent.getBooleanExtra("isFromNotification", false)) {
			// 只有通知才需要对intent里面的数据进行专门处理
			return;
		}

		PushNotification pushNotification = (PushNotification) JSONUtil.objectFromJSONString(
				intent.getStringExtra("notificationObj"), PushNotification.class);
		LogUtil.d(TAG, intent.getStringExtra("notificationObj"));

		// The payload must carry an action, since equals is called on it directly. Unknown actions
		// fall through and only the clientid and cancel steps run.
		String action = pushNotification.action;
		if (action.equals("update")) {
			UmengUpdateAgent.forceUpdate(this);
		} else if (action.equals("pcRequest")) {

			// Only the first message is used, so a pcRequest payload needs at least one message.
			// The built request is tagged as a market query before being sent to HomeActivity.
			PushMessage pushMessage = pushNotification.messages.get(0);
			PcRequest pcRequest = RequestFactory.createPcRequest(pushMessage.params, pushMessage.task);
			pcRequest.query_type = "market";
			putPcRequestToHomeActivity(pcRequest);
		} else if (action.equals("showWebPage")) {
			// if is web page ,update that message is read.

			List<PushMessage> messages = MessageCenterManager.getInstance().getAllMessage();
			// Marks the first message in the message center as read, whichever message the
			// notification carried, then opens the link in the web activity.
			messages.get(0).hasRead = true;

			MessageCenterManager.getInstance().updateMessage(messages.get(0));
			launchToNormalWebActivity(pushNotification.link_url);
		} else if (action.equals("showAnswer")) {
			try {
				// The answer is a JSON string. If it does not parse, the stack trace is printed
				// and no screen is opened.
				putResultToHomeActivity(new JSONObject(pushNotification.answer));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (action.equals("showMessageCenter")) {
			Intent showMessageIntent = IntentUtil.createDefault("torsazo://chumenwenwen/message");
			startActivity(showMessageIntent);
		}
		// PushService is started with the push client id whenever the notification intent carries
		// one.
		if (intent.hasExtra("clientid")) {
			Intent pushIntent = new Intent(this, PushService.class);
			pushIntent.putExtra("clientid", intent.getStringExtra("clientid"));
			startService(pushIntent);
		}
		NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(100001);

	}

	@Override
	protected void onDestroy() {
		// The flag is set and the handler cleared before teardown, so no pending fragment swap,
		// counter reset or GPS re-registration runs afterwards.
		destroyed = true;
		handler.removeCallbacksAndMessages(null);
		SoundPoolManager.getInstance().destorySoundPool();

		homeUserBoardComponent.onDestory();

		Intent remindIntent = new Intent(this, TimeWatcherService.class);
		stopService(remindIntent);

		Intent notificatIntent = new Intent(this, NotificationService.class);
		stopService(notificatIntent);

		Intent pushIntent = new Intent(this, PushService.class);
		stopService(pushIntent);
		unregisterReceiver(homeButtonReceiver);
		SystemManager.stopSystem();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		homeUserBoardComponent.showUserBoard();
		// Analytics pages are recorded under HomeActivity's simple name, not this class's.
		MobclickAgent.onPageStart(HomeActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
		// The sound pool is created on every resume and released in onStop and again in onDestroy,
		// so it exists only while the screen is visible.
		SoundPoolManager.getInstance().initMediaPlay();

	}

	@Override
	protected void onStop() {
		super.onStop();
		MobclickAgent.onPageEnd(HomeActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
		SoundPoolManager.getInstance().destorySoundPool();

	}

	/**
	 * Returns the rest of a 200 ms minimum since requestTime. Example: requestTime 1000 and now
	 * 1120 gives 200 - 120 = 80. Now 1300 gives 0, since 300 is over 200.
	 */
	public long setFragmentAnimationDelay() {
		long responseTime = System.currentTimeMillis();
		return responseTime - requestTime > 200 ? 0 : 200 - (responseTime - requestTime);

	}

	private void initOneboxRecognizer() {
		// Forwards each recognizer event to the speech show component. onSpeechEnd also stores the
		// text as voice history, and onResult logs it and opens HomeActivity with the result.
		recognizerListener = new RecognizerListener() {

			@Override
			public void onVolumn(double volumn) {
				homeSpeechShowComponent.onVolumn(volumn);

			}

			@Override
			public void onSpeechEnd(String text) {
				HistoryManager.getInstance().addQAHistory(text, "voice");
				homeSpeechShowComponent.onSpeechEnd(text);

			}

			@Override
			public void onResult(JSONObject jsonObject) {
				LogManager.getInstance().logGeneralButton(NewHomeActivity.this, "result_returned",
						NewHomeActivity.this.getLocalClassName());
				homeSpeechShowComponent.onResult();
				putResultToHomeActivity(jsonObject);
			}

			@Override
			public void onError(ErrorCode code) {
				homeSpeechShowComponent.onError(code);

			}

			@Override
			public void onCancel() {
				homeSpeechShowComponent.onCancel();

			}

			@Override
			public void onStartRecord() {
				LogManager.getInstance().logGeneralButton(NewHomeActivity.this, "record_start",
						NewHomeActivity.this.getLocalClassName());
				homeSpeechShowComponent.onStartRecord();

			}

			@Override
			public void onStopRecord() {

			}

			@Override
			public void onPartialResult(String partResult, boolean isFixed, String finalResult) {
				homeSpeechShowComponent.onPartialResult(partResult, isFixed, finalResult);
			}
		};

		// Fixed settings are applied once here. The server, user id and location are set again in
		// startSpeech before each session.
		oneboxRecognizer = new TorsazoOneboxRecognizer(this, DeviceManager.getInstance().getPackageName(),
				recognizerListener, "torsazo");

		oneboxRecognizer.setVersion(DeviceManager.getInstance().getVersion());
		oneboxRecognizer.setOutput("app");
		oneboxRecognizer.setRecommend(true);
		oneboxRecognizer.setSilenceDetection(true);
		oneboxRecognizer.setPartialResult(true);
	}

	private void putResultToHomeActivity(JSONObject jsonObject) {
		Intent intent = new Intent(this, HomeActivity.class);
		// The result travels through the static WenwenApplication.result rather than the intent.
		// The empty "response" extra goes along with it, and the next result overwrites the
		// static.
		WenwenApplication.result = jsonObject;
		intent.putExtra("response", "");
		startActivity(intent);

	}

	private void putPcRequestToHomeActivity(PcRequest pcRequest) {
		Intent intent = new Intent(this, HomeActivity.class);
		// The request is serialized to a JSON string, so HomeActivity receives a copy rather than
		// this object.
		intent.putExtra("pcRequest", JSONUtil.toJSONString(pcRequest));
		startActivity(intent);

	}

	public void startSpeech() {
		// The server, user and location are read at each start, so changes made between sessions
		// take effect on the next one.
		oneboxRecognizer.setServer(SystemManager.Variable.CurrentVoiceServer);

		oneboxRecognizer.setUserId(UserManager.getInstance().getUser().getAvailableUid());
		oneboxRecognizer.setDeviceLocation(BaiduLocationManager.getInstance().getBaiduLastUpdateLocation());

		oneboxRecognizer.startSpeech();
	}

	public void stopSpeech() {
		oneboxRecognizer.stopSpeech();
	}

	public void cancelSpeech() {
		// The cancel button is hidden before cancelling, so it cannot be pressed again while the
		// cancel runs.
		ViewUtil.setViewVisibility(homeSpeechShowComponent.getCancelButton(), false);
		oneboxRecognizer.cancelSpeech();
	}

	@Override
	public void onBackPressed() {
		// While the speak view shows, Back only cancels speech. Otherwise the first press shows a
		// toast and schedules a reset; a second press within 1500 ms reaches super.onBackPressed
		// and leaves.
		if (homeSpeechShowComponent.isSpeakViewShowing()) {
			homeSpeechShowComponent.setIsSpeaking(false);
			cancelSpeech();
		} else {
			pressBackCount++;
			if (pressBackCount == 1) {
				Toast.makeText(this, R.string.click_again_quit, Toast.LENGTH_SHORT).show();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						pressBackCount = 0;
					}
				}, 1500);
			}
			if (pressBackCount == 2) {
				super.onBackPressed();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// putFragment throws when the fragment is not in a savable state. The exception is logged
		// and the rest of the state is still saved.
		if (fragmentContent != null) {
			try {
				getSupportFragmentManager().putFragment(outState, "fragmentContent", fragmentContent);
			} catch (Exception e) {
				LogUtil.d(TAG, "fagement is not in the right state", e);
			}
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Logs the click, then opens the login screen with type=all. Bind phone reuses the same screen
	 * with type=phone.
	 */
	public void onClickLogin(View view) {
		LogManager.getInstance().logGeneralButton(this, "home_login_button", getLocalClassName());
		startActivity(IntentUtil.createDefault("torsazo://chumenwenwen/login?type=all"));
	}

	public void onClickBindSocial(View view) {
		LogManager.getInstance().logGeneralButton(this, "bind_social_button", getLocalClassName());
		startActivity(IntentUtil.createDefault("torsazo://chumenwenwen/bind_social"));
	}

	public void onClickBindPhone(View view) {
		LogManager.getInstance().logGeneralButton(this, "bind_phone_button", getLocalClassName());
		startActivity(IntentUtil.createDefault("torsazo://chumenwenwen/login?type=phone"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Volume keys refresh the sound pool volume but still go to super. Only the menu key is
		// reported as handled outright.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			SoundPoolManager.getInstance().updateTheVolumn();
		}
		// the menu key is consumed here
		return keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}
}
