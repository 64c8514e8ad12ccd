/*
 * Launches the app from its launcher intent and follows each started activity, building it with
 * Robolectric, until the parent activity shows a tab. The splash and, when it is started, the
 * video screen are each launched, printed and then left through the application's next started
 * activity. Both start calls run in one test, so whatever the first start leaves behind is
 * expected to make the second one skip the video. The back test checks that leaving needs a
 * confirmed dialog.
 */
package com.elvivik.paleochallenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import com.elvivik.paleochallenge.activities.PCParentActivity;
import com.elvivik.paleochallenge.activities.PCVideoActivity;
import com.elvivik.paleochallenge.fragments.HomeFragment;

/**
 * The start: what Android does when the app's icon is tapped, from the manifest's launcher on.
 * README's start command runs this test; it prints the visible texts of each screen.
 */
public class StartTest extends AppTest {

    @Test
    public void firstStartShowsVideoThenHomeAndSecondStartGoesStraightHome() throws Exception {
        assertEquals("splash > video > Home", start());
        assertEquals("splash > Home", start());
    }

    @Test
    public void backAsksBeforeLeaving() {
        PCParentActivity home = startApp();
        home.onBackPressed();
        // The confirmation dialog has no title, hence the leading " | ".
        assertEquals(" | " + home.getString(R.string.back_button_click_confirmation), dialogText());
        assertFalse(home.isFinishing());
        // Only after confirming may the activity finish.
        confirm();
        assertTrue(home.isFinishing());
    }

    /** Launches the app and follows it to Home; returns the screens passed. */
    private String start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        StringBuilder path = new StringBuilder("splash");
        Activity screen = launch(intent);
        show("splash", screen);
        // Advances the main looper by two seconds, which must cover the splash's delay before it
        // starts the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        intent = shadowOf(app).getNextStartedActivity();
        // The splash starts either the video or the parent activity, and this check tells them
        // apart.
        if (intent.getComponent().getClassName().equals(PCVideoActivity.class.getName())) {
            screen = launch(intent);
            show("video", screen);
            path.append(" > video");
            // Tapping skip starts the next activity, read the same way as after the splash.
            screen.findViewById(R.id.skipBTN).performClick();
            intent = shadowOf(app).getNextStartedActivity();
        }
        PCParentActivity home = (PCParentActivity) launch(intent);
        // Waits until the navigator has a current tab, because that is set only after the main
        // looper runs.
        idleUntil(() -> home.getNavigator().getCurrentTab() != null);
        show("Home", home);
        // Home is added only when the opened tab is HomeFragment, so a different first tab makes
        // the returned path mismatch.
        if (home.getNavigator().getCurrentTab().fragment instanceof HomeFragment) path.append(" > Home");
        return path.toString();
    }

    private static Activity launch(Intent intent) throws Exception {
        // The class comes from the intent's component. setup runs create, start and resume, so the
        // screen is visible when it is returned.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void show(String step, Activity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        // Prints one "[step] texts" line per screen for the README's start command.
        System.out.println("[" + step + "] " + texts(screen));
    }
}
