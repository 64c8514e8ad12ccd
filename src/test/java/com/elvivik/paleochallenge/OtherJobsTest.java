/*
 * Covers screens outside the challenge flow: sending feedback, valid or not and across a rebuilt
 * activity, and FAQs opened from two places. It also checks the info popups shown while creating a
 * challenge, the store fallback when sharing without Twitter, and the video screen's skip back to
 * the running app. The feedback helper opens the form from the drawer, fills it and submits.
 * Several tests call controller.recreate() to rebuild the activity and then read the new instance
 * from controller.get(). The other helpers and the starting steps come from AppTest.
 */
package com.elvivik.paleochallenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.elvivik.paleochallenge.activities.PCParentActivity;
import com.elvivik.paleochallenge.activities.PCVideoActivity;
import com.elvivik.paleochallenge.fragments.FaqsFragment;
import com.elvivik.paleochallenge.fragments.FeedbackFragment;
import com.elvivik.paleochallenge.fragments.HomeFragment;

public class OtherJobsTest extends AppTest {

    private static View feedback(PCParentActivity a, String email, String body) {
        drawer(a, "Feedback");
        View v = current(a).getView();
        // The fragment type is checked before typing, so a failed navigation shows up as an
        // assertion failure rather than a missing view.
        assertTrue(current(a) instanceof FeedbackFragment);
        type(v, R.id.feedbackEmailET, email);
        type(v, R.id.feedbackContentET, body);
        click(v, R.id.feedbackSubmitBTN);
        return v;
    }

    @Test
    public void feedbackIsSentAndThanked() {
        PCParentActivity a = startApp();
        feedback(a, "ann@example.com", "More recipes please");
        // The thank-you dialog appears only after the send completes, so the test polls for its
        // text; the app is then back on home.
        idleUntil(() -> dialogText().contains("Thank you for your feedback."));
        assertTrue(current(a) instanceof HomeFragment);
    }

    @Test
    public void feedbackOpenedAfterTheScreenIsRebuiltLeavesNoOldCopy() {
        drawer(startApp(), "Feedback");
        controller.recreate();
        PCParentActivity a = controller.get();
        // After recreate the navigator restores its tab later, and the drawer is used only once a
        // current tab exists.
        idleUntil(() -> a.getNavigator().getCurrentTab() != null);
        // The fragment is looked up under its class name as its tag; if none was registered there,
        // old is null and the last assertion throws.
        Fragment old = a.getSupportFragmentManager().findFragmentByTag(FeedbackFragment.class.getName());
        drawer(a, "Feedback");
        assertTrue(current(a) instanceof FeedbackFragment);
        // The pre-rebuild instance must be detached from any activity, while the drawer shows a
        // live FeedbackFragment.
        assertNull(old.getActivity());
    }

    @Test
    public void feedbackWithInvalidEmailShowsTheAppsMessage() {
        PCParentActivity a = startApp();
        feedback(a, "ann@", "More recipes please");
        // An invalid address keeps the user on the form and shows the app's error, and dialogText
        // gives its title and message together.
        assertEquals("Error | Please enter a valid email address.\n", dialogText());
        assertTrue(current(a) instanceof FeedbackFragment);
        controller.recreate(); // e.g. on rotation: the rebuilt dialog keeps its text
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Error | Please enter a valid email address.\n", dialogText());
    }

    @Test
    public void faqsOpenFromTheDrawerAndFromHomesLearnMore() {
        PCParentActivity a = startApp();
        click(current(a).getView(), R.id.learnMoreBTN);
        assertEquals(PAGES + "popups/faqs.html", popup());
        // The popup's own back button closes it; ShadowDialog still returns it as the latest
        // dialog, now not showing.
        press(ShadowDialog.getLatestDialog().findViewById(R.id.navBackBtn));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        drawer(a, "FAQs");
        assertTrue(current(a) instanceof FaqsFragment);
        // The drawer page shows the same FAQ page in its own WebView instead of a popup.
        assertEquals(PAGES + "popups/faqs.html", webPage((WebView) current(a).getView().findViewById(R.id.pcWV)));
    }

    @Test
    public void infoButtonsOpenTheirPopupsWhileCreatingAChallenge() throws Exception {
        PCParentActivity a = createChallengeStepOne();
        click(current(a).getView(), R.id.challengeFormatInfoIB);
        assertEquals(PAGES + "popups/challenge_format.html", popup());
        click(current(a).getView(), R.id.paleoLevelInfoIB);
        assertEquals(PAGES + "popups/paleo_levels.html", popup());
        // The share and participate info buttons are clicked only after step one is filled, on
        // whatever page current(a) returns at that point.
        fillStepOne(a);
        click(current(a).getView(), R.id.shareIB);
        assertEquals(PAGES + "popups/share.html", popup());
        click(current(a).getView(), R.id.participateIB);
        assertEquals(PAGES + "popups/participate.html", popup());
    }

    @Test
    public void shareWithoutTwitterOffersItsStoreListing() throws Exception {
        PCParentActivity a = createChallengeStepTwo();
        click(current(a).getView(), R.id.twitterIB);
        // No Twitter app is installed under Robolectric, so the share button offers an install
        // dialog; confirm accepts it.
        assertEquals("Install Twitter | Twitter is not installed on this device.", dialogText());
        confirm();
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Accepting starts an ACTION_VIEW intent whose data is the app's store-listing URL.
        assertEquals("https://play.google.com/store/apps/details?id=com.twitter.android", store.getDataString());
    }

    @Test
    public void videoFromTheDrawerSkipsBackToTheRunningScreen() {
        PCParentActivity a = startApp();
        // Feedback is opened first so the test can show that skipping the video returns to it
        // rather than to home.
        drawer(a, "Feedback");
        drawer(a, "Watch the video");
        Intent video = shadowOf(a).getNextStartedActivity();
        assertEquals(PCVideoActivity.class.getName(), video.getComponent().getClassName());
        // Builds the video activity from the exact intent the app started, so its extras reach it.
        PCVideoActivity v = Robolectric.buildActivity(PCVideoActivity.class, video).setup().get();
        v.findViewById(R.id.skipBTN).performClick();
        assertTrue(v.isFinishing());
        Intent back = shadowOf(v).getNextStartedActivity();
        assertEquals(PCParentActivity.class.getName(), back.getComponent().getClassName());
        // The mask tests only the reorder-to-front bit, whatever other flags the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        assertTrue(current(a) instanceof FeedbackFragment);
    }
}
