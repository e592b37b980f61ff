package com.torsazo.wenwen.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.streaming.ErrorCode;
import com.torsazo.streaming.RecognizerListener;
import com.torsazo.streaming.TorsazoOneboxRecognizer;
import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.WenwenApplication;
import com.torsazo.wenwen.core.entity.be.BEResponse;
import com.torsazo.wenwen.core.entity.be.PcRequest;
import com.torsazo.wenwen.core.entity.be.QaRequest;
import com.torsazo.wenwen.core.entity.history.History;
import com.torsazo.wenwen.core.entity.history.Type;
import com.torsazo.wenwen.core.exception.NetworkException;
import com.torsazo.wenwen.core.exception.NetworkTimeoutException;
import com.torsazo.wenwen.core.manager.BaiduLocationManager;
import com.torsazo.wenwen.core.manager.Callback;
import com.torsazo.wenwen.core.manager.CallbackResult;
import com.torsazo.wenwen.core.manager.DeviceManager;
import com.torsazo.wenwen.core.manager.HistoryManager;
import com.torsazo.wenwen.core.manager.LogManager;
import com.torsazo.wenwen.core.manager.ResourceManager;
import com.torsazo.wenwen.core.manager.SoundPoolManager;
import com.torsazo.wenwen.core.manager.SystemManager;
import com.torsazo.wenwen.core.manager.UserManager;
import com.torsazo.wenwen.core.net.NetService;
import com.torsazo.wenwen.core.net.RequestFactory;
import com.torsazo.wenwen.core.util.JSONUtil;
import com.torsazo.wenwen.core.util.StringUtil;
import com.torsazo.wenwen.core.util.ViewUtil;
import com.torsazo.wenwen.ui.fragment.AnswerFragment;
import com.torsazo.wenwen.ui.fragment.ErrorFragment;
import com.torsazo.wenwen.ui.fragment.NavigationFragment;
import com.torsazo.wenwen.ui.speechshow.HomeSpeechShowComponent;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * The answer screen. It shows one result at a time in content_frame: AnswerFragment for answer
 * cards, NavigationFragment for a route answer, ErrorFragment when the request failed. Questions
 * come from the intent (a voice result, a typed query, a request from history, help or a push),
 * from its own search bar and from its own speech button.
 */
public class HomeActivity extends WenWenActvitity {

    private static final String TAG = "HomeActivity";

    /**
     * ErrorFragment modes.
     */
    private static final int ERROR_NO_NETWORK = 10001;
    private static final int ERROR_TIME_OUT = 10002;
    private static final int ERROR_NO_LOCATION = 20001;
    private static final int ERROR_LOCATION_TIME_OUT = 20002;
    private static final int ERROR_SERVER = 30001;

    /**
     * Request codes: the location settings (AnswerFragment, ErrorFragment) and the help list.
     */
    private static final int REQUEST_LOCATION_SETTING = 10;
    private static final int REQUEST_HELP = 8;

    private EditText searchEditText;
    private View searchBarBg;
    private Button sendButton;

    private HomeSpeechShowComponent homeSpeechShowComponent;
    private TorsazoOneboxRecognizer oneboxRecognizer;
    private RecognizerListener recognizerListener;

    private Fragment fragmentContent;
    private long requestTime = 0;
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen has its own search bar instead of an action bar. The feature must be
        // requested before setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_home);

        initView();
        initOneboxRecognizer();

