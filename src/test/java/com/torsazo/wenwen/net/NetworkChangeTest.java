/*
 * Checks that requests made through NetService follow Android's connectivity state as changed
 * through the shadow ConnectivityManager and announced by the CONNECTIVITY_ACTION broadcast. Each
 * request clears the result field and names onDone as its callback, and Host.until waits until
 * that callback has stored an answer. The replacement server's push-user store then shows which
 * client ids actually reached it.
 */
package com.torsazo.wenwen.net;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torsazo.replacement.ReplacementServer;
import com.torsazo.wenwen.Host;
import com.torsazo.wenwen.core.exception.NetworkException;
import com.torsazo.wenwen.core.manager.Callback;
import com.torsazo.wenwen.core.manager.CallbackResult;
import com.torsazo.wenwen.core.net.NetService;
import com.torsazo.wenwen.core.net.RequestFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkChangeTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private CallbackResult result;

    @After
    public void tearDown() {
        Host.reset();
    }

    /**
     * Named by string in the Callback built in request, so renaming it breaks that lookup.
     */
    public void onDone(CallbackResult result) {
        this.result = result;
    }

    /** A lost connection, as Android broadcasts it, makes requests fail; a regained one lets them through. */
    @Test
    public void connectivityBroadcastSteersRequests() {
        ReplacementServer server = Host.server();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager connectivity = shadowOf(manager);
        // Kept so the original online state can be restored after the disconnect.
        NetworkInfo online = manager.getActiveNetworkInfo();
        // The first request runs while online and is only awaited, with no checks.
        request("cid-1");
        Host.until(() -> result != null);

        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // The broadcast lets the app's receivers see the new shadow state. idleFor(0) runs them
        // before the next request is made.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.idleFor(0);
        request("cid-2");
        Host.until(() -> result != null);
        // Offline, the request fails with a NetworkException, and the final check confirms cid-2
        // never reached the server.
        assertEquals(CallbackResult.Status.FAIL, result.getStatus());
        assertTrue(result.getResult() instanceof NetworkException);

        connectivity.setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.idleFor(0);
        request("cid-3");
        Host.until(() -> result != null);
        assertEquals(CallbackResult.Status.SUCCESS, result.getStatus());
        assertFalse(server.getPushUsers().toString().contains("cid-2"));
        assertTrue(server.getPushUsers().toString().contains("cid-3"));
    }

    private void request(String clientId) {
        // Cleared first so Host.until waits for this request's answer, not the previous one.
        result = null;
        new NetService(new Callback(this, "onDone")).postPushUser(RequestFactory.createPushUser(clientId));
    }
}
