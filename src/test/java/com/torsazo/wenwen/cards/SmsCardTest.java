/*
 * Tests the sms_two card. setUp registers a dynamic-proxy ISms binder service so SmsManager works
 * under Robolectric, clears the last sent message and loads two mobile contacts into
 * PhoneContacts. Each test asks through CallCardTest.ask and lets the countdown pass with
 * waitCountdown. It then reads the last text the SmsManager shadow recorded.
 */
package com.torsazo.wenwen.cards;

import android.os.Binder;
import android.os.IInterface;
import android.telephony.SmsManager;
import android.widget.EditText;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.Host;
import com.torsazo.wenwen.ui.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.lang.reflect.Proxy;

import static android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
import static com.torsazo.wenwen.cards.CallCardTest.ask;
import static com.torsazo.wenwen.cards.CallCardTest.waitCountdown;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmsCardTest {
    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        // A phone that can text: Robolectric has no SMS service, which SmsManager.divideMessage asks
        // for the SIM to use; this one answers with defaults (subscription 1).
        Class<?> sms = Class.forName("com.android.internal.telephony.ISms");
        // The proxy answers asBinder with a new Binder, methods returning int with 1 and methods
        // returning boolean with false; every other method returns null.
        Object service = Proxy.newProxyInstance(sms.getClassLoader(), new Class<?>[] {sms},
                (proxy, method, args) -> method.getName().equals("asBinder") ? new Binder()
                        : method.getReturnType() == int.class ? (Object) 1
                        : method.getReturnType() == boolean.class ? (Object) false : null);
        // Registered under the isms service name, where SmsManager looks the service up.
        ShadowServiceManager.addBinderService("isms", (Class<? extends IInterface>) sms, (IInterface) service);
        // Cleared so that lastSent starts null and the assertNull checks see only this test's
        // sends.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        // Two mobile contacts with different numbers; the query 张三 must resolve to 13800000001.
        PhoneContacts.put(new Object[] {"张三", "13800000001", TYPE_MOBILE}, new Object[] {"李四", "13700000003", TYPE_MOBILE});
    }

    @After
    public void tearDown() {
        Host.reset();
    }

    private static ShadowSmsManager.TextSmsParams lastSent() {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    /** One hit: the answer's text is sent to the contact 3 s later. */
    @Test
    public void oneContactGetsTheTextAfterThreeSeconds() throws Exception {
        ask("sms_two", "zhangsan", "张三", "晚点到");
        // Nothing is sent while the countdown runs; the send happens only after waitCountdown.
        assertNull(lastSent());
        waitCountdown();
        assertEquals("13800000001", lastSent().getDestinationAddress());
        assertEquals("晚点到", lastSent().getText());
    }

    /** Editing stops the countdown; the send button sends the edited text. */
    @Test
    public void sendButtonSendsTheEditedText() throws Exception {
        HomeActivity home = ask("sms_two", "zhangsan", "张三", "晚点到");
        // Tapping this view stops the countdown, so after the wait nothing has been sent and only
        // the send button sends the edited text.
        home.findViewById(R.id.message_already_textview).performClick();
        ((EditText) home.findViewById(R.id.message_container_edittext)).setText("晚半小时到");
        waitCountdown();
        assertNull(lastSent());
        home.findViewById(R.id.sms_send_textview).performClick();
        assertEquals("晚半小时到", lastSent().getText());
    }
}
