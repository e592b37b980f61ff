/*
 * Tests the phone-control card. A spoken command switches a setting as soon as the answer is
 * shown, and the card's tiles and brightness bar change Wi-Fi, the ringer, brightness and its
 * mode. Each test starts with brightness 132 and Bluetooth off. Results are read from the system
 * services, the Settings.System store, the latest toast and the drawable resource behind each tile
 * icon.
 */
package com.torsazo.wenwen.cards;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.Host;
import com.torsazo.wenwen.ui.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.torsazo.wenwen.cards.Answers.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ControlCardTest {
    private final ContentResolver settings = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void setUp() {
        // A fixed starting value, so that one step up lands on a known 173.
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS, 132);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
    }

    @After
    public void tearDown() {
        Host.reset();
    }

    /**
     * Identifies the icon by the drawable resource it was created from, through the shadow of the
     * ImageView's drawable.
     */
    private static int icon(HomeActivity home, int id) {
        return shadowOf(((ImageView) home.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** "打开蓝牙" turns Bluetooth on; the tiles switch Wi-Fi, ringer and auto brightness, the bar sets brightness. */
    @Test
    public void commandAndTilesSwitchThePhone() throws Exception {
        // With content 1, 蓝牙 and the query 打开蓝牙, Bluetooth is already on once the answer is shown,
        // with no tap.
        HomeActivity home = show(answer("scrollview", "control_one", "打开蓝牙", item("", "1", "蓝牙")));
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals("蓝牙已打开", ShadowToast.getTextOfLatestToast());
        // The state-changed broadcast is sent by hand, and the 50 ms run delivers it before the
        // icon is checked.
        home.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        Host.idleFor(50);
        assertEquals(R.drawable.voiceaction_bluetoth, icon(home, R.id.controller_bluetooth_imageview));

        WifiManager wifi = (WifiManager) home.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The starting state is read rather than set, so the check holds whether Wi-Fi begins on
        // or off. One tap flips it, and the icon is grey when Wi-Fi ends up off.
        boolean wifiWasOn = wifi.isWifiEnabled();
        home.findViewById(R.id.controller_wifi).performClick();
        assertEquals(!wifiWasOn, wifi.isWifiEnabled());
        assertEquals(wifiWasOn ? R.drawable.wifi_grey : R.drawable.wifi, icon(home, R.id.controller_wifi_imageview));

        AudioManager audio = (AudioManager) home.getSystemService(Context.AUDIO_SERVICE);
        home.findViewById(R.id.controller_voice_imageview).performClick();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());

        ((SeekBar) home.findViewById(R.id.seekBar_bright)).setProgress(41);
        // The bar writes through at once: progress 41 is stored as brightness 91.
        assertEquals(91, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS));
        // Tapping the brightness tile switches the mode to automatic and the icon to
        // auto_brightness.
        home.findViewById(R.id.controller_bright_imageview).performClick();
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
                Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(R.drawable.auto_brightness, icon(home, R.id.controller_bright_imageview));
    }

    /** "调亮屏幕" moves brightness up one step: 132 (40%) to 173 (60%). */
    @Test
    public void brightnessUpGoesOneStep() throws Exception {
        show(answer("scrollview", "control_one", "调亮屏幕", item("", "3", "亮度")));
        // One step up from 132 gives 173, and the toast reports it as 60%.
        assertEquals(173, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS));
        assertEquals("屏幕亮度60%", ShadowToast.getTextOfLatestToast());
    }
}
