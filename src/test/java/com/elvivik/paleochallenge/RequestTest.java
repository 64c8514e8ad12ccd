/*
 * Calls activity.sendRequest and checks the error dialogs and a round trip of user data. With no
 * active network the connection error dialog must appear. With a network present but the
 * paleochallenge.host property pointing at a closed port, the server error dialog must appear
 * instead. The second test stores non-Latin names through editAccount and waits until they come
 * back in the preferences unchanged.
 */
package com.elvivik.paleochallenge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.elvivik.paleochallenge.activities.PCParentActivity;
import com.elvivik.paleochallenge.utils.AppPreferences;

public class RequestTest extends AppTest {

    static final String API = "https://www.service.example/v1.5/api/";

    @Test
    public void noNetworkShowsConnectionErrorAndNoReplyShowsServerError() throws Exception {
        PCParentActivity activity = startApp();
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is the no-connection case.
        shadowOf(network).setActiveNetworkInfo(null);
        activity.sendRequest(API + "lostPassword", new JSONObject().put("email", "ann@example.com"), null, false, null, "", null);
        idleUntil(() -> dialogText().equals("Error | " + activity.getString(R.string.connection_error)));

        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Port 0 picks a free port, and closing the socket leaves nothing listening there, so the
        // request fails while connecting.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // The test sets this property to send the next request to the closed port.
        System.setProperty("paleochallenge.host", "http://127.0.0.1:" + closed.getLocalPort());
        activity.sendRequest(API + "lostPassword", new JSONObject().put("email", "ann@example.com"), null, false, null, "", null);
        idleUntil(() -> dialogText().equals("Error | " + activity.getString(R.string.error_server)));
    }

    @Test
    public void nonLatinNamesReachTheBackendAndComeBackIntact() throws Exception {
        int me = account("ann@example.com", "pw");
        PCParentActivity activity = startApp();
        logIn(activity, "ann@example.com", "pw");
        activity.sendRequest(API + "editAccount", new JSONObject().put("user_id", me).put("first_name", "Łódź").put("last_name", "Иванова"), null, false, null, "", "-1");
        AppPreferences prefs = AppPreferences.getInstance();
        // The reply is handled asynchronously, so the test idles until the last name arrives
        // before comparing both names.
        idleUntil(() -> prefs.getString("user_last_name_key", "").length() > 0);
        // The letters lie outside Latin-1, so both names must survive encoding to the backend and
        // back unchanged.
        assertEquals("Łódź Иванова", prefs.getString("user_first_name_key", "") + " " + prefs.getString("user_last_name_key", ""));
    }
}
