/*
 * Sends phone verification codes through an SMS gateway. The public validate methods queue a named
 * method of this class on TaskManager under the "phone_varify" key, along with the phone number
 * and the caller's Callback. validateEMayPhone sends the code and returns it, and
 * validateEMayRegister registers the account key with the gateway when a send is refused.
 */
package com.torsazo.wenwen.core.social;

import android.annotation.SuppressLint;

import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.manager.Callback;
import com.torsazo.wenwen.core.manager.TaskManager;
import com.torsazo.wenwen.core.net.NetCaller;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.Random;

/**
 * Sends verification codes to phone numbers by SMS.
 */
@SuppressLint("DefaultLocale")
public class PhoneVerifyService {


    private static final String TAG = "PhoneVerifyService";

    private static final String EMAY_NUMBER = "YOUR_EMAY_CDKEY";
    private static final String EMAY_PASSWORD = "YOUR_EMAY_PASSWORD";

    private static final String EMAY_SMS_URL =
            "http://sdk4report.eucp.b2m.cn:8080/sdkproxy/sendsms.action";

    private static final String EMAY_REGIST_URL =
            "http://sdk4report.eucp.b2m.cn:8080/sdkproxy/regist.action";

    private static final String SMS_TEMPLATE = "示例应用验证码：%s，退订回复TD【示例应用】";

    private Callback callback;

    public PhoneVerifyService(Callback callback) {
        this.callback = callback;
    }

    public void emayValidate(String phone) {
        TaskManager.getInstance().startAsynTask("phone_varify",
                false, callback, this, "validateEMayPhone",
                phone);
    }

    public void tianyiValidate(String phone) {
        TaskManager.getInstance().startAsynTask("phone_varify",
                false, callback, this, "validateTianyiPhone",
                phone);
    }

    /**
     * Sends a four-digit verification code to the phone number through the
     * Emay SMS gateway, registering and retrying once if sending fails.
     *
     * @param phone phone number to be validate
     * @return the verification code that was sent
     * @throws Exception when the retry is refused too
     */
    public String validateEMayPhone(String phone) throws Exception {
        Random random = new SecureRandom();
        // nextFloat is in [0, 1), so the value runs from 0 to 9998; %04d pads it to four digits,
        // e.g. 42 becomes "0042".
        int verifyCode = (int) (random.nextFloat() * 9999);
        String code = String.format(Locale.US, "%04d", verifyCode);
        NetCaller caller = new NetCaller(EMAY_SMS_URL);
        caller.addParam("cdkey", EMAY_NUMBER);
        caller.addParam("password", EMAY_PASSWORD);
        caller.addParam("phone", phone);
        caller.addParam("message", String.format(SMS_TEMPLATE, code));

        String resp = caller.call(NetCaller.Method.POST);
        LogUtil.d(TAG, resp);
        // A reply counts as success only if it contains an error code of 0; anything else triggers
        // one registration and a single resend through the same caller and parameters.
        if (!resp.contains("<error>0</error>")) {
            // Registration errors are swallowed, so the resend happens regardless of its outcome.
            validateEMayRegister();
            resp = caller.call(NetCaller.Method.POST);
            if (!resp.contains("<error>0</error>")) {
                // After a second refusal no code is returned; the exception carries the gateway
                // reply.
                throw new Exception("sms not sent: " + resp);
            }
        }
        return code;
    }

    public void validateEMayRegister() {
        // regist
        NetCaller caller = new NetCaller(EMAY_REGIST_URL);
        caller.addParam("cdkey", EMAY_NUMBER);
        caller.addParam("password", EMAY_PASSWORD);
        // Errors are ignored here; validateEMayPhone judges the outcome by the resend's reply
        // instead.
        try {
            String resp = caller.call(NetCaller.Method.GET);
            LogUtil.d(TAG, resp);
        } catch (Exception e) {
        }
    }
}