        handleIntent(getIntent());
    }

    private void initView() {
        searchEditText = (EditText) findViewById(R.id.search_edittext);
        searchBarBg = findViewById(R.id.searchbar_bg);
        sendButton = (Button) findViewById(R.id.send_button);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogManager.getInstance().logGeneralButton(HomeActivity.this, "home_send_button",
                        getLocalClassName());
                sendSearchEditTextContentToBE();
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_SEND) {
                    sendSearchEditTextContentToBE();
                    return true;
                }
                return false;
            }
        });

        // Needs the speech and content_frame views, so it is made after setContentView.
        homeSpeechShowComponent = new HomeSpeechShowComponent(this);
    }

    /**
     * The extras are checked in this order and the first one present decides:
     * "response" (a voice result in WenwenApplication.result), "query" (typed text from
     * ImportActivity), "qaRequest" and "pcRequest" (request JSON), "history" (a History JSON),
     * "help" (the bundled help answer). "isFromHelp" comes with "qaRequest" from the help list and
     * is sent like any other request. With none of them the screen opens empty.
     */
    private void handleIntent(Intent intent) {
        if (intent.hasExtra("response")) {
            showNewBeResponse(parseBeResponse(WenwenApplication.result.toString()));
        } else if (intent.hasExtra("query")) {
            String query = intent.getStringExtra("query");
            searchEditText.setText(query);
            launchQueryToBe(RequestFactory.createQaRequest(query, ""));
        } else if (intent.hasExtra("qaRequest")) {
            launchQueryToBe(JSONUtil.objectFromJSONString(intent.getStringExtra("qaRequest"),
                    QaRequest.class));
        } else if (intent.hasExtra("pcRequest")) {
            launchPcRequestToBe(JSONUtil.objectFromJSONString(intent.getStringExtra("pcRequest"),
                    PcRequest.class));
        } else if (intent.hasExtra("history")) {
            History history = JSONUtil.objectFromJSONString(intent.getStringExtra("history"),
                    History.class);
            if (history.type == Type.PC) {
                launchPcRequestToBe(JSONUtil.objectFromJSONString(history.content, PcRequest.class));
            } else {
                launchQueryToBe(JSONUtil.objectFromJSONString(history.content, QaRequest.class));
            }
        } else if (intent.hasExtra("help")) {
            showAnswerWithBEResponse(ResourceManager.getInstance().getHelpBeResponse());
        }
    }

    /**
     * Sends the text of the search bar as a text question. Blank text sends nothing.
     */
    public void sendSearchEditTextContentToBE() {
        String query = searchEditText.getText().toString().trim();
        if (!StringUtil.notNullOrEmpty(query)) {
            return;
        }
        launchQueryToBe(RequestFactory.createQaRequest(query, ""));
    }

    /**
     * NetService also stores the question in the history.
     */
    public void launchQueryToBe(QaRequest qaRequest) {
        if (StringUtil.notNullOrEmpty(qaRequest.query)) {
            searchEditText.setText(qaRequest.query);
        }
        beforeRequest();
        new NetService(createBeResultCallback()).getTextResponse(qaRequest);
    }

    /**
     * History is written except for the help and market tasks (NetService decides).
     */
    public void launchPcRequestToBe(PcRequest pcRequest) {
        beforeRequest();
        new NetService(createBeResultCallback()).getPcResponse(pcRequest);
    }

    public void launchPcRequestToBe(PcRequest pcRequest, boolean saveHistory) {
        beforeRequest();
        new NetService(createBeResultCallback()).getPcResponse(pcRequest, saveHistory);
    }

    /**
     * The string must match the name of the public method onBeResultCallback.
     */
    private Callback createBeResultCallback() {
        return new Callback(this, "onBeResultCallback");
    }

    /**
     * Hides the keyboard and slides the current result away while the request runs; the answer
     * slides in when it arrives.
     */
    private void beforeRequest() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        searchEditText.clearFocus();

        setRequestTime();
        homeSpeechShowComponent.moveFragmentDown();
    }

    /**
     * A failed request shows the error screen: no network 10001, time-out 10002, anything else
     * 30001 like a reply whose status is not "success".
     */
    public void onBeResultCallback(CallbackResult callbackResult) {
        if (callbackResult.getStatus() == CallbackResult.Status.SUCCESS) {
            showNewBeResponse(parseBeResponse(callbackResult.getResult().toString()));
        } else {
            Object result = callbackResult.getResult();
            LogUtil.d(TAG, "request failed: " + result);
            if (result instanceof NetworkException) {
                showError(ERROR_NO_NETWORK);
            } else if (result instanceof NetworkTimeoutException) {
                showError(ERROR_TIME_OUT);
            } else {
                showError(ERROR_SERVER);
            }
        }
        moveFragmentUpAfterDelay();
    }

    private BEResponse parseBeResponse(String jsonString) {
        return JSONUtil.objectFromJSONString(jsonString, BEResponse.class);
    }

    /**
     * A reply that has just arrived: a successful one is kept in HistoryManager under its query
     * (the music bar finds its answer there), then shown.
     */
    private void showNewBeResponse(BEResponse beResponse) {
        if (beResponse.status.equals("success") && beResponse.content.size() > 0) {
            HistoryManager.getInstance().addQuery(beResponse.content.get(0).direct.header.query,
                    beResponse);
        }
        showAnswerWithBEResponse(beResponse);
    }

    /**
     * Shows a reply in content_frame. A null reply (nothing cached for the query) changes
     * nothing; a failed one shows the server error screen. A route answer
     * (header.map_option.is_route) opens the route map, any other answer the answer cards.
     */
    public void showAnswerWithBEResponse(BEResponse beResponse) {
        if (beResponse == null) {
            return;
        }
        if (!beResponse.status.equals("success")) {
            showError(ERROR_SERVER);
            return;
        }

        Fragment fragment;
        if (beResponse.content.size() > 0
                && beResponse.content.get(0).direct.header.map_option.is_route) {
            fragment = new NavigationFragment();
        } else {
            fragment = new AnswerFragment();
        }
        Bundle arguments = new Bundle();
        arguments.putString("result", JSONUtil.toJSONString(beResponse));
        fragment.setArguments(arguments);
        showFragment(fragment);

        if (beResponse.content.size() > 0) {
            String query = beResponse.content.get(0).direct.header.query;
            if (StringUtil.notNullOrEmpty(query)) {
                searchEditText.setText(query);
            }
        }
    }

    private void showError(int errorMode) {
        ErrorFragment errorFragment = new ErrorFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("error_mode", errorMode);
        errorFragment.setArguments(arguments);
        showFragment(errorFragment);
    }

    /**
     * commitAllowingStateLoss keeps a reply that arrives after onSaveInstanceState from
     * throwing.
     */
    private void showFragment(Fragment fragment) {
        fragmentContent = fragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment)
                .commitAllowingStateLoss();
    }

    private void moveFragmentUpAfterDelay() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                homeSpeechShowComponent.moveFragmentUp();
            }
        }, setFragmentAnimationDelay());
    }

    public Fragment getCurrentFragment() {
        return fragmentContent;
    }

    public void hideSearchBarBg() {
        ViewUtil.setViewVisibilityNotGone(searchBarBg, false);
    }

    public void showSearchBarBg() {
        ViewUtil.setViewVisibilityNotGone(searchBarBg, true);
    }

    public void setRequestTime() {
        requestTime = System.currentTimeMillis();
    }

    /**
     * Returns the time left to make 200 ms pass since requestTime. With a request at 1000 and a
     * response at 1120, it returns 80. After 200 ms or more, it returns 0.
     */
    public long setFragmentAnimationDelay() {
        long responseTime = System.currentTimeMillis();
        return responseTime - requestTime > 200 ? 0 : 200 - (responseTime - requestTime);
    }

    public void showHelp() {
        startActivityForResult(new Intent(this, HelpActivity.class), REQUEST_HELP);
    }

    /**
     * Back from the location settings: locate again, then send the question again with the new
     * address.
     */
    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        if (requestCode == REQUEST_LOCATION_SETTING) {
            // The string must match the name of the public method onLocationCallback.
            BaiduLocationManager.getInstance().startLocationUpdate(
                    new Callback(this, "onLocationCallback"));
        }
    }

    /**
     * A location failure shows the location error screen; after a time-out its button locates
     * again.
     */
    public void onLocationCallback(CallbackResult callbackResult) {
        if (callbackResult.getStatus() == CallbackResult.Status.SUCCESS) {
            sendSearchEditTextContentToBE();
        } else if (BaiduLocationManager.getInstance().getLocationStatus()
                == BaiduLocationManager.LocationStatus.TIMEOUT) {
            showError(ERROR_LOCATION_TIME_OUT);
        } else {
            showError(ERROR_NO_LOCATION);
        }
    }

    private void initOneboxRecognizer() {
        recognizerListener = new RecognizerListener() {

            @Override
            public void onVolumn(double volumn) {
                homeSpeechShowComponent.onVolumn(volumn);
            }

            @Override
            public void onSpeechEnd(String text) {
                // Each recognized utterance is stored as a "voice" history entry, and kept in the
                // search bar so the error screen can send it again as text.
                HistoryManager.getInstance().addQAHistory(text, "voice");
                if (StringUtil.notNullOrEmpty(text)) {
                    searchEditText.setText(text);
                }
                homeSpeechShowComponent.onSpeechEnd(text);
            }

            @Override
            public void onResult(JSONObject jsonObject) {
                LogManager.getInstance().logGeneralButton(HomeActivity.this, "result_returned",
                        getLocalClassName());
                homeSpeechShowComponent.onResult();
                showNewBeResponse(parseBeResponse(jsonObject.toString()));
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
                LogManager.getInstance().logGeneralButton(HomeActivity.this, "record_start",
                        getLocalClassName());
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

        oneboxRecognizer = new TorsazoOneboxRecognizer(this,
                DeviceManager.getInstance().getPackageName(), recognizerListener, "torsazo");

        oneboxRecognizer.setVersion(DeviceManager.getInstance().getVersion());
        oneboxRecognizer.setOutput("app");
        oneboxRecognizer.setRecommend(true);
        oneboxRecognizer.setSilenceDetection(true);
        oneboxRecognizer.setPartialResult(true);
    }

    /**
     * Server, user id and location are read again at every start, so changes since the last start
     * apply.
     */
    public void startSpeech() {
        oneboxRecognizer.setServer(SystemManager.Variable.CurrentVoiceServer);
        oneboxRecognizer.setUserId(UserManager.getInstance().getUser().getAvailableUid());
        oneboxRecognizer.setDeviceLocation(BaiduLocationManager.getInstance().getBaiduLastUpdateLocation());

        oneboxRecognizer.startSpeech();
    }

    public void stopSpeech() {
        oneboxRecognizer.stopSpeech();
    }

    public void cancelSpeech() {
        ViewUtil.setViewVisibility(homeSpeechShowComponent.getCancelButton(), false);
        oneboxRecognizer.cancelSpeech();
    }

    /**
     * While the speak view shows, back cancels the speech instead of leaving.
     */
    @Override
    public void onBackPressed() {
        if (homeSpeechShowComponent.isSpeakViewShowing()) {
            homeSpeechShowComponent.setIsSpeaking(false);
            cancelSpeech();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Paired with destorySoundPool in onStop, so the sound pool exists only while the screen
        // is in use.
        SoundPoolManager.getInstance().initMediaPlay();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SoundPoolManager.getInstance().destorySoundPool();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys refresh the sound pool's volume and still fall through to super.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            SoundPoolManager.getInstance().updateTheVolumn();
        }
        return super.onKeyDown(keyCode, event);
    }
}
