package com.elvivik.paleochallenge;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import com.elvivik.paleochallenge.activities.PCParentActivity;
import com.elvivik.paleochallenge.utils.AppPreferences;
import com.elvivik.paleochallenge.utils.RequestManager;

public class RequestTest extends AppTest {

    static final String API = "https://www.service.example/v1.5/api/";

    @Test
    public void replyReachesItsBranchAndErrorReplyShowsTheServersMessage() throws Exception {
        account("ann@example.com", "secret1");
        PCParentActivity activity = startApp();
        ArrayList active = ((RequestManager) ReflectionHelpers.getField(activity, "apiClient")).getActiveRequests();
        activity.sendRequest(API + "lostPassword", new JSONObject().put("email", "ann@example.com"), null, false, null, "", null);
        assertTrue(active.contains(API + "lostPassword"));
        idleUntil(() -> dialogText().contains(activity.getString(R.string.user_find_password_confirmation)));
        assertFalse(active.contains(API + "lostPassword"));

        activity.sendRequest(API + "lostPassword", new JSONObject().put("email", "nobody@example.com"), null, false, null, "", null);
        idleUntil(() -> dialogText().equals("Error | No account exists for this email address."));
    }

    @Test
    public void connectionFailureShowsConnectionError() throws Exception {
        PCParentActivity activity = startApp();
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("paleochallenge.host", "http://127.0.0.1:" + closed.getLocalPort());
        activity.sendRequest(API + "lostPassword", new JSONObject().put("email", "ann@example.com"), null, false, null, "", null);
        idleUntil(() -> dialogText().equals("Error | " + activity.getString(R.string.connection_error)));
    }

    @Test
    public void pictureIsStoredUnderItsPrefixedNameAndReachesTheScreenByItsId() throws Exception {
        account("ann@example.com", "secret1");
        PCParentActivity activity = startApp();
        logIn(activity, "ann@example.com", "secret1");
        String id = AppPreferences.getInstance().getString("user_profile_image_id_key", "-1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        server.backend().call("updatePicture", new JSONObject().put("picture_id", id).put("data_type", "image/png")
                .put("data", Base64.getEncoder().encodeToString(png.toByteArray())));
        View drawer = activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        activity.sendRequest(API + "getPicture/" + id, new JSONObject(), null, true, null, "", id);
        idleUntil(() -> shown(drawer, R.id.imageChallengeImage));
        assertTrue(new File(activity.getFilesDir(), "paleoChallenge_" + id).exists());
    }
}
