/*
 * Builds a vertically paged screen of statistics for the challenge that the ChallengeManager
 * singleton reports as active, along with four navigation buttons, a count badge and a scores
 * chart. onCreateView binds the views, fills the page container through populateScores according
 * to the plan type, and sizes the page indicator from the number of pages. It then feeds the
 * creator's photo list to the chart, lays out the buttons and asks the host activity to send an
 * info request. rebuildStats, reached from refresh or from handleResult, repeats the chart, button
 * and page building at most once per created view, guarded by statsLoaded. Button clicks become
 * numbered page requests to the host activity, which is cast to MainCallbacks throughout.
 */
package com.elvivik.paleochallenge.fragments;

import static com.elvivik.paleochallenge.utils.ImageUtils.dpToPx;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.elvivik.paleochallenge.R;
import com.elvivik.paleochallenge.base.BaseFragment;
import com.elvivik.paleochallenge.callbacks.MainCallbacks;
import com.elvivik.paleochallenge.customViews.PCBadgeView;
import com.elvivik.paleochallenge.customViews.PCButtonView;
import com.elvivik.paleochallenge.customViews.PCPageIndicatorView;
import com.elvivik.paleochallenge.customViews.PCScoresView;
import com.elvivik.paleochallenge.customViews.PCTextView;
import com.elvivik.paleochallenge.customViews.SnapTouchListener;
import com.elvivik.paleochallenge.model.Challenge;
import com.elvivik.paleochallenge.model.Slot;
import com.elvivik.paleochallenge.model.UserProfile;
import com.elvivik.paleochallenge.utils.AppPreferences;
import com.elvivik.paleochallenge.utils.ChallengeManager;
import com.elvivik.paleochallenge.utils.ImageUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The fragment registers itself on all four buttons, so every button click arrives in onClick.
 */
public class ChallengeStatsFragment extends BaseFragment implements View.OnClickListener {

	@Override
	public Fragment createFragment(Context context, Slot challenge) {
		// The context argument is unused; going through newInstance stores the slot that onClick
		// later reads.
		return newInstance(challenge);
	}
	
