/*
 * Exercises the picture flows: a camera capture cropped and uploaded with a new challenge, a
 * challenge picture fetched into the file cache, and gallery and file-URI picks uploaded as the
 * challenge picture. It also checks that undecodable files give no bitmap and are left in place. A
 * Robolectric camera shadow hands back a fixed JPEG, and only while the preview runs. camera()
 * prepares a capture activity whose surface has reported its size. shoot() then runs that activity
 * for the intent the app started, reads the saved file back through the content resolver and
 * returns the result to the app. challengePicture reads what the backend stored for a user's first
 * challenge, so tests poll it until the upload arrives.
 */
package com.elvivik.paleochallenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;

import com.elvivik.paleochallenge.activities.PCParentActivity;
import com.elvivik.paleochallenge.camera.CameraActivity;
import com.elvivik.paleochallenge.navigation.LandingFragment;
import com.elvivik.paleochallenge.utils.AppPreferences;
import com.elvivik.paleochallenge.utils.ImageFileCache;
import com.elvivik.paleochallenge.utils.ImageLoader;
import com.elvivik.paleochallenge.utils.ImageUtils;

public class PictureTest extends AppTest {

    /** The device's camera: takes a picture only while previewing, stops the preview and hands the picture callback the JPEG in {@link #jpeg}. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Static so the shadow instance can reach it; camera() sets it before each capture
         * activity is built.
         */
        static byte[] jpeg;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpegCallback) {
            // Taking a picture stops the preview, so a second shutter press before the preview
            // restarts reaches this throw.
            if (!isPreviewing()) throw new RuntimeException("takePicture failed");
            stopPreview();
            // The callback gets the JPEG bytes with a null Camera argument.
            jpegCallback.onPictureTaken(jpeg, null);
        }
    }

    /** Opens the capture screen for this intent on a device with a camera, its preview running. */
    static ActivityController<CameraActivity> camera(Intent intent) {
        // Declares a camera feature, so the activity runs as it would on a device with a camera.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // Registers the Media provider under the "media" authority, where shoot later looks up the
        // saved capture.
        Robolectric.setupContentProvider(Media.class, "media");
        // Supplies a landscape 1280 by 720 JPEG as the picture every shutter press returns.
        JpegCamera.jpeg = jpeg(1280, 720);
        ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        // Reports a portrait 720 by 1280 surface after setup, as a real surface would once it is
        // shown.
        shadowOf((SurfaceView) camera.get().findViewById(R.id.surface)).getFakeSurfaceHolder().emitSurfaceChanged(0, 720, 1280);
        return camera;
    }

    /** Runs the capture screen the app started for a result and presses the shutter; returns the saved picture, handed back to the app. */
    static Bitmap shoot(PCParentActivity app) {
        ShadowActivity.IntentForResult asked = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), asked.intent.getComponent().getClassName());
        // A copy of the requested intent is used, so the extras the app set reach the capture
        // activity.
        ActivityController<CameraActivity> camera = camera(new Intent(asked.intent));
        click(camera.get().getWindow().getDecorView(), R.id.target);
        idleUntil(() -> camera.get().isFinishing());
        // The activity is taken through pause, stop and destroy before its result is read, as it
        // would be after finishing.
        camera.pause().stop().destroy();
        ShadowActivity cam = shadowOf(camera.get());
        assertEquals(Activity.RESULT_OK, cam.getResultCode());
        // The result URI points at a media row whose column 1 holds the saved file's path.
        Cursor row = app.getContentResolver().query(cam.getResultIntent().getData(), null, null, null, null);
        row.moveToFirst();
        Bitmap saved = BitmapFactory.decodeFile(row.getString(1));
        row.close();
        // The result is handed back to the app for the same intent, so the app continues as if the
        // camera returned.
        shadowOf(app).receiveResult(asked.intent, cam.getResultCode(), cam.getResultIntent());
        return saved;
    }

    @Test
    @Config(shadows = JpegCamera.class)
    public void menuKeyPressedAgainDuringACaptureTakesNoSecondPicture() {
        ActivityController<CameraActivity> camera = camera(new Intent().putExtra("type", 1));
        // The second MENU press arrives while the first capture is under way; with the shadow, a
        // second takePicture would throw, so the test passes only if the screen finishes with
        // RESULT_OK.
        for (int i = 0; i < 2; i++)
            camera.get().onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        idleUntil(() -> camera.get().isFinishing());
        camera.pause().stop().destroy();
        assertEquals(Activity.RESULT_OK, shadowOf(camera.get()).getResultCode());
    }

    /** The picture id of the challenge this user made first. */
    private String challengePictureId(int userId) throws org.json.JSONException {
        // Reads the first entry of "admin_challenges" in the search reply for this user.
        return server.backend().call("searchChallenges", new JSONObject().put("user_id", userId))
                .getJSONArray("admin_challenges").getJSONObject(0).getString("picture_id");
    }

    /** The picture stored under the picture id of the challenge this user made first, decoded (null until uploaded). */
    private Bitmap challengePicture(int userId) {
        try {
            String id = challengePictureId(userId);
            // The backend returns null for a picture id with no upload yet.
            if (server.backend().picture(id) == null) return null;
            byte[] data = server.backend().picture(id).data;
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (org.json.JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    @Config(shadows = JpegCamera.class)
    public void cameraPictureIsCroppedAndUploadedWithTheNewChallenge() throws Exception {
        PCParentActivity a = createChallengeStepTwo();
        View page = current(a).getView();
        click(page, R.id.dateSelBtn);
        // Accepts the date picker's default date before choosing to participate.
        press(DialogInterface.BUTTON_POSITIVE);
        click(page, R.id.yesRB);
        click(page, R.id.challengeIV);
        // In the image source chooser, item 1 starts the camera capture that shoot then runs.
        pickItem(1);
        Bitmap shot = shoot(a);
        // The 1280 by 720 capture is saved as a 400 by 400 square.
        assertEquals(400, shot.getWidth());
        assertEquals(400, shot.getHeight());
        // The picture view is tagged with the temporary file name once the crop has been applied,
        // and the form is submitted only after that.
        idleUntil(() -> "paleoChallengeTemp.jpeg".equals(page.findViewById(R.id.challengeIV).getTag()));
        click(page, R.id.createBtn);
        press(DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> current(a) instanceof LandingFragment);
        Bitmap uploaded = challengePicture(1);
        // The picture stored with the new challenge is 600 by 600, not the 400 by 400 saved file.
        assertEquals(600, uploaded.getWidth());
        assertEquals(600, uploaded.getHeight());
    }

    /** Ann's own challenge, begun yesterday; returns the app with her logged in. */
    private PCParentActivity ownChallenge(int me) throws Exception {
        // Starts one day ago and lasts thirty days, in epoch seconds.
        long start = System.currentTimeMillis() / 1000 - 86400;
        server.backend().call("createChallenge", new JSONObject().put("user_id", me).put("name", "Spring").put("format", 2)
                .put("paleo_level", 1).put("start_date", start).put("end_date", start + 30 * 86400).put("participating", true));
        PCParentActivity a = startApp();
        // The password must match the one the account was created with.
        logIn(a, "ann@example.com", "pw");
        return a;
    }

    @Test
    public void challengePictureIsFetchedForAUserWithoutProfilePicture() throws Exception {
        int me = account("ann@example.com", "pw");
        PCParentActivity a = ownChallenge(me);
        String id = challengePictureId(me);
        uploadPicture(id, 40, 40);
        // "-1" as the profile image id stands for a user without a profile picture, the case in
        // which the challenge picture is fetched and cached under "paleoChallenge_" plus its id.
        AppPreferences.getInstance().getEditor().putString("user_profile_image_id_key", "-1").commit();
        click(current(a).getView(), R.id.homeMyChallengeIB);
        idleUntil(() -> current(a) instanceof LandingFragment);
        idleUntil(() -> new File(a.getFilesDir(), "paleoChallenge_" + id).exists());
    }

    @Test
    public void galleryPickIsUploadedAsTheChallengePicture() throws Exception {
        int me = account("ann@example.com", "pw");
        PCParentActivity a = ownChallenge(me);
        click(current(a).getView(), R.id.homeMyChallengeIB);
        idleUntil(() -> current(a) instanceof LandingFragment);
        click(current(a).getView(), R.id.imageChallengeImage);
        // Item 0 of the chooser starts a content picker, and returnPicture answers it with an 800
        // by 600 file.
        pickItem(0);
        assertEquals(Intent.ACTION_GET_CONTENT, returnPicture(a, new File(a.getExternalFilesDir(null), "beach.jpg"), 800, 600).getAction());
        // The upload happens later, so the test polls the backend until a picture is stored.
        idleUntil(() -> challengePicture(me) != null);
        assertEquals(800, challengePicture(me).getWidth());
        ImageView shown = current(a).getView().findViewById(R.id.imageChallengeImage);
        assertTrue(shown.getDrawable() instanceof BitmapDrawable);
        // a picker that answers with a file URI
        click(current(a).getView(), R.id.imageChallengeImage);
        pickItem(0);
        File file = new File(a.getExternalFilesDir(null), "shore.jpg");
        java.nio.file.Files.write(file.toPath(), jpeg(640, 480));
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idleUntil(() -> challengePicture(me).getWidth() == 640);
    }

    @Test
    public void pictureThatFailsToDecodeIsKeptAndGivesNoBitmap() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "paleoChallenge_7");
        java.nio.file.Files.write(f.toPath(), new byte[] { 1, 2, 3 });
        // Robolectric normally accepts invalid image data; disabling that makes the three-byte
        // file fail to decode.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // Both the shared cache and a new loader are checked, and each must return null while
        // leaving the file at its 3 bytes.
        for (ImageLoader loader : new ImageLoader[] { ImageFileCache.getInstance(), new ImageLoader(RuntimeEnvironment.getApplication(), false) }) {
            assertNull(loader.loadFromDisk(f.getName(), null));
            assertEquals(3, f.length());
        }
        // The thumbnail decoder also returns null for the same file instead of throwing.
        assertNull(ImageUtils.decodeThumbnail(RuntimeEnvironment.getApplication(), f.getPath()));
    }
}
