/*
 * Tests the purchase screens reached from the drawer and from Home, checking which fragment is
 * open, what dialogs appear and what the purchase preferences hold. A purchase reaches the app in
 * one of two ways. It can come back as the result of the purchase flow, which the tests answer
 * with canceled, unsigned or rejected data and expect to stay locked. Or OwnPurchase.hand can pass
 * it straight to the app's purchase listener, which unlocks the product. Unlocks are handed
 * between controller.pause and controller.resume, and the main looper is idled before the open
 * fragment is checked.
 */
package com.elvivik.paleochallenge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import com.elvivik.paleochallenge.activities.PCParentActivity;
import com.elvivik.paleochallenge.fragments.CreateChallengeOneFragment;
import com.elvivik.paleochallenge.fragments.MealPlanFragment;
import com.elvivik.paleochallenge.fragments.PurchaseFragment;
import com.elvivik.paleochallenge.utils.AppPreferences;
import com.elvivik.paleochallenge.utils.OwnPurchase;

import stubs.billing.PlayBillingStandIn;

public class PurchaseTest extends AppTest {

    /**
     * Product ids passed to OwnPurchase.hand as the sku; CREATE is also written as the productId
     * of the purchase data in the unverified-purchase test.
     */
    static final String CREATE = "com.elvivik.challenge.purchase.challenge";
    static final String THIRTY_DAYS = "com.elvivik.challenge.purchase.thirty_day_meal_plan";

    @Test
    public void mealPlanBoughtShowsItsPageAndPrints() throws Exception {
        PCParentActivity a = startApp();
        // The purchase is handed before the drawer is used, so Meal plans opens MealPlanFragment
        // instead of the purchase screen.
        OwnPurchase.hand(THIRTY_DAYS);
        drawer(a, "Meal plans");
        assertTrue(current(a) instanceof MealPlanFragment);
        WebView web = (WebView) current(a).getView().findViewById(R.id.foodPlanWV);
        assertEquals("file:///android_asset/Paleo-web-json/paleo-html/meal-plans/30_day_meal_plan.html", shadowOf(web).getLastLoadedUrl());
        // A true return means the client takes the print link itself instead of letting the
        // WebView load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/Paleo-web-json/paleo-html/meal-plans/print"));
        // The test expects the app to log "print not available" under the PrintManager tag instead
        // of printing.
        assertTrue(ShadowLog.getLogsForTag("PrintManager").stream().anyMatch(l -> l.msg.contains("print not available")));
    }

    @Test
    public void purchaseScreenShowsChecklistTermsPrivacyAndTickBox() {
        PCParentActivity a = startApp();
        drawer(a, "Meal plans");
        View root = current(a).getView();
        // texts joins the visible texts with " | ", so the three checklist lines must appear next
        // to each other and in this order.
        assertTrue(texts(root).contains("A meal plan for every day | Shopping lists | Recipes you can print"));
        click(root, R.id.termsCondTV);
        assertEquals(PAGES + "other/terms.html", popup());
        click(root, R.id.privacyTV);
        assertEquals(PAGES + "other/privacy.html", popup());
        View tick = root.findViewById(R.id.termsCondCB);
        // The box starts with the off drawable and one tap switches it to the on drawable; the
        // resource names are spelled as declared.
        assertEquals(R.drawable.paleo_create_challennge_tickbox_off, shadowOf(tick.getBackground()).getCreatedFromResId());
        click(root, R.id.termsCondCB);
        assertEquals(R.drawable.paleo_create_challennge_tickbox_on, shadowOf(tick.getBackground()).getCreatedFromResId());
    }

