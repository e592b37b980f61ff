/*
 * Runs the login screen, offering sign-in by phone with an SMS code and, when the launching URI's
 * type query is "all", by Weibo or QQ as well. The phone path asks PhoneVerifyService to send a
 * code, keeps the returned code in phoneValidationCode, and compares it with what the user types
 * or with a code arriving through the USER_VERIFICATION_CODE event before calling
 * UserManager.bindPhone. The social paths run a two-step listener chain, first login and then a
 * user-info fetch, and pass uid, nickname and avatar URL to UserManager. Each bind attempt shows a
 * progress dialog, and the USER_INFO_UPDATE event closes it and leaves the screen.
 */
package com.torsazo.wenwen.ui.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torsazo.cmww2.R;
import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.event.Event;
import com.torsazo.wenwen.core.event.EventCenter;
import com.torsazo.wenwen.core.event.EventParam;
import com.torsazo.wenwen.core.manager.Callback;
import com.torsazo.wenwen.core.manager.CallbackResult;
import com.torsazo.wenwen.core.manager.LogManager;
import com.torsazo.wenwen.core.manager.UserManager;
import com.torsazo.wenwen.core.receiver.SMSReceive;
import com.torsazo.wenwen.core.social.PhoneVerifyService;
import com.torsazo.wenwen.core.util.MessageUtil;
import com.torsazo.wenwen.ui.WenWenActvitity;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends WenWenActvitity{

    private static final String TAG = "LoginActivity";
    private WeiboUserCenter weiboUserCenter;
    private TencentUserCenter tencentUserCenter;
    private TextView loginHintTextView;
    private EditText phoneEdittext;
    private EditText phoneValidationCodeEdittext;
    /**
     * Holds the code returned by the last successful send request; a failed send keeps the
     * previous value, and both the typed and the event-driven login paths compare against it.
     */
    private String phoneValidationCode = "";
    private Button phoneValidButton;
    private Button phoneLoginButton;
    private ProgressDialog progressDialog;
    private LinearLayout socialLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        // The receiver is registered here and unregistered in onDestroy, so its lifetime matches
        // the activity's.
        registerSMSReceiver();
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        this.weiboUserCenter = new WeiboUserCenter(this);
        this.tencentUserCenter = new TencentUserCenter(this);
        loginHintTextView = (TextView)findViewById(R.id.login_hint_textview);
        phoneEdittext = (EditText) findViewById(R.id.phone_edittext);
        phoneValidButton = (Button) findViewById(R.id.phone_valid_button);
        phoneLoginButton = (Button) findViewById(R.id.phone_login_button);
        phoneValidationCodeEdittext = (EditText) findViewById(R.id.phone_violation_code_edittext);
        socialLayout = (LinearLayout) findViewById(R.id.social_layout);
        // The launching Intent must carry a data URI with a type query parameter; a value other
        // than "all" or "phone" leaves both views as the layout sets them.
        String type = getIntent().getData().getQueryParameter("type");
        if(type.equals("all")){
            loginHintTextView.setVisibility(View.GONE);
            socialLayout.setVisibility(View.VISIBLE);
        }else if(type.equals("phone")){
            loginHintTextView.setVisibility(View.VISIBLE);
            socialLayout.setVisibility(View.GONE);
        }
        
        // Both buttons start disabled; only the two text watchers below turn them on.
        phoneLoginButton.setEnabled(false);
        phoneValidButton.setEnabled(false);
        phoneEdittext.addTextChangedListener(new TextWatcher(){
            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {
                // Exactly 11 characters enables the send button and 10 or 12 disables it again;
                // the length is the only check, with no test that the characters are digits.
                if(s.length() == 11) {
                    phoneValidButton.setBackgroundColor(getResources().getColor(
                            R.color.high_light_new_green));
                    phoneValidButton.setTextColor(getResources().getColor(
                            R.color.white));
                    phoneValidButton.setEnabled(true);
                }else{
                    phoneValidButton.setBackgroundColor(getResources().getColor(
                            R.color.yingjie_grey));
                    phoneValidButton.setTextColor(getResources().getColor(
                            R.color.hint_text));
                    phoneValidButton.setEnabled(false);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {    
            }
        });
        
        phoneValidationCodeEdittext.addTextChangedListener(new TextWatcher(){
            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {
                // Resets the label on every edit, so any earlier text on this button is replaced
                // while the user types a code.
                phoneLoginButton.setText(R.string.login);
                // Login is enabled only for an 11-character phone number together with a
                // 4-character code, for example a 3-character code keeps the button grey and
                // disabled.
                if(phoneEdittext.getText().length() == 11 && s.length() == 4) {
                    phoneLoginButton.setBackgroundResource(R.drawable.green_bg_valid);
                    phoneLoginButton.setTextColor(getResources().getColor(
                            R.color.white));
                    phoneLoginButton.setEnabled(true);
                }else{
                    phoneLoginButton.setBackgroundResource(R.drawable.green_bg_invalid);
                    phoneLoginButton.setTextColor(getResources().getColor(
                            R.color.middle_text));
                    phoneLoginButton.setEnabled(false);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {    
            }
        });
        
        // Handlers are registered by method name, so renaming onUserInfoUpdate or
        // onGetUserVerificationCode breaks delivery; onDestroy removes both registrations.
        EventCenter.registerEvent(Event.EventID.USER_INFO_UPDATE, this,
                "onUserInfoUpdate");
        EventCenter.registerEvent(Event.EventID.USER_VERIFICATION_CODE, this,
                "onGetUserVerificationCode");
        
        // Created unshown so the field is non-null before the first showDialog, letting
        // dismissDialog run safely from any callback.
        progressDialog = new ProgressDialog(LoginActivity.this);
    }
    
    private SMSReceive receiver = new SMSReceive();
    
    private void registerSMSReceiver() {
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(receiver, filter);
    }
    
    private void unRegisterSMSReceiver(){
        this.unregisterReceiver(receiver);
    }
    
    /**
     * Puts the event's data into the code field, which also fires the code watcher above, then
     * waits one second before binding so the filled code is visible first.
     */
    public void onGetUserVerificationCode(final EventParam eventParam){
        phoneValidationCodeEdittext.setText((String) eventParam.data);
        phoneValidationCodeEdittext.postDelayed(
                new Runnable() {
                    
                    @Override
                    public void run() {
                        // Binds only with the code that was sent, as the typed path does.
                        if (!phoneValidationCode.equals(eventParam.data)) {
                            return;
                        }
                        LogManager.getInstance().logEvent(LoginActivity.this, "login_phone",
                                getLocalClassName());
                        UserManager.getInstance().bindPhone(phoneEdittext.getText().toString());
                        showDialog();
                    }
                }, 1000);
    }
    
    @Override
    protected void onDestroy() {
        unRegisterSMSReceiver();
        // Removes the two subscriptions made in onCreate before the activity is torn down.
        EventCenter.unRegisterEvent("30001", this,
                "onUserInfoUpdate");
        EventCenter.unRegisterEvent("30002", this,
                "onGetUserVerificationCode");
        super.onDestroy();
    }
    
    /**
     * Closes the progress dialog and leaves the screen once user info has been updated, whichever
     * login path caused it.
     */
    public void onUserInfoUpdate(EventParam eventParam){
        dismissDialog();
        onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            break;
        default:
            break;
        }
        // The home arrow navigates back, and the item is still passed to the superclass
        // afterwards.
        return super.onOptionsItemSelected(item);
    }

    public void onClickPhoneLogin(View view) {
        LogManager.getInstance().logGeneralButton(this,
                "phone_button", getLocalClassName());
        // A mismatch shows an error toast and leaves the dialog hidden, so the user can retype
        // without resending.
        if (phoneValidationCode.equals(phoneValidationCodeEdittext.getText().toString())) {
            LogManager.getInstance().logEvent(LoginActivity.this, "login_phone",
                    getLocalClassName());
            UserManager.getInstance().bindPhone(phoneEdittext.getText().toString());
            showDialog();
        }else{
            Toast.makeText(this, "验证码输入错误!", Toast.LENGTH_SHORT).show();
        }
    }

    public void onClickWeiboLogin(View view) {
        LogManager.getInstance().logGeneralButton(this,
                "weibo_button", getLocalClassName());
        this.weiboUserCenter.login(weiboListener);
    }

    public void onClickTencentLogin(View view) {
        LogManager.getInstance().logGeneralButton(this,
                "tencent_button", getLocalClassName());
        tencentUserCenter.login(tencentListener);
    }
    
    /**
     * Seconds left before a new code may be requested; set by onClockPhoneValidButton, decremented
     * by the runnable below and shortened by onPhoneValidationResult on failure.
     */
    private int count;
    
    // Counts down once per second until the verification code can be requested again
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            count--;
            // Starting from 60, the first run shows 59 and each later run one second apart lowers
            // it, so the send button and phone field come back after about 60 seconds.
            if(count == 0){
                phoneValidButton.setText("重新获取");
                phoneValidButton.setEnabled(true);
                phoneEdittext.setEnabled(true);
            }else{
                phoneValidButton.setText("已发送" + "(" + count + ")");
                // Reposts itself only while count is above zero, so at most one countdown chain
                // keeps ticking.
                handler.postDelayed(runnable, 1000);
            }
        }
    };
    
    private Handler handler = new Handler();

    /**
     * Disables the send button and phone field for the countdown so the number the code goes to
     * cannot change while the code is pending.
     */
    public void onClockPhoneValidButton(View view) {
        count = 60;
        phoneValidButton.setEnabled(false);
        phoneEdittext.setEnabled(false);
        // post runs the first tick at once rather than after a second.
        handler.post(runnable);
        Callback callback = new Callback(this, "onPhoneValidationResult");
        PhoneVerifyService phoneVerifyService = new PhoneVerifyService(callback);
        phoneVerifyService.emayValidate(phoneEdittext.getText().toString());
    }

    public void onPhoneValidationResult(CallbackResult callbackResult) {
        LogUtil.d(TAG, callbackResult.getStatus() + ": " + callbackResult.getResult().toString());
        if (callbackResult.getStatus() == CallbackResult.Status.SUCCESS)
        {
            // The returned result is taken as the code itself and stored for comparison with the
            // user's input.
            phoneValidationCode = callbackResult.getResult().toString();
        }
        else
        {
            Toast.makeText(this, "验证码发送失败，请重新发送~", Toast.LENGTH_SHORT).show();
            // Shortens the countdown: the next tick lowers it to 1 and shows "(1)", the one after
            // reaches 0 and re-enables sending, about two seconds in all.
            count = 2;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each result is handed to both centers, so whichever SDK started a login screen can
        // receive its reply here.
        this.weiboUserCenter.activityCallback(requestCode, resultCode, data);
        this.tencentUserCenter.activityCallback(requestCode, resultCode, data);
    }

    /**
     * Drives the Weibo chain: LOGIN triggers a user-info request with this same listener, whose
     * USER_INFO reply then binds the account.
     */
    private WeiboUserCenter.WeiboListener weiboListener = new WeiboUserCenter.WeiboListener() {
        @Override
        public void onResult(Action action, JSONObject result) {
            if (action == Action.LOGIN) {
                LogUtil.i(TAG, "action" + action + " weibo success");
                weiboUserCenter.getUserInfo(this);
                // The dialog stays up across the user-info request and is closed by
                // onUserInfoUpdate, onError, onCancel or a missing JSON field.
                showDialog();
            } else if (action == Action.USER_INFO) {
                try {
                    LogManager.getInstance().logEvent(LoginActivity.this, "login_weibo",
                            getLocalClassName());
                    LogUtil.i(TAG, "action" + action + " weibo success");
                    String uid = weiboUserCenter.getUid();
                    String nickname = result.getString("screen_name");
                    String thumbnail_url = result.getString("avatar_large");
                    UserManager.getInstance().bindWeibo(uid, nickname, thumbnail_url);
                } catch (JSONException e) {
                    dismissDialog();
                }
            }
        }
        
        @Override
        public void onError(Action action, String message) {
            LogUtil.i(TAG, "action " + action + " weibo error: " + message);
            MessageUtil.makeWenwenToast(LoginActivity.this, "获取用户信息失败");
            dismissDialog();
        }
        
        @Override
        public void onCancel(Action action) {
            LogUtil.i(TAG, "action " + action + " weibo cancel");
            dismissDialog();
        }
    };

    /**
     * Same two-step chain as the Weibo listener, reading the QQ profile's nickname and figureurl_2
     * fields.
     */
    private TencentUserCenter.TencentListener tencentListener = new TencentUserCenter.TencentListener() {
        @Override
        public void onResult(Action action, JSONObject result) {
            if (action == Action.LOGIN) {
                LogUtil.i(TAG, "action " + action + " tencent success");
                tencentUserCenter.getUserInfo(this);
                showDialog();
            } else if (action == Action.USER_INFO) {
                try {
                    LogManager.getInstance().logEvent(LoginActivity.this, "login_tencent",
                            getLocalClassName());
                    LogUtil.i(TAG, "action " + action + " tencent success");
                    String uid = tencentUserCenter.getUid();
                    String nickname = result.getString("nickname");
                    String thumbnail_url = result.getString("figureurl_2");
                    UserManager.getInstance().bindTencent(uid, nickname, thumbnail_url);
                } catch (JSONException e) {
                    dismissDialog();
                }
            }
        }
        
        @Override
        public void onError(Action action, String message) {
            LogUtil.w(TAG, "action " + action + " tencent message:" + message);
            MessageUtil.makeWenwenToast(LoginActivity.this, "获取用户信息失败");
            dismissDialog();
        }

        @Override
        public void onCancel(Action action) {
            LogUtil.i(TAG, "action " + action + " tencent cancel");
            dismissDialog();
        }
    };
	
	private void showDialog(){
		// Replaces the field with a newly shown dialog each time, so dismissDialog always acts on
		// the most recent one.
		progressDialog = ProgressDialog.show(LoginActivity.this, "正在获取用户信息", "请等待……");
	}
	
	private void dismissDialog() {
        // Guards against callbacks that arrive when no dialog is showing, such as a cancel right
        // after login starts.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
	
    @Override
    public void onResume() {
        super.onResume();
        LogUtil.i(TAG, "onResume");
        // Page and session tracking start here and end in onPause, so the two must stay paired.
        MobclickAgent.onPageStart(LoginActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.i(TAG, "onPause");
        MobclickAgent.onPageEnd(LoginActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }
}
