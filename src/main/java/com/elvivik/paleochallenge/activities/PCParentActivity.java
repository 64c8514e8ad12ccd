/*
 * Hosts the app's single screen and routes everything that happens on it: drawer picks, nav-bar
 * taps, camera and gallery results, in-app purchase returns and every server reply. Pages are tabs
 * managed by a TabController, and PCParentActivity is the callback target for all of them.
 * Fragments ask it to send requests, take or pick pictures, or open other tabs. Replies come back
 * through onRequestFinished, which updates the ChallengeManager singleton and then pushes a signal
 * object into whichever fragment is current. A single MessageDialogFragment slot is used for
 * progress, info and error messages.
 */
package com.elvivik.paleochallenge.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.util.Base64;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.elvivik.paleochallenge.R;
import com.elvivik.paleochallenge.callbacks.FragmentFactory;
import com.elvivik.paleochallenge.callbacks.IndexListener;
import com.elvivik.paleochallenge.callbacks.MainCallbacks;
import com.elvivik.paleochallenge.callbacks.PictureSourceListener;
import com.elvivik.paleochallenge.camera.CameraActivity;
import com.elvivik.paleochallenge.customViews.PCTextView;
import com.elvivik.paleochallenge.fragments.AccountFormFragment;
import com.elvivik.paleochallenge.fragments.ChallengeJoinFragment;
import com.elvivik.paleochallenge.fragments.ChallengeStatsFragment;
import com.elvivik.paleochallenge.fragments.CommentsFragment;
import com.elvivik.paleochallenge.fragments.CreateChallengeTwoFragment;
import com.elvivik.paleochallenge.fragments.EditMyStatsFragment;
import com.elvivik.paleochallenge.fragments.FindChallengesFragment;
import com.elvivik.paleochallenge.fragments.HistoryFragment;
import com.elvivik.paleochallenge.fragments.LeaderBoardFragment;
import com.elvivik.paleochallenge.fragments.MessageDialogFragment;
import com.elvivik.paleochallenge.fragments.MessagesFragment;
import com.elvivik.paleochallenge.fragments.MyChallengesFragment;
import com.elvivik.paleochallenge.fragments.MyStatsFragment;
import com.elvivik.paleochallenge.fragments.NotesFragment;
import com.elvivik.paleochallenge.fragments.OnSelectMyStatsImageListener;
import com.elvivik.paleochallenge.fragments.OnTakeMyStatsPhotoListener;
import com.elvivik.paleochallenge.fragments.PurchaseFragment;
import com.elvivik.paleochallenge.fragments.ScoreboardFragment;
import com.elvivik.paleochallenge.fragments.WinnersBoardFragment;
import com.elvivik.paleochallenge.model.Challenge;
import com.elvivik.paleochallenge.model.KeyValue;
import com.elvivik.paleochallenge.model.ObjectEntry;
import com.elvivik.paleochallenge.navigation.ItemSelectListener;
import com.elvivik.paleochallenge.navigation.PCNavigationDrawerFrag;
import com.elvivik.paleochallenge.navigation.PCTabHost;
import com.elvivik.paleochallenge.navigation.TabChangeListener;
import com.elvivik.paleochallenge.navigation.TabController;
import com.elvivik.paleochallenge.publica.ImageCallback;
import com.elvivik.paleochallenge.publica.view.PublicaImageView;
import com.elvivik.paleochallenge.utils.AnalyticsNames;
import com.elvivik.paleochallenge.utils.AppPreferences;
import com.elvivik.paleochallenge.utils.ChallengeManager;
import com.elvivik.paleochallenge.utils.ImageUtils;
import com.elvivik.paleochallenge.utils.InAppBillingManager;
import com.elvivik.paleochallenge.utils.RequestManager;
import com.elvivik.paleochallenge.utils.TabInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements every listener the fragments, tab host, drawer, camera flow and image loader call
 * back into. Most callbacks resolve to either navigator.openTab or a handleResult call on the
 * current tab's fragment, so the current tab must hold a fragment that implements the interface
 * being cast to.
 */
