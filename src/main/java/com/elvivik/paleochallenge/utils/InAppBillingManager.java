/*
 * Singleton that coordinates in-app billing for four product ids and holds analytics state. init
 * builds it with a Mixpanel instance and default analytics properties. startSetup must then be
 * called with an activity to create the billing helper. The helper's setup callback queries the
 * inventory through inventoryListener. launchPurchase starts a purchase flow answered by a
 * PurchaseHandler, and consume results go to consumeListener. The public constants name the
 * preference keys where the handlers record purchases.
 */
package com.elvivik.paleochallenge.utils;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.elvivik.paleochallenge.PCApplication;
import com.elvivik.paleochallenge.activities.PCParentActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingManager {
	
	private Context context;
	private MixpanelAPI mixpanel;
	private JSONObject analyticsProperties;
	
	/**
	 * Null until startSetup runs, and null again after dispose. The handlers and launchPurchase
	 * use it without checking.
	 */
	BillingHelper billingHelper;
	
	static final String com_elvivik_challenge_purchase_challenge = "com.elvivik.challenge.purchase.challenge";
	static final String com_elvivik_challenge_purchase_join_challenge = "com.elvivik.challenge.purchase.join_challenge";
	static final String com_elvivik_challenge_purchase_seven_day_meal_plan = "com.elvivik.challenge.purchase.seven_day_meal_plan";
	static final String com_elvivik_challenge_purchase_thirty_day_meal_plan = "com.elvivik.challenge.purchase.thirty_day_meal_plan";
	
	
	// Preference keys for stored purchases
	public static final String user_purchased_key = "user_purchased_key";
	public static final String user_create_challenge_purchase_val = "user_create_challenge_purchase_val";
	public static final String user_join_challenge_purchase_val = "user_join_challenge_purchase_val";
	public static final String user_seven_day_meal_plan_purchase_val = "user_seven_day_meal_plan_purchase_val";
	public static final String user_thirty_day_meal_plan_purchase_val = "user_thirty_day_meal_plan_purchase_val";
	
	/**
	 * Set by startSetup, and InventoryQueryHandler shows errors through it.
	 */
	PCParentActivity activity;
	
	// Listener that's called when we finish querying the items and subscriptions we own
	public QueryInventoryListener inventoryListener = new InventoryQueryHandler(this);
	// Called when consumption is complete
	public ConsumeListener consumeListener = new ConsumeHandler(this);
	    
	
	private static InAppBillingManager instance;
		
	public static InAppBillingManager getInstance() {
		return instance;
	}
		
    
	public InAppBillingManager(Context context){
		this.context = context;
		
        this.setMixpanel(MixpanelAPI.getInstance(this.context, "YOUR_MIXPANEL_TOKEN"));
        
        // Builds JSON setting messageBoard, notes, faq and video all to the no value. The org.json
        // parser accepts the single-quoted strings.
        String properties = "{"+
				"'" + AnalyticsNames.messageBoard + "':'" + AnalyticsNames.no + "',"+
				"'" + AnalyticsNames.notes + "':'" + AnalyticsNames.no + "',"+
				"'" + AnalyticsNames.faq + "':'" + AnalyticsNames.no + "',"+
				"'" + AnalyticsNames.video + "':'" + AnalyticsNames.no + "'"+
				"}";
	    JSONObject jsonProperties;
		// If parsing fails, analyticsProperties stays null.
		try {
			jsonProperties = new JSONObject(properties);
			this.setAnalyticsProperties(jsonProperties);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void init(PCApplication context){
        instance = new InAppBillingManager(context);
	}
	
	public void setMixpanel(MixpanelAPI mixpanel) {
		this.mixpanel = mixpanel;
	}
	
	public void setAnalyticsProperties(JSONObject analyticsProperties) {
		this.analyticsProperties = analyticsProperties;
	}
	/**
	 * Each call replaces the helper and the stored activity, then begins setup, which leads to
	 * SetupHandler and then the inventory query.
	 */
	public void startSetup(PCParentActivity activity){
		this.activity = activity;
		String publicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		billingHelper = new BillingHelper(activity, publicKey);
		SetupListener setupListener = new SetupHandler(this,activity);
		billingHelper.startSetup(setupListener);
	}

    /**
     * Ends any pending helper operation before starting a new flow. Requires startSetup to have
     * run, since billingHelper is used without a null check.
     */
    public void launchPurchase(PCParentActivity activity, String productID) {
    	this.endAsyncOperation();
    	
    	billingHelper.launchPurchaseFlow(activity, productID, 14, new PurchaseHandler(this));
    	
	}
    // Returns true if the given purchase is recognized.
    public boolean isRecognizedPurchase(Purchase purchase) {
        // A null purchase is unrecognized, and any product id outside the four constants returns
        // false.
        if (purchase != null) {
            final String sku = purchase.getSku();
            
            if (sku.equals(com_elvivik_challenge_purchase_join_challenge) || sku.equals(com_elvivik_challenge_purchase_challenge)
            	|| sku.equals(com_elvivik_challenge_purchase_seven_day_meal_plan) || sku.equals(com_elvivik_challenge_purchase_thirty_day_meal_plan)) {
            	return true;
            } else {
            	return false;
            }
        }
        return false;
    }
	/**
	 * Can be called repeatedly. Afterwards startSetup must run again before any purchase or query.
	 */
	public void dispose() {
		if (billingHelper != null) billingHelper.dispose();
		billingHelper = null;
	}
	public void endAsyncOperation() {
		if(billingHelper != null)
			billingHelper.endAsyncOperation();
	}
	
	public BillingHelper getBillingHelper() {
		return billingHelper;
	}
	public MixpanelAPI getMixpanel() {
		return mixpanel;
	}
	public JSONObject getAnalyticsProperties() {
		return analyticsProperties;
	}
}
