/*
 * Joins the bodies of every PDU in an SMS_RECEIVED broadcast into one text and takes the first
 * four digits that follow the 验证码： label. The code is then sent out as event data. A broadcast
 * with another action, no extras, no PDUs or no match fires nothing.
 */
package com.torsazo.wenwen.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.event.Event;
import com.torsazo.wenwen.core.event.EventCenter;
import com.torsazo.wenwen.core.event.EventParam;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the verification code out of the SMS that PhoneVerifyService sends
 * ("...验证码：1234，...") and fires event "30002" with the code as data.
 */
public class SMSReceive extends BroadcastReceiver {
    private static final String TAG = "SMSReceive";
    private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
    /**
     * This needs the full-width colon, and an ASCII colon does not match. There is no digit
     * boundary, so "验证码：12345" yields "1234".
     */
    private static final Pattern CODE_PATTERN = Pattern.compile("验证码：(\\d{4})");

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SMS_RECEIVED.equals(intent.getAction())) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        Object[] pdus = (Object[]) bundle.get("pdus");
        if (pdus == null) {
            return;
        }
        // This tells createFromPdu which PDU encoding the platform delivered.
        String format = bundle.getString("format");
        StringBuilder body = new StringBuilder();
        // A long SMS arrives as several PDUs. Appending them in order lets a label split across
        // two parts still match.
        for (Object pdu : pdus) {
            SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu, format);
            if (message != null && message.getMessageBody() != null) {
                body.append(message.getMessageBody());
            }
        }
        Matcher matcher = CODE_PATTERN.matcher(body);
        // find() scans anywhere in the text, and only the first match is used.
        if (matcher.find()) {
            String code = matcher.group(1);
            LogUtil.d(TAG, "verification code received");
            EventCenter.triggerEvent(new Event(Event.EventID.USER_VERIFICATION_CODE),
                    new EventParam(this, code));
        }
    }
}