public class PCParentActivity extends FragmentActivity implements
		TabHost.OnTabChangeListener, OnSelectMyStatsImageListener,
		OnTakeMyStatsPhotoListener,
		MainCallbacks, PictureSourceListener, IndexListener, TabChangeListener,
		ItemSelectListener, ImageCallback {

	private static final String LOG_TAG = PCParentActivity.class.getName();

	/**
	 * Tab host that shows page fragments in android.R.id.tabcontent; it is set up in onCreate
	 * before the navigator builds its tabs.
	 */
	private PCTabHost tabHost;
	/**
	 * Owns the tab stack: current tab, tab arguments, openTab, goBack and closeDetail. Nearly
	 * every reply branch below reads its current tab.
	 */
	TabController navigator;

	/**
	 * Side drawer fragment; selectTab locks or unlocks it per page, and it is refreshed after
	 * login, account edits and profile image loads.
	 */
	PCNavigationDrawerFrag navigationDrawer;
	/**
	 * Sends posts and picture requests and tracks which URLs are still active; onRequestFinished
	 * calls finishRequest so sendRequest can tell a repeated call apart.
	 */
	private RequestManager apiClient;

	/**
	 * Only used while SaveImageTask processes a picked or captured image; it is separate from
	 * messageDialog.
	 */
	private ProgressDialog progressDialog;
	/**
	 * The one dialog slot shared by showMessageDialog, showDetail, showInfoPage and showError;
	 * each of them dismisses the previous dialog before showing a new one.
	 */
	private MessageDialogFragment messageDialog;

	/**
	 * Shared reference to the list passed to uploadPictures (not a copy); the updatePicture reply
	 * removes its head element to move on to the next upload and sets it to null once the last one
	 * is done.
	 */
	private ArrayList pendingUploads;

	/**
	 * Top bar views whose visibility selectTab sets from each tab's navBarMode.
	 */
	private RelativeLayout navBar;

	private ImageButton backButton, homeButton, optionsButton;
	private PCTextView titleView;

	/**
	 * Builds the views, navigator, drawer and tab host, starts billing setup, and sends one
	 * app-open analytics event. Order matters: the tab host needs setup() before
	 * navigator.setupTabs() can add tabs to it, and the drawer is closed so the app opens on the
	 * page content.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.pc_parent_layout);

		navBar = (RelativeLayout) findViewById(R.id.pcNavBar);

		backButton = (ImageButton) findViewById(R.id.navBackBtn);
		homeButton = (ImageButton) findViewById(R.id.navHomeBtn);
		optionsButton = (ImageButton) findViewById(R.id.navOptionsBtn);

		titleView = (PCTextView) findViewById(R.id.navTitleTV);

		// initialize features
		navigator = new TabController(this);
		// Registers this activity so it receives onTabShown and can update the title and nav bar
		// for each page.
		navigator.setListener(this);
		apiClient = new RequestManager(this);

		// Set up the drawer.
		navigationDrawer = (PCNavigationDrawerFrag) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		// Binds the drawer fragment to the layout's DrawerLayout; without setUp, the
		// setDrawerLocked, toggleDrawer and refresh calls elsewhere have nothing to act on.
		navigationDrawer.setUp(R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));
		navigationDrawer.closeDrawer();

		// create tab host
		tabHost = (PCTabHost) findViewById(R.id.pcTabHost);
		// Fragment transactions for tabs go through the support FragmentManager into the standard
		// tabcontent container.
		tabHost.setup(this, this.getSupportFragmentManager(),
				android.R.id.tabcontent);
		tabHost.setOnTabChangedListener(this);

		// build tabs
		navigator.setupTabs();

		// The billing manager is a singleton: setup starts here and dispose runs in onDestroy. It
		// also holds the Mixpanel instance and the shared analytics properties object used across
		// this class.
		InAppBillingManager manager = InAppBillingManager.getInstance();

		manager.startSetup(this);

		MixpanelAPI mixpanel = manager.getMixpanel();

		// add basic analytic monitors to the objects
		AppPreferences prefs = AppPreferences.getInstance();
		// Launch count kept as a string; it defaults to "0" on the first launch, is sent as-is,
		// and is then written back plus one (e.g. "3" is tracked, then "4" is saved). It must stay
		// a decimal integer, because Integer.parseInt would throw otherwise.
		String openAmount = prefs.getString("openAmount", "0");
		String firstTimeStr;

		// Defaults to true, so an install without the flag reports a first open; this class only
		// reads the flag.
		if (prefs.getBoolean("app_first_opened_key", true)) { // first time
			firstTimeStr = AnalyticsNames.yes;
		} else {
			firstTimeStr = AnalyticsNames.no;
		}

		// track the number of app opens
		try {
			mixpanel.registerSuperProperties(manager.getAnalyticsProperties());

			// JSON built by string concatenation with single quotes, which org.json's parser
			// accepts. With a first open and a count of "0", the object holds firstTime = yes and
			// totalNumber = "0". A JSONException skips the event silently, but the counter is
			// still incremented.
			JSONObject object = new JSONObject("{'"
					+ AnalyticsNames.firstTime
					+ "':'" + firstTimeStr + "','" + AnalyticsNames.totalNumber + "':'"
					+ openAmount + "'}");

			// Super properties are registered first so this event and all later events carry the
			// shared analytics properties.
			mixpanel.track(AnalyticsNames.appOpen, object);
		} catch (JSONException e) {
		}

		// increment amount by 1
		prefs.getEditor()
				.putString("openAmount",
						Integer.toString(Integer.parseInt(openAmount) + 1))
				.commit();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Saves the current tab's name under "tab" only when a tab is showing; getCurrentTab() may be
	 * null before any tab has opened.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

		if (navigator.getCurrentTab() != null) {
			outState.putString("tab", navigator.getCurrentTab().name);
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Matches startSetup in onCreate and releases the billing connection of the shared
		// singleton.
		InAppBillingManager.getInstance().dispose();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onTabChanged(String tabId) {
		// Tab host switches are handed to the navigator by tag, so the navigator's idea of the
		// current tab follows the visible one.
		navigator.showTabByTag(tabId);
	}

	@Override
	public void openPage(int type, Bundle data) {
		navigator.openTab(type, data);
	}

	/**
	 * Called by the navigator whenever a tab becomes visible: the tab's title goes into the bar,
	 * and its navBarMode (0–5) picks the button layout in selectTab.
	 */
	@Override
	public void onTabShown(TabInfo tab) {

		titleView.setText(tab.title);

		selectTab(tab.navBarMode);
	}

	public PCTabHost getTabHost() {
		return tabHost;
	}

	/**
	 * Generic content picker; request code 6 comes back through onActivityResult into
	 * SaveImageTask.
	 */
	@Override
	public void pickPicture() {
		// let the user pick an image
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, 6);
	}

	/**
	 * Same picker as pickPicture but with request code 14, so SaveImageTask can tell an account
	 * picture apart.
	 */
	@Override
	public void pickAccountPicture() {
		// let the user pick an image
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, 14);
	}

	@Override
	public TabController getNavigator() {

		return navigator;
	}

	/**
	 * Any open progress dialog is dismissed before the new one is made, so at most one exists; it
	 * cannot be cancelled by the user and stays up until dismissProgress.
	 */
	private synchronized void showProgress(String msg) {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(msg);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * Package-visible close for the image-processing progress dialog; calling it when nothing is
	 * showing does nothing.
	 */
	final void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Reads a file from the app's private files directory in 8000-byte blocks and returns it
	 * Base64-encoded with Android's DEFAULT flags, which wrap lines. A 20000-byte file is read as
	 * 8000, 8000 and 4000 bytes. Any failure, including a missing file, returns "", so
	 * uploadPicture would then post an empty data field rather than stop.
	 */
	private String readFileAsBase64(String fileName) {

		try {
			File file = new File(getFilesDir(), fileName);

			InputStream inputStream = new FileInputStream(file);

			byte[] blockData = new byte[8000];

			int numBytesRead = 0;
			ByteArrayOutputStream blockOutputStream = new ByteArrayOutputStream();

			while ((numBytesRead = inputStream.read(blockData)) != -1) {
				blockOutputStream.write(blockData, 0, numBytesRead);
			}

			byte[] imgData = blockOutputStream.toByteArray();

			inputStream.close();

			return Base64.encodeToString(imgData, Base64.DEFAULT);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return "";
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

	}

	/**
	 * Forwards an index change straight to the current tab's fragment, which must implement
	 * IndexListener; otherwise the cast throws.
	 */
	@Override
	public void onItemChanged(int newItem) {

		((IndexListener) navigator.getCurrentTab().fragment).onItemChanged(newItem);

	}

	/**
	 * Maps a drawer position to a page. The order of checks matters: the first branch catches the
	 * meal plan item when neither meal plan marker is stored and the purchase tab is not already
	 * showing. The later fragMealPlan branch is therefore reached only when a plan marker exists
	 * or the purchase tab is current. Positions below 3 are tested before the video, feedback,
	 * FAQ, settings, history and my-challenges items, so any of those resource indexes below 3
	 * would be handled as a food section.
	 */
	@Override
	public void onItemSelected(int which) {

		// user has tapped on the drawer
		if (which == getResources().getInteger(R.integer.fragMealPlan)
				&& !navigator.getCurrentTab().name.equals(PurchaseFragment.class.getName())
				&& !AppPreferences
						.getInstance()
						.getString("user_seven_day_meal_plan_purchase_val", "")
						.equals("11user_seven_day_meal_plan_purchase_val99")
				&& !AppPreferences
						.getInstance()
						.getString("user_thirty_day_meal_plan_purchase_val", "")
						.equals("11user_thirty_day_meal_plan_purchase_val99")) {

			// type 2 in the purchase tab's arguments is what checkPurchaseResult later reads as
			// the meal plan purchase.
			Bundle bundle = new Bundle();
			bundle.putInt("type", 2);
			navigator.openTab(10, bundle);

		} else if (which == getResources().getInteger(
				R.integer.nav_drawer_item_logout_index)) {

			// show confirmation dialog before logging out
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			// Logout goes through a confirm dialog; the actual logout is left to
			// LogoutClickListener.
			builder.setTitle("");
			builder.setMessage(getResources().getString(
					R.string.user_logout_confirmation));
			builder.setPositiveButton(
					getResources().getString(R.string.user_logout_confirmation_ok),
					new LogoutClickListener(this));
			builder.setNegativeButton(
					getResources().getString(R.string.user_logout_confirmation_cancel),
					new CancelClickListener(this));
			builder.create().show();

		} else if (which == getResources().getInteger(
				R.integer.fragAccountLogin)) {

			// Opens the account form tab with the signup layout; fromAccountKey 7 is passed along
			// to that tab.
			Bundle data = new Bundle();
			data.putInt("type", 1);
			data.putInt("fromAccountKey", 7);
			data.putInt("layoutId", R.layout.pc_signup_frag_layout);
			navigator.openTab(14, data);

			// Sort order is set on the shared ChallengeManager at the same time the account form
			// opens.
			ChallengeManager.getInstance().setSortOrder(7);

		} else if (which < 3) {

			// go back to the index of the correct type of foodItems
			Bundle bundle = new Bundle();
			// Drawer positions 0–2 become food section types 1–3; for example, position 1 opens
			// type 2 in section 1.
			bundle.putInt("section", 1);
			bundle.putInt("layoutId", R.layout.pc_pager_default_layout);
			bundle.putInt("type", which + 1);

			// if already on the meal plan page; the tab keeps the new guide for going back to it
			if (navigator.getCurrentTab().name
					.equals(TabController.foodPlanPageTag)) {
				// Replacing the tab's stored arguments makes a later return to this tab show the
				// newly chosen section, not the old one; the fragment is also told directly so it
				// updates without being reopened.
				navigator.getCurrentTab().arguments = bundle;
				((FragmentFactory) navigator.getCurrentTab().fragment)
						.handleResult(new ObjectEntry(TabController.foodPlanPageTag, bundle));
			} else {
				navigator.openTab(17, bundle);
			}

		} else if (which == getResources()
				.getInteger(R.integer.fragVideo)) {

			// Marks the video as opened in the shared super properties before starting the video
			// activity.
			InAppBillingManager billing = InAppBillingManager.getInstance();

			// track the video being opened
			try {
				billing.getAnalyticsProperties().put(AnalyticsNames.video,
						AnalyticsNames.yes);
				billing.getMixpanel().registerSuperProperties(billing.getAnalyticsProperties());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			startActivity(new Intent(this, PCVideoActivity.class));
		} else if (which == getResources()
				.getInteger(R.integer.fragFeedback)) {

			// Feedback, FAQ, settings and history items each map to a fixed tab type with no
			// arguments.
			navigator.openTab(2, null);

		} else if (which == getResources().getInteger(
				R.integer.fragFaqs)) {

			navigator.openTab(4, null);

		} else if (which == getResources().getInteger(
				R.integer.fragSettings)) {

			navigator.openTab(3, null);
		} else if (which == getResources()
				.getInteger(R.integer.fragHistory)) {

			navigator.openTab(5, null);
		} else if (which == getResources()
				.getInteger(R.integer.fragMealPlan)) {

			// check for a purchase and if not available open the purchase tab
			// otherwise open the meal plan
			AppPreferences appPrefs = AppPreferences.getInstance();

			// Reached either with a plan marker stored (opens tab 1) or while the purchase tab is
			// already current. In the second case the bundle is handed to that fragment rather
			// than stacking another purchase tab.
			if (!appPrefs.getString("user_seven_day_meal_plan_purchase_val", "")
					.equals("11user_seven_day_meal_plan_purchase_val99")
					&& !appPrefs
							.getString("user_thirty_day_meal_plan_purchase_val",
									"")
							.equals("11user_thirty_day_meal_plan_purchase_val99")) {
				Bundle bundle = new Bundle();
				bundle.putInt("type", 2);

				if (navigator.getCurrentTab().name
						.equals(PurchaseFragment.class.getName())) {
					((FragmentFactory) navigator.getCurrentTab().fragment)
							.handleResult(bundle);
				} else {
					navigator.openTab(10, bundle);
				}
			} else {
				navigator.openTab(1, null);
			}

		} else if (which == getResources().getInteger(
				R.integer.fragMyChallenges)) {

			// The my-challenges item maps to tab 27, the same tab index the searchChallenges reply
			// checks before delivering its list.
			navigator.openTab(27, null);

		} else {

			// Any other position is passed to openTab unchanged as the tab type.
			navigator.openTab(which, null);
		}

	}

	/**
	 * Tracks the share, then looks for activities that handle a plain-text ACTION_SEND whose
	 * package contains the Twitter app's package name. Each match gets an explicit intent carrying
	 * R.string.share_twitter as its text; challengeName and the store link go only into the outer
	 * intent.
	 */
	@Override
	public void shareOnTwitter(String challengeName) {

		InAppBillingManager billing = InAppBillingManager.getInstance();

		// track the share
		try {
			billing.getMixpanel().track(
					AnalyticsNames.shareEvent,
					new JSONObject("{'" + AnalyticsNames.shareAction + "':'"
							+ AnalyticsNames.twitter + "'}"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Create the text message
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(Intent.EXTRA_TEXT, challengeName
				+ "     https://play.google.com/store/apps/details?id=com.elvivik.paleochallenge");

		final PackageManager pm = getPackageManager();
		final List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(
				emailIntent, 0);

		// Getting resolved package names
		String packageName;

		List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();

		for (int i = 0; i < resolveInfoList.size(); i++) {

			ResolveInfo resolveInfo = resolveInfoList.get(i);
			packageName = resolveInfo.activityInfo.packageName;

			if (packageName.contains("com.twitter.android")) {

				Intent intent = new Intent();
				intent.setComponent(new ComponentName(packageName,
						resolveInfo.activityInfo.name));
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_twitter));

				intentList.add(new LabeledIntent(intent, packageName,
						resolveInfo.loadLabel(pm), resolveInfo.icon));
			}
		}

		// With no Twitter activity found, it offers an install dialog instead and does not start
		// any share.
		if (intentList.isEmpty()) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle(R.string.install_twitter);
			builder.setMessage(R.string.twitter_install_error);
			builder.setPositiveButton(R.string.install,
					new InstallTwitterListener(this));
			builder.setNegativeButton(
					getResources().getString(R.string.user_logout_confirmation_cancel),
					new DismissListener(this));
			builder.create().show();

			return;
		}

		// The explicit Twitter intents are attached as EXTRA_INITIAL_INTENTS on the generic send
		// intent before it is started.
		LabeledIntent[] extraIntents = intentList
				.toArray(new LabeledIntent[intentList.size()]);
		emailIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
		startActivity(emailIntent);

	}

	@Override
	public void onImageLoadedToView(String url, Bitmap bitmap, int status,
			ArrayList ids, final boolean silent, String idTag,
			Object view, PublicaImageView publicaView) {

	}

	/**
	 * Wraps the bitmap in a one-entry map keyed by idTag and hands it to the current fragment,
	 * which must implement FragmentFactory. If idTag equals the stored profile picture id, the
	 * drawer is refreshed to show the new avatar. With no stored id the default is "-1", so an
	 * image loaded with idTag "-1" also triggers a refresh.
	 */
	@Override
	public void onImageLoaded(String url, Bitmap bitmap, int status,
			ArrayList ids, final boolean silent, String idTag,
			Object view) {

		HashMap<String, Bitmap> map = new HashMap<String, Bitmap>();
		map.put(idTag, bitmap);

		final FragmentFactory currentDetailFragment = (FragmentFactory) navigator
				.getCurrentTab().fragment;

		// notify the current fragment
		currentDetailFragment.handleResult(map);

		AppPreferences prefs = AppPreferences.getInstance();

		if (prefs.getString("user_profile_image_id_key", "-1")
				.equals(idTag) && navigator != null) {

			navigationDrawer.refresh();
		}

	}

	/**
	 * Central request entry for fragments. The detail dialog appears for non-silent calls unless
	 * the same URL is already active; picture URLs always show it. For example, a second
	 * non-silent login while the first is pending shows no new dialog, but a second getPicture
	 * does. Picture URLs go to requestPicture with idTag so onImageLoaded can route the bitmap;
	 * everything else is a post whose reply arrives in onRequestFinished.
	 */
	@Override
	public void sendRequest(String url, JSONObject data, ArrayList ids,
			boolean silent, Object view, String progressMsg, String idTag) {

		if ((!apiClient.getActiveRequests().contains(url) || url
				.equals("https://www.service.example/v1.5/api/getPicture/"))
				&& !silent) {
			showDetail(progressMsg);
		}

		// check if we are loading an image
		if (url.contains("https://www.service.example/v1.5/api/getPicture/")) {

			apiClient.requestPicture(this, url, data, null, silent, idTag, null);
		} else {
			apiClient.post(this, url, data, null, silent, view);
		}

	}

	/* uploads the given images one at a time: the upload reply starts the next */
	@Override
	public void uploadPictures(ArrayList items) {

		// items must hold at least one KeyValue of picture id and file name, since get(0) is read
		// immediately; the list is kept, not copied, and the updatePicture reply consumes it.
		pendingUploads = items;

		KeyValue item = (KeyValue) items.get(0);
		this.uploadPicture(item.getKey(), item.getValue());

	}

	/**
	 * Single reply handler; the request id is the URL that was posted. finishRequest runs first so
	 * the URL stops counting as active for sendRequest. Status 200 with a body holding error_id
	 * shows the server message unless silent. Status 200 without it runs the matching branch
	 * below. -1 is a connection failure, and any other status is a server error.
	 */
	@Override
	public void onRequestFinished(String id, String body, final int status,
			ArrayList info, final boolean silent, Object view) {

		// mark the request as finished
		apiClient.finishRequest(id);

		if (status == 200) { // no error

			AppPreferences appPrefs = AppPreferences.getInstance();
			ChallengeManager challengeManager = ChallengeManager.getInstance();

			InAppBillingManager billing = InAppBillingManager.getInstance();

			JSONObject response;

			// Whatever branch runs, a parsed 200 reply ends by saving ChallengeManager's user data
			// to "paleoChallengeUser.pc". A JSONException from parsing or from any
			// getInt/getString below skips the save and shows the server error.
			try {

				// turn the response into a JSON Object
				response = new JSONObject(body);

				if (!response.has("error_id")) { // successful response procceed

					// Stores the new user's id in preferences, then opens the user-info form tab
					// with fromAccountKey 7, which is the same value used when the drawer opens
					// the signup form.
					if (id.equals("https://www.service.example/v1.5/api/createAccount")) {

						appPrefs.getEditor()
								.putInt("user_id_key",
										response.getInt("user_id")).commit();

						JSONObject nextData = new JSONObject();
						nextData.put("user_id", response.getInt("user_id"));

						Bundle data = new Bundle();
						data.putInt("type", 2);
						data.putInt("layoutId",
								R.layout.pc_user_info_frag_layout);
						data.putInt("fromAccountKey", 7);
						navigator.openTab(16, data);

						dismissMessage();

						// login call
					} else if (id.equals("https://www.service.example/v1.5/api/login")) {

						// populate the user user object
						challengeManager.saveUserInfo(response);

						// After the login reply is saved into ChallengeManager, the drawer shows
						// the logged-in user and the login detail page closes.
						navigationDrawer.refresh();

						navigator.closeDetail();

						dismissMessage();

						// forgotPasswordCall call
					} else if (id.equals("https://www.service.example/v1.5/api/lostPassword")) {
						dismissMessage();
						showMessageDialog(getString(R.string.user_find_password_confirmation));
						// editAccount call
					} else if (id.equals("https://www.service.example/v1.5/api/editAccount")) {
						// populate the user user object
						challengeManager.saveUserInfo(response);

						// When the reply carries picture_id and a temp image file exists, the
						// profile picture upload starts and its reply finishes the flow. Otherwise
						// the flow ends here: closeDetail returns false when no detail page is
						// left, and then tab 7 is opened.
						if (response.has("picture_id")) {

							String pictureId = response.getString("picture_id");

							// store the profile id
							appPrefs.getEditor()
									.putString("user_profile_image_id_key",
											pictureId).commit();

							// check if user has added image to upload
							if (ImageUtils.fileExists(this,
									"paleoChallengeTemp.jpeg")) {

								uploadPicture(pictureId, "paleoChallengeTemp.jpeg");
							} else {
								dismissMessage();

								if (!navigator.closeDetail()) {// no more details opened
									navigator.openTab(7, null);
								}
							}

						} else {

							dismissMessage();

							if (!navigator.closeDetail()) {// no more details opened
								navigator.openTab(7, null);
							}

						}

						navigationDrawer.refresh();

						// checkChallengePurchase call
					} else if (id.equals("https://www.service.example/v1.5/api/checkChallengePurchase")) {

						// Purchase-check replies go to the current fragment tagged with
						// ChallengeJoinFragment's class name so it can tell them apart from other
						// ObjectEntry results.
						dismissMessage();

						((FragmentFactory) navigator.getCurrentTab().fragment)
								.handleResult(new ObjectEntry(ChallengeJoinFragment.class
										.getName(), response));

						// update picture id call
					} else if (id.equals("https://www.service.example/v1.5/api/updatePicture")) {

						// For updatePicture, view is the local file name that uploadPicture passed
						// along, so the uploaded temp file is deleted here.
						String imageLocation = (String) view;

						ImageUtils.deleteFile(this, imageLocation);

						// The next page depends on where the upload came from: login or user info
						// closes the detail; EditMyStats goes back only after the last queued
						// image; the landing page is told to redraw its stats; CreateChallengeTwo
						// opens the landing tab; anything else opens tab 7.
						final String currentTabName = navigator.getCurrentTab().name;

						// check if we are adding to an account or challenge
						if (currentTabName
								.equals(TabController.loginPageTag)
								|| currentTabName
										.equals(TabController.userInfoPageTag)) {

							navigator.closeDetail();
						}
						// check if we are editing something or creating a
						// challenge
						else if (currentTabName
								.equals(EditMyStatsFragment.class.getName())) {

							// back to the challenge page once the last image is uploaded
							if (pendingUploads == null || pendingUploads.size() < 2)
								navigator.goBack();

						} else if (currentTabName
								.equals(TabController.landingPageTag)) {// an
																		// image
																		// was
																		// uploaded
																		// from
																		// the

							// active challenge display
							((FragmentFactory) navigator.getCurrentTab().fragment)
									.handleResult(ChallengeStatsFragment.class.getName());

						} else {
							// After creating a challenge with a picture, the landing tab reopens
							// from its own stored arguments with startFromKey -1. That bundle is
							// the landing tab's own object, so the change persists in the tab.
							if (currentTabName.equals(CreateChallengeTwoFragment.class.getName())) {// an image was selected

								TabInfo tabInfo = (TabInfo) navigator.getTabs().get(TabController.landingPageTag);

								Bundle args = tabInfo.arguments;
								// pass in the new page number so that it opens
								// that page
								args.putInt("startFromKey", -1);

								navigator.openTab(9, args);

							} else {
								// an image was selected

								navigator.openTab(7, null);

							}
						}

						// upload the next before/after image, if any
						if (!imageLocation.equals("paleoChallengeAfterTemp.jpeg")
								&& !imageLocation.equals("paleoChallengeBeforeTemp.jpeg")) {

							// Only the before/after temp files take part in the upload chain. With
							// two queued items, the first reply sees size 2, removes the head and
							// uploads the second. The second reply sees size 1, clears the queue
							// and dismisses the dialog. Any other file name just dismisses the
							// dialog.
							dismissMessage();
						} else if (pendingUploads != null
								&& pendingUploads.size() > 1) { // still have more
															// items to process

							pendingUploads.remove(0);

							this.uploadPicture(
									((KeyValue) pendingUploads.get(0)).getKey(),
									((KeyValue) pendingUploads.get(0)).getValue());
						} else {

							pendingUploads = null;

							dismissMessage();
						}

						// Checked after the routing above, so an account form that is current at
						// this point is closed too.
						if (navigator.getCurrentTab().name
								.contains(AccountFormFragment.class.getName())) {

							navigator.closeDetail();
						}

						// saved challenge call
					} else if (id.equals("https://www.service.example/v1.5/api/createChallenge")) {

						// reset the create challenge purchase
						AppPreferences.getInstance().getEditor()
								.putString(
										"user_create_challenge_purchase_val",
										"no_val_create_challenge")
								.commit();

						// track the created challenge
						Challenge challengePurchased = challengeManager.getUserData().getCurrent();

						// Paleo level 1 is reported as pure, 2 as primal, and any other value as
						// intro. Before this, the stored create-challenge purchase value was
						// reset, so a new creation needs a new purchase.
						String challengeType = AnalyticsNames.intro;
						int paleoPlanType = challengePurchased.getPaleoLevel();

						if (paleoPlanType == 1) {
							challengeType = AnalyticsNames.pure;
						} else if (paleoPlanType == 2) {
							challengeType = AnalyticsNames.primal;
						}

						// Challenge type and the admin-participating flag become super properties,
						// so later events carry them as well.
						billing.getAnalyticsProperties().put(
								AnalyticsNames.challengeTypeKey, challengeType);

						billing.getAnalyticsProperties()
								.put(AnalyticsNames.adminParticipating,
										challengePurchased
												.isHidden() ? AnalyticsNames.yes
												: AnalyticsNames.no);
						billing.getMixpanel().registerSuperProperties(
								billing.getAnalyticsProperties());

						billing.getMixpanel().track(AnalyticsNames.challengeCreated,
								new JSONObject());

						// challenge_id arrives as a string and is parsed; a non-numeric value
						// throws NumberFormatException, which the JSONException catch below does
						// not handle.
						challengeManager.setActiveChallengeId(Integer.parseInt(response
								.getString("challenge_id")));

						// populate the new challenge
						challengeManager.getUserData().updateFromJson(response);

						// The landing tab's stored arguments are reused with startFromKey -1 for
						// both outcomes below.
						Bundle data = ((TabInfo) navigator.getTabs().get(
								TabController.landingPageTag)).arguments;
						data.putInt("startFromKey", -1);

						// check for image
						if (response.has("picture_id")) {

							// With a temp image present, the picture is uploaded and the
							// updatePicture reply decides the next page; without one, the landing
							// tab opens right away.
							String pictureId = response.getString("picture_id");
							if (ImageUtils.fileExists(this,
									"paleoChallengeTemp.jpeg")) {

								uploadPicture(pictureId, "paleoChallengeTemp.jpeg");

							} else {
								dismissMessage();

								navigator.openTab(9, data);
							}
						} else {
							dismissMessage();

							navigator.openTab(9, data);
						}

						// edit active challenge call
					} else if (id.equals("https://www.service.example/v1.5/api/editChallenge")) {

						// populate the updated challenge (a rename from the challenge page passes the new name)
						Challenge challenge = view instanceof String ? challengeManager.getActiveChallenge() : challengeManager.getUserData().getCurrent();
						// A String view means the rename came from the open challenge page and
						// holds the new name, so the active challenge is updated; otherwise the
						// current challenge being edited is used.
						if (view instanceof String) challenge.setName((String) view);
						challengeManager.getUserData().addOrReplace(challenge);
						// The active id is set from the challenge's getType() value, the same
						// accessor the single-result search branch uses.
						challengeManager.setActiveChallengeId(challenge.getType());

						Bundle data = ((TabInfo) navigator.getTabs().get(
								TabController.landingPageTag)).arguments;
						data.putInt("startFromKey", -1);

						// check for image
						if (ImageUtils.fileExists(this,
								"paleoChallengeTemp.jpeg")) {

							// The edited challenge's existing picture id is reused for the new
							// image.
							uploadPicture(challenge.getPictureId(),
									"paleoChallengeTemp.jpeg");

						} else {
							dismissMessage();

							navigator.openTab(9, data);
							// The landing fragment is told to redraw its stats so the new name
							// shows in its header.
							if (view instanceof String) // renamed on the open challenge page: refresh its header
								((FragmentFactory) navigator.getCurrentTab().fragment).handleResult(ChallengeStatsFragment.class.getName());
						}

						dismissMessage();

					} else if (id.equals("https://www.service.example/v1.5/api/postFeedback")) {

						// Feedback was posted from a detail page: it is closed first, then the
						// thanks message is shown.
						navigator.goBack();

						showMessageDialog(getString(R.string.message_feedback_response));

						// detailed challenge call
					} else if (id.equals("https://www.service.example/v1.5/api/getCurrentChallengeInfo")) {
						// populate the updated challenge
						challengeManager.parseChallengeDetail(response);

						// Detail fetches share one pattern: parse into ChallengeManager, then
						// signal the current fragment with a fragment class name, and it reads the
						// new data back from the manager. The current tab must still be the page
						// that asked, or another fragment receives the signal.
						final FragmentFactory currentDetailFragment = (FragmentFactory) navigator
								.getCurrentTab().fragment;
						currentDetailFragment.handleResult(ChallengeStatsFragment.class
								.getName());

						// update the ranks call
					} else if (id.equals("https://www.service.example/v1.5/api/getCurrentChallengeRanks")) {

						// update the ranks in the challenge
						challengeManager.parseLeaderboard(response);

						// Leaderboard ranks are parsed into the shared manager before the current
						// page is signalled.
						final FragmentFactory currentDetailFragment = (FragmentFactory) navigator
								.getCurrentTab().fragment;
						currentDetailFragment.handleResult(LeaderBoardFragment.class
								.getName());

						// update the stats call
					} else if (id.equals("https://www.service.example/v1.5/api/getCurrentChallengeStats")) {
						// update the stats in the challenge
						challengeManager.parseMeasurements(response);

						// Measurements are parsed into the challenge before MyStats is signalled.
						final FragmentFactory currentDetailFragment = (FragmentFactory) navigator
								.getCurrentTab().fragment;
						currentDetailFragment.handleResult(MyStatsFragment.class.getName());

						// get the challengeWinnerBoard call
					} else if (id.equals("https://www.service.example/v1.5/api/getChallengeWinnersBoard")) {

						// inject the results
						challengeManager.parseWinners(response);

						// Winners are parsed into the shared manager, then the current page is
						// signalled to redraw.
						final FragmentFactory currentDetailFragment = (FragmentFactory) navigator
								.getCurrentTab().fragment;
						currentDetailFragment.handleResult(WinnersBoardFragment.class
								.getName());

						// update the current CHallenge stats call
					} else if (id.equals("https://www.service.example/v1.5/api/updateCurrentChallengeStat")) {

						// Keeps the page the user was on: if the stats tab had startFromKey 2, the
						// landing tab reopens with startFromKey 2 after the save.
						int currentOpenIndex = navigator.getCurrentTab().arguments
								.getInt("startFromKey");

						Bundle data = ((TabInfo) navigator.getTabs().get(
								TabController.landingPageTag)).arguments;
						data.putInt("startFromKey",
								currentOpenIndex);

						navigator.openTab(9, data);

						dismissMessage();

						// viewHistory call
					} else if (id.equals("https://www.service.example/v1.5/api/getHistory")) {

						// inject the results
						challengeManager.parseUserChallenges(response);

						// Past challenges are parsed into the manager, then the history page is
						// signalled.
						final FragmentFactory currentDetailFragment = (FragmentFactory) navigator
								.getCurrentTab().fragment;
						currentDetailFragment.handleResult(HistoryFragment.class
								.getName());

					} else if (id.equals("https://www.service.example/v1.5/api/searchChallenges")) {

						// The type of view picks the search mode. Boolean true refreshes the
						// user's list and redraws only if tab 23 is current. Boolean false parses
						// and delivers a list only if tab 27 is current. A String is a lookup that
						// opens the challenge directly when exactly one is found. Anything else
						// delivers a list to the find-challenges page.
						if (view instanceof Boolean) {

							int currentTabIndex = navigator
									.getCurrentTab().tabIndex;

							if ((Boolean) view) {

								challengeManager.parseChallenges(response, true);

								// if we were on this tab
								if (currentTabIndex == 23) {

									final FragmentFactory currentDetailFragment = (FragmentFactory) navigator
											.getCurrentTab().fragment;
									currentDetailFragment
											.handleResult(MyChallengesFragment.class
													.getName());
								}
							} else {

								if (currentTabIndex == 27) {

									final FragmentFactory currentDetailFragment = (FragmentFactory) navigator
											.getCurrentTab().fragment;

									ArrayList<Challenge> challenges = challengeManager
											.parseChallenges(response, true);

									currentDetailFragment
											.handleResult(challenges);
								}
							}

						} else if (view instanceof String) {

							challengeManager.parseChallenges(response, true);

							ArrayList<Challenge> possibleChallenges = challengeManager
									.getUserData().getChallenges();

							// With exactly one match, that challenge becomes active and the
							// landing tab opens at startFromKey -1; with zero or several, tab 23
							// opens.
							if (possibleChallenges.size() == 1) {
								// open the only challenge found
								challengeManager
										.setActiveChallengeId(possibleChallenges.get(0).getType());

								Bundle data = ((TabInfo) navigator.getTabs()
										.get(TabController.landingPageTag)).arguments;
								data.putInt("startFromKey", -1);

								navigator.openTab(9,
										data);
							} else {

								navigator.openTab(
										23,
										null);
							}
						} else

						{

							final FragmentFactory currentDetailFragment = (FragmentFactory) navigator
									.getCurrentTab().fragment;
							ObjectEntry entry = new ObjectEntry(
									FindChallengesFragment.class.getName(),
									challengeManager.parseChallengeList(response));
							currentDetailFragment.handleResult(entry);
						}

						dismissMessage();

						// getChallengeParticipants call
					} else if (id.equals("https://www.service.example/v1.5/api/getChallengeParticipants")) {

						// Parsed teams or users go to the current fragment tagged with
						// ChallengeJoinFragment's class name.
						dismissMessage();

						ObjectEntry entry = new ObjectEntry(
								ChallengeJoinFragment.class.getName(),
								challengeManager.parseTeamsOrUsers(response));

						final FragmentFactory currentDetailFragment = (FragmentFactory) navigator
								.getCurrentTab().fragment;
						// inject the results
						currentDetailFragment.handleResult(entry);

						// getComments call
					} else if (id.equals("https://www.service.example/v1.5/api/getComments")) {

						// Comments are parsed into the manager and the fragment is refreshed
						// rather than sent a result.
						dismissMessage();

						challengeManager.parseComments(response);

						final FragmentFactory currentDetailFragment = (FragmentFactory) navigator
								.getCurrentTab().fragment;
						// inject the results
						currentDetailFragment.refresh();

						// createComment call
					} else if (id.equals("https://www.service.example/v1.5/api/createComment")) {

						// view holds {message id, challenge id}; a silent getComments is sent with
						// the stored user id so the list reloads, while the current page is told
						// at once that the post succeeded.
						if (view instanceof int[]) {

							int ids[] = (int[]) view;

							JSONObject obj = new JSONObject();

							obj.put("message_id", ids[0]);
							obj.put("challenge_id", ids[1]);
							obj.put("user_id", appPrefs.getInt(
									"user_id_key",
									-1));

							sendRequest(
									"https://www.service.example/v1.5/api/getComments",
									obj, null, true, null, "",
									"-1");

						}
						final FragmentFactory currentDetailFragment = (FragmentFactory) navigator
								.getCurrentTab().fragment;
						// inject the results
						currentDetailFragment.handleResult(CommentsFragment.class
								.getName());

						// createNote call
					} else if (id.equals("https://www.service.example/v1.5/api/createNote")) {

						// view holds {user id, challenge id}, in that order, used for the silent
						// getNotes reload.
						if (view instanceof int[]) {

							int ids[] = (int[]) view;

							JSONObject obj = new JSONObject();

							obj.put("user_id", ids[0]);
							obj.put("challenge_id", ids[1]);

							sendRequest(
									"https://www.service.example/v1.5/api/getNotes",
									obj, null, true, null, "",
									"-1");

						}
						final FragmentFactory currentDetailFragment = (FragmentFactory) navigator
								.getCurrentTab().fragment;
						// inject the results
						currentDetailFragment.handleResult(NotesFragment.class
								.getName());

						// getNotes call
					} else if (id.equals("https://www.service.example/v1.5/api/getNotes")) {

						// Notes are parsed into the manager and the notes page is signalled to
						// redraw.
						challengeManager.parseNotes(response);

						final FragmentFactory currentDetailFragment = (FragmentFactory) navigator
								.getCurrentTab().fragment;
						// inject the results
						currentDetailFragment.handleResult(NotesFragment.class
								.getName());
						// createTeam call
					} else if (id.equals("https://www.service.example/v1.5/api/createTeam")) {

						// view is the challenge id itself; the participants list is reloaded
						// silently after a team is made.
						JSONObject obj = new JSONObject();

						obj.put("challenge_id", view);

						sendRequest(
								"https://www.service.example/v1.5/api/getChallengeParticipants", obj,
								null, true, null, "",
								"-1");

						dismissMessage();

						final FragmentFactory currentDetailFragment = (FragmentFactory) navigator
								.getCurrentTab().fragment;
						// inject the results
						currentDetailFragment.refresh();

						// removeFromTeam call
					} else if (id.equals("https://www.service.example/v1.5/api/removeFromTeam")) {

						// check for open pages
						int idNumber = response.getInt("challenge_id");
						// The challenge may not be in the local list; when found it is unhidden
						// before going back. An empty properties object is then sent with the
						// removal event.
						Challenge originalChallenge = challengeManager.getUserData()
								.findById(idNumber);

						if (originalChallenge != null) {
							originalChallenge.setHidden(false);
						}

						dismissMessage();

						navigator.goBack();

						// track removal

						JSONObject properties = new JSONObject();

						InAppBillingManager.getInstance().getMixpanel()
								.track(AnalyticsNames.removeFromChallenge, properties);
						// joinTeam call
					} else if (id.equals("https://www.service.example/v1.5/api/joinTeam")) {

						// The selected challenge is marked hidden and stored before the reply's
						// challenge_id becomes active. The landing tab gets a fresh bundle with
						// startFromKey 1, not its stored arguments.
						Challenge challenge = challengeManager.getSelectedChallenge();
						challenge.setHidden(true);
						challengeManager.getUserData().addOrReplace(challenge);

						int idNumber = response.getInt("challenge_id");
						challengeManager.setActiveChallengeId(idNumber);

						Bundle data = new Bundle();
						data.putInt("startFromKey", 1);

						navigator.openTab(9, data);

						dismissMessage();

						// addPointsCall call
					} else if (id.equals("https://www.service.example/v1.5/api/addChallengePoints")) {

						// view must be a non-null Boolean, or unboxing throws: false goes back,
						// true asks the current page to update its score.
						boolean remove = (Boolean) view;

						dismissMessage();

						if (!remove) {

							navigator.goBack();

						} else {

							final FragmentFactory currentDetailFragment = (FragmentFactory) navigator
									.getCurrentTab().fragment;

							currentDetailFragment.handleResult("updateScore");

						}

						// joinChallenge call
					} else if (id.equals("https://www.service.example/v1.5/api/joinChallenge")) {

						// Same bookkeeping as joinTeam, but the participants list is reloaded
						// silently instead of changing page; view must be an Integer challenge id.
						Challenge challenge = challengeManager.getSelectedChallenge();
						challenge.setHidden(true);
						challengeManager.getUserData().addOrReplace(challenge);

						JSONObject obj = new JSONObject();

						obj.put("challenge_id", (Integer) view);

						sendRequest(
								"https://www.service.example/v1.5/api/getChallengeParticipants", obj,
								null, true, null, "",
								"-1");

						// track the join
						InAppBillingManager.getInstance().getMixpanel()
								.track(AnalyticsNames.joinChallenge, new JSONObject());

						// purchaseChallenge call
					} else if (id.equals("https://www.service.example/v1.5/api/purchaseChallenge")) {

						// Stores the join purchase marker, then reopens the saved state: tab 11
						// when no group is selected (-1), tab 24 otherwise.
						dismissMessage();

						// store the successful join purchase
						appPrefs.getEditor()
								.putString(
										"user_join_challenge_purchase_val",
										"123user_join_challenge_purchase_val246")
								.commit();

						if (ChallengeManager.getInstance().getSelectedGroup() == -1) {

							ChallengeManager.getInstance().setLoaded(true);

							navigator.openTab(
									11,
									challengeManager.getSavedState());
						} else {

							ChallengeManager.getInstance().setLoaded(true);
							navigator.openTab(
									24,
									challengeManager.getSavedState());
						}

					} else if (id.equals("https://www.service.example/v1.5/api/version")) {

						// Version info goes to the current page tagged with PurchaseFragment's
						// class name.
						ObjectEntry completeObject = new ObjectEntry(
								PurchaseFragment.class.getName(), response);

						final FragmentFactory currentDetailFragment = (FragmentFactory) navigator
								.getCurrentTab().fragment;

						// inject the results
						currentDetailFragment.handleResult(completeObject);

						dismissMessage();

						// removeChallenge call
					} else if (id.equals("https://www.service.example/v1.5/api/removeChallenge")) {

						// The challenge is removed from local data by the id in the reply before
						// the list is told to update.
						final FragmentFactory currentDetailFragment = (FragmentFactory) navigator
								.getCurrentTab().fragment;

						// update the content of the list

						dismissMessage();

						challengeManager.getUserData().removeById(response.getInt("challenge_id"));

						currentDetailFragment.handleResult("update");

						// removeFromChallenge call
					} else if (id.equals("https://www.service.example/v1.5/api/removeFromChallenge")) {

						// No local data changes here; the current list is only told that an entry
						// was removed.
						final FragmentFactory currentDetailFragment = (FragmentFactory) navigator
								.getCurrentTab().fragment;

						// update the content of the list
						dismissMessage();

						currentDetailFragment.handleResult("update-removed");

					} else if (id.equals("https://www.service.example/v1.5/api/getMessagesCommentCount")) {

						// Message counts are parsed first so the messages page reads fresh
						// numbers.
						final FragmentFactory currentDetailFragment = (FragmentFactory) navigator
								.getCurrentTab().fragment;
						// inject the results
						challengeManager.parseMessageCounts(response);

						currentDetailFragment.handleResult(MessagesFragment.class
								.getName());

					}

				} else if (!silent) { // the server returned an error

					// Only non-silent calls show server errors; silent replies with error_id are
					// dropped, though user data is still saved.
					showError(response.getString("message"));
				}

				// save the paleo info
				ImageUtils.saveObject(this, "paleoChallengeUser.pc",
						challengeManager.getUserData());

			} catch (JSONException e) {
				// showError replaces any dialog in the shared slot, so no separate dismiss is
				// needed here.
				e.printStackTrace();
				showError(getString(R.string.error_server));
			}

		} else if (status == -1) { // connection error

			// Silent calls fail quietly and leave the dialog slot as it was.
			if (!silent) {
				dismissMessage();
				showError(getString(R.string.connection_error));
			}

		} else {
			if (!silent) {
				dismissMessage();
				showError(getString(R.string.error_server));
			}
		}

	}

	/**
	 * The billing helper sees every result first; only results it does not claim reach the image
	 * handling. A RESULT_OK is expected to carry a data Intent with a content Uri, since data is
	 * dereferenced. Codes 4 and 5 come from the camera for account and general pictures, 6 and 14
	 * from the content picker, 7 and 8 from the gallery, and 12 and 13 from takePhoto. All of them
	 * go to SaveImageTask on the serial executor, so images are processed one at a time in arrival
	 * order.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (!InAppBillingManager.getInstance().getBillingHelper()
				.handleActivityResult(requestCode, resultCode, data)) {

			super.onActivityResult(requestCode, resultCode, data);

			// Result code is RESULT_OK only if the user selects an Image
			if (resultCode == Activity.RESULT_OK)

			{
				Uri selectedImage;

				String imagePath;

				selectedImage = data.getData();
				imagePath = ImageUtils.getPathFromUri(this, selectedImage);

				switch (requestCode) {
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 11:
				case 12:
				case 13:
				case 14:
					showProgress("Processing Image..."); // show progress during
															// our ASYNC processing

					new SaveImageTask(this, this, imagePath, requestCode)
							.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

					break;
				}
			}
		}
	}

	/**
	 * Plain message dialog (mode 1, no title); it replaces whatever is in the shared slot.
	 */
	public void showMessageDialog(String message) {

		// a dialog is already open remove it
		if (messageDialog != null) {
			// dismiss the prev
			messageDialog.dismiss();
		}

		// show a dialog
		messageDialog = new MessageDialogFragment(
				1, "", message, false);
		messageDialog.show(getSupportFragmentManager(),
				MessageDialogFragment.class.getName());
	}

	/**
	 * Closes whatever sits in the shared slot, whether a progress detail, message or error,
	 * without clearing the field.
	 */
	private void dismissMessage() {

		if (messageDialog != null) {
			// dismiss the prev
			messageDialog.dismiss();
		}
	}

	/**
	 * Mode 0 is the in-progress message that sendRequest shows; reply branches close it with
	 * dismissMessage.
	 */
	@Override
	public void showDetail(String message) {

		// a dialog is already open remove it
		if (messageDialog != null) {
			// dismiss the prev
			messageDialog.dismiss();
		}

		// show a dialog
		messageDialog = new MessageDialogFragment(
				0, "", message, false);
		messageDialog.show(getSupportFragmentManager(),
				MessageDialogFragment.class.getName());
	}

	/**
	 * Opening a page whose name contains "faqs" also marks FAQ use in the shared super properties.
	 */
	@Override
	public void showInfoPage(String page) {

		if (messageDialog != null) {
			messageDialog.dismiss();
		}

		if (page.contains("faqs")) {
			// track the faqs incrementing
			InAppBillingManager billing = InAppBillingManager.getInstance();

			try {

				billing.getAnalyticsProperties().put(AnalyticsNames.faq,
						AnalyticsNames.yes);
				billing.getMixpanel().registerSuperProperties(billing.getAnalyticsProperties());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// show a dialog
		messageDialog = new MessageDialogFragment(
				3, page);
		messageDialog.show(getSupportFragmentManager(),
				MessageDialogFragment.class.getName());
	}

	/**
	 * Same mode as showMessageDialog, but titled "Error".
	 */
	@Override
	public void showError(String message) {

		if (messageDialog != null) {
			// dismiss the prev
			messageDialog.dismiss();
		}

		// show a dialog
		messageDialog = new MessageDialogFragment(
				1, "Error", message, false);
		messageDialog.show(getSupportFragmentManager(),
				MessageDialogFragment.class.getName());
	}

	@Override
	public void shareOnFacebook(String challengeName) {

	}

	/**
	 * Camera with request code 4; the type extra is passed through to CameraActivity.
	 */
	@Override
	public void takeAccountPicture(int type) {

		Intent takePictureIntent = new Intent(this, CameraActivity.class);
		takePictureIntent.putExtra("type", type);
		startActivityForResult(takePictureIntent, 4);
	}

	/**
	 * Camera with request code 5.
	 */
	@Override
	public void takePicture(int type) {

		Intent takePictureIntent = new Intent(this, CameraActivity.class);
		takePictureIntent.putExtra("type", type);
		startActivityForResult(takePictureIntent, 5);
	}

	/**
	 * Caches the bitmap in the request manager under the picture id, then posts the file as Base64
	 * JPEG. path is passed as the request's view, so the updatePicture reply knows which file to
	 * delete and whether to continue the before/after chain. The bitmap is recycled after the post
	 * is handed off; any exception is only printed.
	 */
	@Override
	public void uploadPicture(String id, String path) {

		Bitmap bitmap = ImageUtils.loadBitmapFromFile(this, path);

		apiClient.cacheImage(bitmap, id);

		// get the images contents as a base64 string
		String base64 = readFileAsBase64(path);

		// send the request
		try {
			JSONObject obj = new JSONObject();

			obj.put("picture_id", id);
			obj.put("data_type", "image/jpeg");
			obj.put("data", base64);

			apiClient.post(this, "https://www.service.example/v1.5/api/updatePicture", obj,
					null, false, path);

			// clean up resources
			bitmap.recycle();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Bar modes: 0 options only; 1 back and options; 2 home and options; 3 home only, drawer
	 * locked; 4 back only, drawer locked; 5 whole bar hidden, drawer locked. The bar is made
	 * visible first so leaving mode 5 brings it back; unknown modes leave the buttons as they
	 * were.
	 */
	@Override
	public void selectTab(int position) {

		navBar.setVisibility(View.VISIBLE);

		switch (position) {
		case 0:
			backButton.setVisibility(View.GONE);
			homeButton.setVisibility(View.GONE);
			optionsButton.setVisibility(View.VISIBLE);

			navigationDrawer.setDrawerLocked(false);
			break;
		case 1: // Back button showing
			backButton.setVisibility(View.VISIBLE);
			homeButton.setVisibility(View.GONE);
			optionsButton.setVisibility(View.VISIBLE);
			navigationDrawer.setDrawerLocked(false);

			break;
		case 2: // home button showing
			backButton.setVisibility(View.GONE);
			homeButton.setVisibility(View.VISIBLE);
			optionsButton.setVisibility(View.VISIBLE);
			navigationDrawer.setDrawerLocked(false);

			break;
		case 3: // home button showing
			backButton.setVisibility(View.GONE);
			homeButton.setVisibility(View.VISIBLE);
			optionsButton.setVisibility(View.GONE);
			navigationDrawer.setDrawerLocked(true);

			break;
		case 4: // Back button showing
			backButton.setVisibility(View.VISIBLE);
			homeButton.setVisibility(View.GONE);
			optionsButton.setVisibility(View.GONE);
			navigationDrawer.setDrawerLocked(true);

			break;
		case 5: // navigation bar hidden
			backButton.setVisibility(View.GONE);
			homeButton.setVisibility(View.GONE);
			optionsButton.setVisibility(View.GONE);
			navBar.setVisibility(View.GONE);
			navigationDrawer.setDrawerLocked(true);

			break;
		default:
			break;

		}

	}

	/**
	 * Home closes the drawer and then falls through to the back handling. Both clear edit mode.
	 * The scoreboard gets "checkSaved" instead of goBack, so that page decides whether leaving is
	 * allowed.
	 */
	public void navBarItemClicked(View view) {

		switch (view.getId()) {

		case R.id.navHomeBtn: // navigation drawer home button showing

			navigationDrawer.closeDrawer();

			// falls through to the back navigation
		case R.id.navBackBtn: // back navigation button clicked

			ChallengeManager.getInstance().setEditMode(false);

			if (navigator.getCurrentTab().name
					.equals(ScoreboardFragment.class.getName())) {

				final FragmentFactory currentDetailFragment = (FragmentFactory) navigator
						.getCurrentTab().fragment;
				currentDetailFragment.handleResult("checkSaved");
			} else {
				navigator.goBack();
			}
			break;
		case R.id.navOptionsBtn: // navigation drawer options button showing

			navigationDrawer.toggleDrawer();

			break;

		default:

			break;
		}
	}

	/**
	 * Back never goes through super: it always asks for confirmation, and finishing is left to
	 * FinishClickListener.
	 */
	@Override
	public void onBackPressed() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("");
		builder.setMessage(getResources().getString(
				R.string.back_button_click_confirmation));
		builder.setPositiveButton(getResources().getString(R.string.user_logout_confirmation_ok),
				new FinishClickListener(this));
		builder.setNegativeButton(
				getResources().getString(R.string.user_logout_confirmation_cancel),
				new DialogCloseListener(this));
		builder.create().show();

		return;
	}

	// continue after a completed in-app purchase
	public void checkPurchaseResult() {

		// Runs on every onPostResume. It acts only when the purchase tab is current, has arguments
		// and the purchased flag is set. The flag is cleared before acting so the follow-up runs
		// once per purchase. The purchase tab must be registered in getTabs(), or purchaseTabInfo
		// is null.
		AppPreferences appPrefs = AppPreferences.getInstance();
		TabInfo purchaseTabInfo = (TabInfo) navigator.getTabs().get(
				PurchaseFragment.class.getName());
		Bundle data = purchaseTabInfo.arguments;

		// check if we purchased something
		if (navigator.getCurrentTab() != null
				&& navigator.getCurrentTab().name
						.equals(PurchaseFragment.class.getName())
				&& data != null
				&& appPrefs.getBoolean("user_purchased_key", false)) {

			appPrefs.getEditor()
					.putBoolean("user_purchased_key", false).commit();

			// The purchase tab's type argument picks the follow-up: 0 create, 1 join, 2 meal plan,
			// matching the type 2 bundles built in onItemSelected.
			int purchaseType = data.getInt("type");
			int id = appPrefs.getInt("user_id_key",
					-1);

			JSONObject obj;
			switch (purchaseType) {
			case 0: // create

				// Continues to tab 25 only when the stored create purchase value equals its
				// marker; the createChallenge reply resets it afterwards.
				if (appPrefs.getString("user_create_challenge_purchase_val", "")
						.equals("14user_create_challenge_purchase_val234")) {

					// open the continue purchase page
					navigator.openTab(25,
							new Bundle());
				}
				break;
			case 1: // join

				if (appPrefs.getString("user_join_challenge_purchase_val", "")
						.equals("123user_join_challenge_purchase_val246")) {

					// Reports the join purchase to the server using the selected tab value as
					// challenge_id; the purchaseChallenge reply then stores the marker and reopens
					// the saved page.
					try {
						obj = new JSONObject();

						obj.put("challenge_id", ChallengeManager.getInstance()
								.getSelectedTab());
						obj.put("user_id", id);

						sendRequest("https://www.service.example/v1.5/api/purchaseChallenge",
								obj, null,
								false, null, getString(R.string.loading),
								"-1");

					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				break;
			case 2: // mealplan

				// Either meal plan marker unlocks tab 1, the same tab the drawer opens once a plan
				// exists.
				if (appPrefs
						.getString("user_seven_day_meal_plan_purchase_val", "")
						.equals("11user_seven_day_meal_plan_purchase_val99")
						|| appPrefs
								.getString(
										"user_thirty_day_meal_plan_purchase_val",
										"")
								.equals("11user_thirty_day_meal_plan_purchase_val99")) {
					navigator.openTab(1, null);
				}
				break;
			}
		}

	}

	/**
	 * Uncropped camera capture; page type 3 uses request code 12 and every other type uses 13.
	 */
	@Override
	public void takePhoto(int pageType) {

		Intent takePictureIntent = new Intent(this, CameraActivity.class);
		takePictureIntent.putExtra("type", pageType);
		takePictureIntent.putExtra("cropped", false);
		startActivityForResult(takePictureIntent,
				pageType == 3 ? 12 : 13);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();

		// Resuming after the billing flow returns is what drives checkPurchaseResult.
		checkPurchaseResult();
	}

	/**
	 * Gallery pick with code 7 for page tag 1 and code 8 for page tag 2; any other tag starts
	 * nothing.
	 */
	@Override
	public void browseGallery(int pageTag) {

		if (pageTag == 1) {

			Intent galleryIntent = new Intent(Intent.ACTION_PICK,

			MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

			galleryIntent.setType("image/*");
			galleryIntent.putExtra("return-data", true);

			startActivityForResult(galleryIntent, 7);
		} else if (pageTag == 2) {
			Intent galleryIntent = new Intent(Intent.ACTION_PICK,

			MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

			galleryIntent.setType("image/*");
			galleryIntent.putExtra("return-data", true);

			startActivityForResult(galleryIntent, 8);
		}

	}

}