    @Test
    public void buyWithoutTermsTickShowsErrorAndMealPlansSwitchTheOpenScreen() throws Exception {
        PCParentActivity a = createPurchaseScreen(startApp());
        // The create screen keeps the bottom area hidden; on the meal plan screen it holds the 7
        // and 30 day prices.
        assertEquals(View.GONE, current(a).getView().findViewById(R.id.purchaseFoodBottomRL).getVisibility());
        click(current(a).getView(), R.id.purchaseBtn);
        assertEquals("Error | Please accept the terms and the privacy policy.", dialogText());
        // A null here means the error came before any purchase flow was started.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        drawer(a, "Meal plans");
        // Opening Meal plans from the drawer replaces the create purchase screen with the meal
        // plan one, whose whole visible text is listed here.
        assertEquals("Meal plans | A meal plan for every day | Shopping lists | Recipes you can print | Terms | Privacy"
                + " | 7 days ($1.99) | 30 days ($4.99) | Try one day free", texts(a));
        controller.pause();
        OwnPurchase.hand(THIRTY_DAYS);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current(a) instanceof MealPlanFragment);
        drawer(a, "Home");
        click(current(a).getView(), R.id.homeCreateIB);
        // Only the meal plan was handed, so the create screen still shows its price.
        assertTrue(texts(a).endsWith("Track daily points and stats | Terms | Privacy | Create ($2.99)"));
    }

    @Test
    public void buyingEndsUnpaidAndKeepsPurchasesLocked() throws Exception {
        PCParentActivity a = startApp();
        drawer(a, "Meal plans");
        // The 7 days button starts a flow without the terms tick, while the create button needs
        // it; the canceled result leaves the purchase screen open.
        shadowOf(a).receiveResult(buy(a, R.id.purchase7DaysBtn, false).intent, Activity.RESULT_CANCELED, null);
        assertTrue(current(a) instanceof PurchaseFragment);
        createPurchaseScreen(a);
        shadowOf(a).receiveResult(buy(a, R.id.purchaseBtn, true).intent, Activity.RESULT_CANCELED, null);
        assertTrue(current(a) instanceof PurchaseFragment);
        AppPreferences prefs = AppPreferences.getInstance();
        // After both canceled flows, none of the four purchase values may hold anything and the
        // purchased flag must stay false.
        for (String key : new String[] {"create_challenge", "join_challenge", "seven_day_meal_plan", "thirty_day_meal_plan"})
            assertEquals("", prefs.getString("user_" + key + "_purchase_val", ""));
        assertFalse(prefs.getBoolean("user_purchased_key", false));
        drawer(a, "Home");
        drawer(a, "Meal plans");
        // Leaving and coming back must show the purchase screen again, not the meal plan page.
        assertTrue(texts(a).startsWith("Meal plans | A meal plan"));
    }

    @Test
    public void unverifiedPurchaseStaysLockedAndPurchaseHandedToTheAppOpensIt() throws Exception {
        PCParentActivity a = createPurchaseScreen(startApp());
        // Purchase data with a productId but no signature extra.
        Intent unsigned = new Intent().putExtra(PlayBillingStandIn.INAPP_PURCHASE_DATA, "{\"productId\":\"" + CREATE + "\"}");
        shadowOf(a).receiveResult(buy(a, R.id.purchaseBtn, true).intent, Activity.RESULT_OK, unsigned);
        // The box is still ticked from the previous tap, so tick is false here, because another
        // tap would turn it off. The added signature is also expected to be rejected.
        shadowOf(a).receiveResult(buy(a, R.id.purchaseBtn, false).intent, Activity.RESULT_OK,
                new Intent(unsigned).putExtra(PlayBillingStandIn.INAPP_DATA_SIGNATURE, "c2lnbmF0dXJl"));
        assertEquals("", AppPreferences.getInstance().getString("user_create_challenge_purchase_val", ""));
        assertTrue(current(a) instanceof PurchaseFragment);
        controller.pause();
        OwnPurchase.hand(CREATE);
        // Handing the purchase stores exactly this literal under the create purchase key.
        assertEquals("14user_create_challenge_purchase_val234", AppPreferences.getInstance().getString("user_create_challenge_purchase_val", ""));
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Once resumed, the unlocked purchase moves the app on to the first create-challenge step.
        assertTrue(current(a) instanceof CreateChallengeOneFragment);
    }

    /** Logs in and taps Create on Home, which opens the create purchase screen. */
    private PCParentActivity createPurchaseScreen(PCParentActivity a) throws Exception {
        // Registers the account and then logs in with the same credentials before Home is opened.
        account("buyer@example.com", "secret1");
        logIn(a, "buyer@example.com", "secret1");
        drawer(a, "Home");
        click(current(a).getView(), R.id.homeCreateIB);
        return a;
    }

    /** Taps a buy button (after the terms tick if asked); returns the purchase flow started. */
    private static IntentForResult buy(PCParentActivity a, int button, boolean tick) {
        View root = current(a).getView();
        if (tick) click(root, R.id.termsCondCB);
        click(root, button);
        // The recorded start is taken off the queue, so each call sees only the flow its own tap
        // started.
        IntentForResult flow = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(PlayBillingStandIn.ACTION_PURCHASE, flow.intent.getAction());
        // Every product's flow is expected to use the same request code; the returned intent is
        // what the tests answer through receiveResult.
        assertEquals(14, flow.requestCode);
        return flow;
    }
}