	/**
	 * Filled in onCreateView and handed to the chart on every setScores call.
	 */
	private DisplayMetrics displayMetrics;
	/**
	 * The chart's height from its layout params; setScores passes only half of it to the chart.
	 */
	private int scoresHeight;
	private Typeface typeface;
	/**
	 * Holds only the title of the last page that setTitle handled; each new page overwrites it.
	 */
	private PCTextView titleView;
	/**
	 * onClick reads its position, so it must be set through setChallenge or newInstance before any
	 * button is clicked.
	 */
	private Slot slot;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reset for each new view so that the first rebuildStats after it rebuilds the stats once.
		statsLoaded = false;
		// With a null parent, the root's layout attributes are not resolved against the container.
		View view = inflater.inflate(R.layout.pc_challenge_stats_frag_layout, null);
		// This must be loaded before populateScores runs, because setTitle applies this typeface
		// to every page title.
		typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaNeueLTStd_BdCn.ttf");
		foodButton = (PCButtonView) view.findViewById(R.id.foodBtn);
		notesButton = (PCButtonView) view.findViewById(R.id.notesBtn);
		messageButton = (PCButtonView) view.findViewById(R.id.messageBtn);
		scoreButton = (PCButtonView) view.findViewById(R.id.scoreBtn);
		badgeView = (PCBadgeView) view.findViewById(R.id.pcBadgeView);
		messageLayout = (RelativeLayout) view.findViewById(R.id.messageRL);
		foodLayout = (RelativeLayout) view.findViewById(R.id.foodRL);
		notesLayout = (RelativeLayout) view.findViewById(R.id.notesRL);
		scoreLayout = (RelativeLayout) view.findViewById(R.id.scoreRL);
		scrollView = (ScrollView) view.findViewById(R.id.challengeStatsVerticalScrollView);
		// Each child of this layout is one page; the page indicator is sized from its child count.
		contentLayout = (LinearLayout) scrollView.findViewById(R.id.challengeStatsVerticalScrollContent);
		pageIndicator = (PCPageIndicatorView) view.findViewById(R.id.pcPageIndicatorVerticalView);
		foodButton.setOnClickListener(this);
		notesButton.setOnClickListener(this);
		messageButton.setOnClickListener(this);
		scoreButton.setOnClickListener(this);
		// This runs before the page count is read below, so the indicator matches the pages just
		// added.
		populateScores();
		// Kept in a field because setScores below and the message button in onClick both read it.
		creator = ChallengeManager.getInstance().getActiveChallenge().getCreator();
		SnapTouchListener snapTouchListener = new SnapTouchListener(scrollView, contentLayout);
		snapTouchListener.setListener(new PageChangeListener(this));
		// Spacing unit for the indicator, for example 12px at density 3.
		int indicatorPadding = ImageUtils.dpToPx(getActivity(), 4);
		int pageNo = contentLayout.getChildCount();
		RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) pageIndicator.getLayoutParams();
		// This simplifies to indicatorPadding * (3 * pageNo - 1); for 4 pages at 12px that is (7 *
		// 24) - 36 = 132px.
		params.height = (pageNo + pageNo - 1) * (indicatorPadding * 2) - indicatorPadding * (pageNo - 1);
		params.width = ImageUtils.dpToPx(getActivity(), 20);
		// The params object was changed in place just above, so this reads the 20dp width; half of
		// it goes to configureSimple.
		int minPageIndicatorHeight = pageIndicator.getLayoutParams().width;
		// With zero or one page the indicator is hidden and never configured.
		if(pageNo < 2){
			pageIndicator.setVisibility(View.GONE);
		}else{
			pageIndicator.setLayoutParams(params);
			pageIndicator.configureSimple(pageNo, minPageIndicatorHeight/2, ImageUtils.dpToPx(getActivity(), 4), false);
			pageIndicator.setCurrentPage(1);
		}
		scrollView.setOnTouchListener(snapTouchListener);
		// post makes the runnable run later on the UI thread, not inside onCreateView.
		scrollView.post(new ScrollToTopRunnable(this));
		scoresView = (PCScoresView) view.findViewById(R.id.dataDisplayer);
		
		displayMetrics = new DisplayMetrics();
		// Screen metrics for the chart, read here because setScores needs them before the view is
		// laid out.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
		// Taken from layout params, not a measured size, because nothing has been measured at this
		// point.
		scoresHeight = scoresView.getLayoutParams().height;
		
		// Needs scoresView, displayMetrics and scoresHeight from the lines above, and creator
		// from after populateScores.
		setScores(creator.getPhotos());
		layoutButtons();
		// This runs on every view creation, so returning to the fragment sends the request again.
		fetchChallengeInfo();
		return view;
	}
	
	/**
	 * Splits the screen width into four equal button cells, gives the score cell a 10dp left
	 * margin, and then sizes and places the badge near the right end of the row. The badge value
	 * is the creator's getRank() parsed as an int, so a non-numeric value throws
	 * NumberFormatException out of this method. At density 3 on a 1080px wide screen each cell is
	 * (1080 - 60) / 4 = 255px.
	 */
	private void layoutButtons(){
		DisplayMetrics displayMetrics = new DisplayMetrics();
		Activity activity = getActivity();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Integer division, so up to 3px of the width remains unused.
		int width = (displayMetrics.widthPixels - dpToPx(getActivity(), 20)) / 4;
		RelativeLayout.LayoutParams foodParams = (RelativeLayout.LayoutParams) foodLayout.getLayoutParams();
		RelativeLayout.LayoutParams notesParams = (RelativeLayout.LayoutParams) notesLayout.getLayoutParams();
		RelativeLayout.LayoutParams messageParams = (RelativeLayout.LayoutParams) messageLayout.getLayoutParams();
		RelativeLayout.LayoutParams scoreParams = (RelativeLayout.LayoutParams) scoreLayout.getLayoutParams();
		
		foodParams.width = width;
		notesParams.width = width;
		messageParams.width = width;
		scoreParams.width = width;
		// Only the score cell gets a left margin; the other three cells keep whatever their layout
		// sets.
		scoreParams.leftMargin = dpToPx(getActivity(), 10);
		foodLayout.setLayoutParams(foodParams);
		notesLayout.setLayoutParams(notesParams);
		messageLayout.setLayoutParams(messageParams);
		scoreLayout.setLayoutParams(scoreParams);
		int margin = dpToPx(getActivity(), 10);
		int badgeViewWidth = dpToPx(getActivity(), 60);
		int msgCount = Integer.parseInt(ChallengeManager.getInstance().getActiveChallenge().getCreator().getRank());
		String text = String.valueOf(msgCount);
		// Zero or a negative count hides the badge, but its size and text are still set below.
		if(msgCount > 0){
			badgeView.setVisibility(View.VISIBLE);
		}else{
			badgeView.setVisibility(View.GONE);
		}
		Typeface badgeTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaNeueLTStd_Md.ttf");
		Paint p = new Paint();
        p.setAntiAlias(true);
        p.setColor(Color.WHITE);
        p.setTextAlign(Align.CENTER);
        p.setTextSize(dpToPx(getActivity(), 12));
        p.setTypeface(badgeTypeface);
        Rect bounds = new Rect();
		// getTextBounds gives the tight pixel box of the digits in the badge font at 12dp.
		p.getTextBounds(text, 0, text.length(), bounds);
		int textWidth = bounds.right - bounds.left;
		// Badge is 20% wider than its text, but never smaller than 20dp
		float newWidth = (float) ((float)textWidth * 0.2) + (float)textWidth;
		int minWidth = dpToPx(getActivity(), 20);
		if(newWidth < minWidth){
			newWidth = (float) minWidth;
		}
		RelativeLayout.LayoutParams badgeParams = (RelativeLayout.LayoutParams) badgeView.getLayoutParams();
		// messageParams.width equals width here, so this is 4 cells minus the margin, minus half a cell,
		// plus half the nominal 60dp badge. At density 3 with 255px cells: 1020 - 30 - 127 + 90 =
		// 953px.
		badgeParams.leftMargin = width * 4 - margin - messageParams.width / 2 + badgeViewWidth / 2;
		// Places the badge half a margin above the message cell's top edge.
		badgeParams.topMargin = messageParams.topMargin - margin / 2;
		// Width and height are the same, so the badge is a square whose side follows its text.
		badgeParams.width = (int) newWidth;
		badgeParams.height = (int) newWidth;
		badgeView.setLayoutParams(badgeParams);
		badgeView.setTextW((int) newWidth);
		badgeView.setValStr(text);
	}
	
	/**
	 * Sends the active challenge's type and the stored user id, which is -1 when none is saved, to
	 * the host activity as JSON. Any exception is printed and dropped, including a JSONException
	 * and a ClassCastException when the activity is not a MainCallbacks, so the view is still
	 * returned.
	 */
	private void fetchChallengeInfo(){
		try{
			JSONObject params = new JSONObject();
			params.put("challenge_id", ChallengeManager.getInstance().getActiveChallenge().getType());
			params.put("user_id", AppPreferences.getInstance().getInt("user_id_key", -1));
			((MainCallbacks)getActivity()).sendRequest("https://www.service.example/v1.5/api/getCurrentChallengeInfo", params, null, true, null, "", "-1");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Package-private factory; it sets the slot so that onClick can read its position.
	 */
	static ChallengeStatsFragment newInstance(Slot challenge){
		ChallengeStatsFragment fragment = new ChallengeStatsFragment();
		fragment.setChallenge(challenge);
		return fragment;
	}
	
	public void setChallenge(Slot slot) {
		this.slot = slot;
	}
	
	@Override
	public void refresh() {
		rebuildStats();
	}
	
	/**
	 * Reads the creator again and rebuilds the chart, the buttons and the pages only when a
	 * creator exists and this view has not yet been rebuilt. It does not resize the page
	 * indicator, which onCreateView sized for the pages present at that time.
	 */
	public void rebuildStats() {
		creator = ChallengeManager.getInstance().getActiveChallenge().getCreator();
		if(creator != null && !statsLoaded){
			// The flag is set before the work runs, so a second call during the same view does
			// nothing even if this one throws.
			statsLoaded = true;
			setScores(creator.getPhotos());
			layoutButtons();
			populateScores();
		}
	}
	
	@Override
	public void handleResult(Object result) {
		// Only a String equal to this class's fully qualified name triggers a rebuild; any other
		// result is ignored.
		if(result instanceof String){
			String name = (String) result;
			if(name.equals(getClass().getName())){
				rebuildStats();
			}
		}
	}
	
	/**
	 * Searches for titleBarTV inside the page that is passed in, so each page layout must contain
	 * a view with that id.
	 */
	private void setTitle(View view, String scoreTitle){
		titleView = (PCTextView) view.findViewById(R.id.titleBarTV);
		titleView.setText(scoreTitle);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTypeface(typeface);
	}
	
	/**
	 * Turns the photo list into chart values, with "-" becoming -1 and any other entry parsed as
	 * an int. For example, ["5", "-", "12"] gives [5, -1, 12], and an empty list gives an empty
	 * array. A non-numeric entry other than "-" throws NumberFormatException.
	 */
	private void setScores(ArrayList<String> data){
		int scores[] = new int[data.size()];
		for(int i = 0; i < data.size(); i++){
			if(data.get(i).equals("-")){
				scores[i] = -1;
			}else{
				scores[i] = Integer.parseInt(data.get(i));
			}
		}
		scoresView.setData(scoresHeight/2, displayMetrics, scores);
	}
		
	/**
	 * Chooses a page set from the plan type: GROUP_THIRD and GROUP_SIXTH add one page each,
	 * GROUP_SECOND and GROUP_FIFTH add three, and GROUP_FIRST and GROUP_FOURTH add four. Any other
	 * plan type leaves the container empty, so onCreateView hides the indicator. Every value is
	 * the result of a creator getter joined to "", so non-string values become text and a null
	 * value shows as "null".
	 */
	private void populateScores(){
		// Clears earlier pages so that a second call from rebuildStats does not duplicate them.
		contentLayout.removeAllViewsInLayout();
		ChallengeManager manager = ChallengeManager.getInstance();
		Challenge activeChallenge = manager.getActiveChallenge();
		int planType = manager.getPlanType();
		// The uppercased level name that appears in the team and format-based titles.
		String levelName = ImageUtils.getPaleoLevelName(getActivity(), manager.getActiveChallenge().getPaleoLevel()).toUpperCase();
		if(planType == ChallengeManager.GROUP_THIRD){
			// Team page for this plan type, a four-cell layout holding team, team average,
			// personal and daily values.
			View teamView = getActivity().getLayoutInflater().inflate(R.layout.pc_challenge_stats_frag_four_scores_layout, null);
			setTitle(teamView, getActivity().getString(R.string.team_) + levelName);
			int teamId = R.id.challengeTeamScore;
		    int teamAvgId = R.id.challengeAverageTeamScore;
			// Both cells reuse the same inner ids, so each cell is found by its own id first and
			// its text views are looked up inside it.
			PCTextView myTeamTV = (PCTextView) teamView.findViewById(teamId).findViewById(R.id.challengeScoreTV);
			PCTextView myTeamTitleTV = (PCTextView) teamView.findViewById(teamId).findViewById(R.id.challengeScoreTitleTV);
			PCTextView myTeamAvgTV = (PCTextView) teamView.findViewById(teamAvgId).findViewById(R.id.challengeScoreTV);
			PCTextView myTeamAvgTitleTV = (PCTextView) teamView.findViewById(teamAvgId).findViewById(R.id.challengeScoreTitleTV);
			
			// Shows the getter values as they stand; the titles below set what each cell is
			// labelled.
			myTeamTV.setText("" + activeChallenge.getCreator().getCoverUrl());
			myTeamTitleTV.setText(R.string.my_team_score);
			myTeamAvgTV.setText("" + activeChallenge.getCreator().getSignature());
			myTeamAvgTitleTV.setText(R.string.my_team_avg_score);
			
			int dailyScoreId = R.id.challengeMyScore;
		    int challengeId = R.id.challengeAverageScore;
			PCTextView dailyScoreTV = (PCTextView) teamView.findViewById(dailyScoreId).findViewById(R.id.challengeScoreTV);
			PCTextView dailyScoreTitleTV = (PCTextView) teamView.findViewById(dailyScoreId).findViewById(R.id.challengeScoreTitleTV);
			PCTextView challengeTV = (PCTextView) teamView.findViewById(challengeId).findViewById(R.id.challengeScoreTV);
			PCTextView challengeTitleTV = (PCTextView) teamView.findViewById(challengeId).findViewById(R.id.challengeScoreTitleTV);
			
			dailyScoreTV.setText("" + activeChallenge.getCreator().getAvatarUrl());
			dailyScoreTitleTV.setText(R.string.my_score);
			challengeTV.setText("" + activeChallenge.getCreator().getTitle());
			challengeTitleTV.setText(R.string.my_daily_score);
			contentLayout.addView(teamView);
		}else if(planType == ChallengeManager.GROUP_FIRST){
			View teamView = getActivity().getLayoutInflater().inflate(R.layout.pc_challenge_stats_frag_four_scores_layout, null);
			View adminView = getActivity().getLayoutInflater().inflate(R.layout.pc_challenge_stats_frag_two_scores_layout, null);
			View femaleMaleView = getActivity().getLayoutInflater().inflate(R.layout.pc_challenge_stats_frag_two_scores_layout, null);
			View averageView = getActivity().getLayoutInflater().inflate(R.layout.pc_challenge_stats_frag_one_score_layout, null);
			setTitle(teamView, getActivity().getString(R.string.team_) + levelName);
			int teamId = R.id.challengeTeamScore;
		    int teamAvgId = R.id.challengeAverageTeamScore;
			PCTextView myTeamTV = (PCTextView) teamView.findViewById(teamId).findViewById(R.id.challengeScoreTV);
			PCTextView myTeamTitleTV = (PCTextView) teamView.findViewById(teamId).findViewById(R.id.challengeScoreTitleTV);
			PCTextView myTeamAvgTV = (PCTextView) teamView.findViewById(teamAvgId).findViewById(R.id.challengeScoreTV);
			PCTextView myTeamAvgTitleTV = (PCTextView) teamView.findViewById(teamAvgId).findViewById(R.id.challengeScoreTitleTV);
			
			myTeamTV.setText("" + activeChallenge.getCreator().getCoverUrl());
			myTeamTitleTV.setText(R.string.my_team_score);
			myTeamAvgTV.setText("" + activeChallenge.getCreator().getSignature());
			myTeamAvgTitleTV.setText(R.string.my_team_avg_score);
			
			int dailyScoreId = R.id.challengeMyScore;
		    int challengeId = R.id.challengeAverageScore;
			PCTextView dailyScoreTV = (PCTextView) teamView.findViewById(dailyScoreId).findViewById(R.id.challengeScoreTV);
			PCTextView dailyScoreTitleTV = (PCTextView) teamView.findViewById(dailyScoreId).findViewById(R.id.challengeScoreTitleTV);
			PCTextView challengeTV = (PCTextView) teamView.findViewById(challengeId).findViewById(R.id.challengeScoreTV);
			PCTextView challengeTitleTV = (PCTextView) teamView.findViewById(challengeId).findViewById(R.id.challengeScoreTitleTV);
			
			dailyScoreTV.setText("" + activeChallenge.getCreator().getAvatarUrl());
			dailyScoreTitleTV.setText(R.string.my_score);
			challengeTV.setText("" + activeChallenge.getCreator().getTitle());
			challengeTitleTV.setText(R.string.my_daily_score);
			
			// The three admin pages all share the admin_stats title and differ only in their
			// cells.
			setTitle(adminView, getActivity().getString(R.string.admin_stats));
			int participantsId = R.id.challengeScore1TV;
			int participantsTitleId = R.id.challengeScoreTitle1TV;
			int teamsId = R.id.challengeScore2TV;
			int teamsTitleId = R.id.challengeScoreTitle2TV;
			
			// In two-score layouts the value and title views have distinct ids, so one search on
			// the page finds them directly.
			PCTextView participantsTV = (PCTextView) adminView.findViewById(participantsId);
			PCTextView participantsTitleTV = (PCTextView) adminView.findViewById(participantsTitleId);
			PCTextView teamsTV = (PCTextView) adminView.findViewById(teamsId);
			PCTextView teamsTitleTV = (PCTextView) adminView.findViewById(teamsTitleId);
			
			participantsTV.setText("" + activeChallenge.getCreator().getBio());
			participantsTitleTV.setText(R.string.total_participants);
			teamsTV.setText("" + activeChallenge.getCreator().getLocation());
			teamsTitleTV.setText(R.string.total_teams);
			
			setTitle(femaleMaleView, getActivity().getString(R.string.admin_stats));
			int femalesId = R.id.challengeScore1TV;
			int femalesTitleId = R.id.challengeScoreTitle1TV;
			int malesId = R.id.challengeScore2TV;
			int malesTitleId = R.id.challengeScoreTitle2TV;
			
			PCTextView femalesTV = (PCTextView) femaleMaleView.findViewById(femalesId);
			PCTextView femalesTitleTV = (PCTextView) femaleMaleView.findViewById(femalesTitleId);
			PCTextView malesTV = (PCTextView) femaleMaleView.findViewById(malesId);
			PCTextView malesTitleTV = (PCTextView) femaleMaleView.findViewById(malesTitleId);
			
			femalesTV.setText("" + activeChallenge.getCreator().getWebsite());
			femalesTitleTV.setText(R.string.femails);
			malesTV.setText("" + activeChallenge.getCreator().getEmail());
			malesTitleTV.setText(R.string.males);
			
			setTitle(averageView, getActivity().getString(R.string.admin_stats));
			int averageId = R.id.challengeScoreTV;
			int averageTitleId = R.id.challengeScoreTitleTV;
			
			PCTextView averageTV= (PCTextView) averageView.findViewById(averageId);
			PCTextView averageTitleTV = (PCTextView) averageView.findViewById(averageTitleId);
			
			averageTV.setText("" + activeChallenge.getCreator().getPhone());
			averageTitleTV.setText(R.string.average_participant_score);
			
			// The order of addView sets the page order that the indicator and scrolling follow.
			contentLayout.addView(teamView);
			contentLayout.addView(adminView);
			contentLayout.addView(femaleMaleView);
			contentLayout.addView(averageView);
			
		}else if(planType == ChallengeManager.GROUP_SECOND){
			View adminView = getActivity().getLayoutInflater().inflate(R.layout.pc_challenge_stats_frag_two_scores_layout, null);
			View femaleMaleView = getActivity().getLayoutInflater().inflate(R.layout.pc_challenge_stats_frag_two_scores_layout, null);
			View averageView = getActivity().getLayoutInflater().inflate(R.layout.pc_challenge_stats_frag_one_score_layout, null);
			
			// Fragment.getString reads the same resources that the activity-based calls in the
			// other branches use.
			setTitle(adminView, getString(R.string.admin_stats));
			int participantsId = R.id.challengeScore1TV;
			int participantsTitleId = R.id.challengeScoreTitle1TV;
			int teamsId = R.id.challengeScore2TV;
			int teamsTitleId = R.id.challengeScoreTitle2TV;
			
			PCTextView participantsTV = (PCTextView) adminView.findViewById(participantsId);
			PCTextView participantsTitleTV = (PCTextView) adminView.findViewById(participantsTitleId);
			PCTextView teamsTV = (PCTextView) adminView.findViewById(teamsId);
			PCTextView teamsTitleTV = (PCTextView) adminView.findViewById(teamsTitleId);
			
			participantsTV.setText("" + activeChallenge.getCreator().getBio());
			participantsTitleTV.setText(R.string.total_participants);
			teamsTV.setText("" + activeChallenge.getCreator().getLocation());
			teamsTitleTV.setText(R.string.total_teams);
			
			setTitle(femaleMaleView, getActivity().getString(R.string.admin_stats));
			int femalesId = R.id.challengeScore1TV;
			int femalesTitleId = R.id.challengeScoreTitle1TV;
			int malesId = R.id.challengeScore2TV;
			int malesTitleId = R.id.challengeScoreTitle2TV;
			
			PCTextView femalesTV = (PCTextView) femaleMaleView.findViewById(femalesId);
			PCTextView femalesTitleTV = (PCTextView) femaleMaleView.findViewById(femalesTitleId);
			PCTextView malesTV = (PCTextView) femaleMaleView.findViewById(malesId);
			PCTextView malesTitleTV = (PCTextView) femaleMaleView.findViewById(malesTitleId);
			
			femalesTV.setText("" + activeChallenge.getCreator().getWebsite());
			femalesTitleTV.setText(R.string.femails);
			malesTV.setText("" + activeChallenge.getCreator().getEmail());
			malesTitleTV.setText(R.string.males);
			
			setTitle(averageView, getActivity().getString(R.string.admin_stats));
			int averageId = R.id.challengeScoreTV;
			int averageTitleId = R.id.challengeScoreTitleTV;
			
			PCTextView averageTV= (PCTextView) averageView.findViewById(averageId);
			PCTextView averageTitleTV = (PCTextView) averageView.findViewById(averageTitleId);
			
			averageTV.setText("" + activeChallenge.getCreator().getPhone());
			averageTitleTV.setText(R.string.average_participant_score);
			
			
			contentLayout.addView(adminView);
			contentLayout.addView(femaleMaleView);
			contentLayout.addView(averageView);
		}else if(planType == ChallengeManager.GROUP_SIXTH){
			
			View myView = getActivity().getLayoutInflater().inflate(R.layout.pc_challenge_stats_frag_two_scores_layout, null);
			// Format 3 picks the individule title prefix, and any other format picks the group
			// prefix.
			if(activeChallenge.getFormat() == 3){
				setTitle(myView, getActivity().getString(R.string.individule) + " " + levelName);
			}else{
				setTitle(myView, getActivity().getString(R.string.group) + " " + levelName);
			}
			
			int myId = R.id.challengeScore1TV;
			int myTitleId = R.id.challengeScoreTitle1TV;
			int challengeAvgId = R.id.challengeScore2TV;
			int challengeAvgTitleId = R.id.challengeScoreTitle2TV;
			
			PCTextView myTV = (PCTextView) myView.findViewById(myId);
			PCTextView myTitleTV = (PCTextView) myView.findViewById(myTitleId);
			PCTextView challengeAvgTV = (PCTextView) myView.findViewById(challengeAvgId);
			PCTextView challengeAvgTitleTV = (PCTextView) myView.findViewById(challengeAvgTitleId);
			
			myTV.setText("" + activeChallenge.getCreator().getAvatarUrl());
			myTitleTV.setText(R.string.my_score);
			challengeAvgTV.setText("" + activeChallenge.getCreator().getNickname());
			challengeAvgTitleTV.setText(R.string.challenge_average);
			
			contentLayout.addView(myView);
		}else if(planType == ChallengeManager.GROUP_FOURTH){
			View groupView = getActivity().getLayoutInflater().inflate(R.layout.pc_challenge_stats_frag_two_scores_layout, null);
			View adminView = getActivity().getLayoutInflater().inflate(R.layout.pc_challenge_stats_frag_one_score_layout, null);
			View femaleMaleView = getActivity().getLayoutInflater().inflate(R.layout.pc_challenge_stats_frag_two_scores_layout, null);
			View averageView = getActivity().getLayoutInflater().inflate(R.layout.pc_challenge_stats_frag_one_score_layout, null);
			if(activeChallenge.getFormat() == 3){
				setTitle(groupView, getActivity().getString(R.string.individule) + " " + levelName);
			}else{
				setTitle(groupView, getActivity().getString(R.string.group) + " " + levelName);
			}
			
			int myId = R.id.challengeScore1TV;
			int myTitleId = R.id.challengeScoreTitle1TV;
			int groupAvgId = R.id.challengeScore2TV;
			int groupAvgTitleId = R.id.challengeScoreTitle2TV;
			
			PCTextView myTV = (PCTextView) groupView.findViewById(myId);
			PCTextView myTitleTV = (PCTextView) groupView.findViewById(myTitleId);
			PCTextView groupAvgTV = (PCTextView) groupView.findViewById(groupAvgId);
			PCTextView groupAvgTitleTV = (PCTextView) groupView.findViewById(groupAvgTitleId);
			
			myTV.setText("" + activeChallenge.getCreator().getAvatarUrl());
			myTitleTV.setText(R.string.my_score);
			groupAvgTV.setText("" + activeChallenge.getCreator().getNickname());
			groupAvgTitleTV.setText(R.string.group_average);
			
			setTitle(adminView, getActivity().getString(R.string.admin_stats));
			int participantsId = R.id.challengeScoreTV;
			int participantsTitleId = R.id.challengeScoreTitleTV;
			
			PCTextView participantsTV = (PCTextView) adminView.findViewById(participantsId);
			PCTextView participantsTitleTV = (PCTextView) adminView.findViewById(participantsTitleId);
			
			participantsTV.setText("" + activeChallenge.getCreator().getBio());
			participantsTitleTV.setText(R.string.total_participants);
			
			setTitle(femaleMaleView, getActivity().getString(R.string.admin_stats));
			int femalesId = R.id.challengeScore1TV;
			int femalesTitleId = R.id.challengeScoreTitle1TV;
			int malesId = R.id.challengeScore2TV;
			int malesTitleId = R.id.challengeScoreTitle2TV;
			
			PCTextView femalesTV = (PCTextView) femaleMaleView.findViewById(femalesId);
			PCTextView femalesTitleTV = (PCTextView) femaleMaleView.findViewById(femalesTitleId);
			PCTextView malesTV = (PCTextView) femaleMaleView.findViewById(malesId);
			PCTextView malesTitleTV = (PCTextView) femaleMaleView.findViewById(malesTitleId);
			
			femalesTV.setText("" + activeChallenge.getCreator().getWebsite());
			femalesTitleTV.setText(R.string.femails);
			malesTV.setText("" + activeChallenge.getCreator().getEmail());
			malesTitleTV.setText(R.string.males);
			
			setTitle(averageView, getActivity().getString(R.string.admin_stats));
			int averageId = R.id.challengeScoreTV;
			int averageTitleId = R.id.challengeScoreTitleTV;
			
			PCTextView averageTV= (PCTextView) averageView.findViewById(averageId);
			PCTextView averageTitleTV = (PCTextView) averageView.findViewById(averageTitleId);
			
			averageTV.setText("" + activeChallenge.getCreator().getPhone());
			averageTitleTV.setText(R.string.average_participant_score);
			
			contentLayout.addView(groupView);
			contentLayout.addView(adminView);
			contentLayout.addView(femaleMaleView);
			contentLayout.addView(averageView);
			
		}else if(planType == ChallengeManager.GROUP_FIFTH){
			View adminView = getActivity().getLayoutInflater().inflate(R.layout.pc_challenge_stats_frag_one_score_layout, null);
			if(activeChallenge.getFormat() == 3){
				setTitle(adminView, getActivity().getString(R.string.individule) + " " + levelName);
			}else{
				setTitle(adminView, getActivity().getString(R.string.group) + " " + levelName);
			}
			
			int participantsId = R.id.challengeScoreTV;
			int participantsTitleId = R.id.challengeScoreTitleTV;
			
			PCTextView participantsTV = (PCTextView) adminView.findViewById(participantsId);
			PCTextView participantsTitleTV = (PCTextView) adminView.findViewById(participantsTitleId);
			
			participantsTV.setText("" + activeChallenge.getCreator().getBio());
			participantsTitleTV.setText(R.string.total_participants);
			
			// In this branch each page is inflated just before it is filled, but the pages are
			// still added in the same order as in the other branches.
			View femaleMaleView = getActivity().getLayoutInflater().inflate(R.layout.pc_challenge_stats_frag_two_scores_layout, null);
			setTitle(femaleMaleView, getActivity().getString(R.string.admin_stats));
			int femalesId = R.id.challengeScore1TV;
			int femalesTitleId = R.id.challengeScoreTitle1TV;
			int malesId = R.id.challengeScore2TV;
			int malesTitleId = R.id.challengeScoreTitle2TV;
			
			PCTextView femalesTV = (PCTextView) femaleMaleView.findViewById(femalesId);
			PCTextView femalesTitleTV = (PCTextView) femaleMaleView.findViewById(femalesTitleId);
			PCTextView malesTV = (PCTextView) femaleMaleView.findViewById(malesId);
			PCTextView malesTitleTV = (PCTextView) femaleMaleView.findViewById(malesTitleId);
			
			femalesTV.setText("" + activeChallenge.getCreator().getWebsite());
			femalesTitleTV.setText(R.string.femails);
			malesTV.setText("" + activeChallenge.getCreator().getEmail());
			malesTitleTV.setText(R.string.males);
			
			View averageView = getActivity().getLayoutInflater().inflate(R.layout.pc_challenge_stats_frag_one_score_layout, null);
			setTitle(averageView, getActivity().getString(R.string.admin_stats));
			int averageId = R.id.challengeScoreTV;
			int averageTitleId = R.id.challengeScoreTitleTV;
			
			PCTextView averageTV= (PCTextView) averageView.findViewById(averageId);
			PCTextView averageTitleTV = (PCTextView) averageView.findViewById(averageTitleId);
			
			averageTV.setText("" + activeChallenge.getCreator().getPhone());
			averageTitleTV.setText(R.string.average_participant_score);
			
			contentLayout.addView(adminView);
			contentLayout.addView(femaleMaleView);
			contentLayout.addView(averageView);
		}
		
	}
	
	/**
	 * Set in onCreateView and rebuildStats; onClick reads its comments and photos.
	 */
	private UserProfile creator;
	private PCButtonView foodButton;
	private PCButtonView notesButton;
	private PCButtonView messageButton;
	private PCButtonView scoreButton;
	PCPageIndicatorView pageIndicator;
	LinearLayout contentLayout;
	ScrollView scrollView;
	private PCScoresView scoresView = null;
	private PCBadgeView badgeView;
	private RelativeLayout messageLayout;
	private RelativeLayout notesLayout;
	private RelativeLayout scoreLayout;
	private RelativeLayout foodLayout;
	/**
	 * Cleared in onCreateView and set by the first rebuildStats that finds a creator.
	 */
	private boolean statsLoaded;

	/**
	 * Converts each button into a numbered page request to the host activity. The notes, message
	 * and score pages all receive a bundle carrying the slot position under startFromKey, while
	 * the food page gets its own bundle instead.
	 */
	@Override
	public void onClick(View v) {
		// Built before the switch, so it also exists for the food button, which does not use it.
		Bundle bundle = new Bundle();
		bundle.putInt("startFromKey", slot.getPosition());
		switch(v.getId()){
		case R.id.foodBtn:
			Bundle b = new Bundle();
			// Food page arguments: section 1, the default pager layout and type -1.
			b.putInt("section", 1);
			b.putInt("layoutId", R.layout.pc_pager_default_layout);
			b.putInt("type", -1);
			((MainCallbacks)getActivity()).openPage(17, b);
			break;
		case R.id.notesBtn:
			((MainCallbacks)getActivity()).openPage(13, bundle);
			break;
		case R.id.messageBtn:
			// With no comments the message button does nothing.
			if(creator.getComments().size() > 0){
				((MainCallbacks)getActivity()).openPage(22, bundle);
			}
			break;
		case R.id.scoreBtn:
			ChallengeManager manager = ChallengeManager.getInstance();
			Challenge activeChallenge = manager.getActiveChallenge();
			// With no photos the score button does nothing. Otherwise, a hidden challenge opens
			// page 20 once it has started (hasEnded() compares the start date) and shows the
			// not-started message before that. A challenge that is not hidden shows the
			// not-participating message.
			if(activeChallenge.getCreator().getPhotos().size() > 0){
				if(activeChallenge.isHidden()){
					if(ChallengeManager.getInstance().getActiveChallenge().hasEnded()){
						((MainCallbacks)getActivity()).openPage(20, bundle);
					}else{
						((MainCallbacks)getActivity()).showError(getActivity().getString(R.string.points_can_only_be_added_once_the_challenge_starts));
					}
				}else{
					((MainCallbacks)getActivity()).showError(getActivity().getString(R.string.you_are_not_participating_in_this_challenge));
				}
			}
			break;
		}
	}
}
