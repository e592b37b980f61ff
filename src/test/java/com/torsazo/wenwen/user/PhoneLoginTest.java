/*
 * Opens the phone login screen through its deep link and requests a code, which the server records
 * as an SMS to the number. The code is then entered, typed or carried in a broadcast SMS that the
 * screen reads, first wrong and then right. A wrong code must leave the user without a phone. The
 * right one must finish the screen and leave the number on the server account of the current uid.
 * requestCode and sms are the shared helpers, and Host.reset clears state between the two tests.
 */
package com.torsazo.wenwen.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.torsazo.cmww2.R;
import com.torsazo.replacement.ReplacementServer;
import com.torsazo.wenwen.Host;
import com.torsazo.wenwen.core.manager.UserManager;
import com.torsazo.wenwen.core.util.IntentUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 12b: phone login with the code sent through the SMS gateway, typed or read from the SMS. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {

    @After
    public void tearDown() {
        Host.reset();
    }

    /** Opens /login?type=phone, enters the number and asks for a code; returns the code the gateway sent. */
    private String requestCode(Activity login, String phone) {
        ReplacementServer server = Host.server();
        ((EditText) login.findViewById(R.id.phone_edittext)).setText(phone);
        assertTrue(login.findViewById(R.id.phone_valid_button).isEnabled());
        login.findViewById(R.id.phone_valid_button).performClick();
        // Waits until a message for this phone exists; the last one for the number is taken, so a
        // code from an earlier request for the same number cannot be used.
        Host.until(() -> server.getSmsMessages().stream().anyMatch(m -> phone.equals(m.getString("phone"))));
        String text = server.getSmsMessages().stream().filter(m -> phone.equals(m.getString("phone")))
                .reduce((a, b) -> b).get().getString("message");
        // The first run of four digits in the message is the code; for a text ending "4821" the
        // result is 4821.
        Matcher code = Pattern.compile("(\\d{4})").matcher(text);
        assertTrue(code.find());
        Host.idleFor(100);
        return code.group(1);
    }

    @Test
    public void typedCodeBindsThePhone() throws Exception {
        Activity login = Host.open(IntentUtil.createDefault("torsazo://chumenwenwen/login?type=phone"));
        String code = requestCode(login, "13800000001");
        EditText codeField = (EditText) login.findViewById(R.id.phone_violation_code_edittext);
        // The wrong code is 0000 unless the real code is 0000, in which case it is 1111, so it
        // never matches.
        codeField.setText(code.equals("0000") ? "1111" : "0000");
        login.findViewById(R.id.phone_login_button).performClick();
        Host.idleFor(300);
        // After the wrong code is submitted the user still has no phone.
        assertFalse(UserManager.getInstance().getUser().hasPhone());

        codeField.setText(code);
        login.findViewById(R.id.phone_login_button).performClick();
        Host.until(login::isFinishing);
        String uid = UserManager.getInstance().getUser().uid;
        assertEquals("13800000001", Host.server().getAccounts().get(uid).getString("phone"));
    }

    @Test
    public void incomingSmsFillsTheCodeAndBindsOnlyWhenItMatches() throws Exception {
        Activity login = Host.open(IntentUtil.createDefault("torsazo://chumenwenwen/login?type=phone"));
        String code = requestCode(login, "13800000002");
        EditText codeField = (EditText) login.findViewById(R.id.phone_violation_code_edittext);
        String wrong = code.equals("0000") ? "1111" : "0000";
        login.sendBroadcast(sms("示例应用验证码：" + wrong + "，退订回复TD【示例应用】"));
        // Advances the main looper clock by 1.1 seconds so that any work the SMS handling
        // scheduled within that time runs before the field is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Host.idleFor(300);
        // The wrong code from the SMS must fill the field yet must not bind the phone.
        assertEquals(wrong, codeField.getText().toString());
        assertFalse(UserManager.getInstance().getUser().hasPhone());

        // The login button is never pressed after this SMS: filling the right code must be enough
        // to bind the phone and finish the screen.
        login.sendBroadcast(sms("示例应用验证码：" + code + "，退订回复TD【示例应用】"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Host.until(login::isFinishing);
        assertEquals(code, codeField.getText().toString());
        String uid = UserManager.getInstance().getUser().uid;
        assertEquals("13800000002", Host.server().getAccounts().get(uid).getString("phone"));
    }

    /** SMS_RECEIVED as the phone delivers it: one 3GPP SMS-DELIVER PDU, text in UCS-2. */
    private static Intent sms(String text) {
        // For these characters UCS-2 and UTF-16BE give the same bytes, two per character, so a
        // 20-character text gives a 40-byte body.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        byte[] head = {0x00, 0x04, 0x0d, (byte) 0x91, 0x68, 0x31, 0x08, 0x00, 0x00, 0x00, (byte) 0xf0,
                0x00, 0x08, 0x42, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00, (byte) body.length};
        byte[] pdu = new byte[head.length + body.length];
        System.arraycopy(head, 0, pdu, 0, head.length);
        System.arraycopy(body, 0, pdu, head.length, body.length);
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // "pdus" holds one array entry per message part, here a single one, and "format" tells the
        // platform's parser which PDU encoding to read.
        intent.putExtra("pdus", new Object[] {pdu});
        intent.putExtra("format", "3gpp");
        return intent;
    }
}
