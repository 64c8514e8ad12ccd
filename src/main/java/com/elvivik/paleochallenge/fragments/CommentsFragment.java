/*
 * Shows the comment thread for the active challenge in a web view. The page address is built from
 * the "type" argument, the active challenge's getType() value and the stored user id. The address
 * is kept in the url field, and the progress bar in progressBar. CommentsWebViewClient reads both
 * fields and hides the spinner once that exact page has finished loading.
 */
package com.elvivik.paleochallenge.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.elvivik.paleochallenge.R;
import com.elvivik.paleochallenge.base.BaseFragment;
import com.elvivik.paleochallenge.customViews.PCWebView;
import com.elvivik.paleochallenge.utils.AppPreferences;
import com.elvivik.paleochallenge.utils.ChallengeManager;
import com.elvivik.paleochallenge.utils.RequestManager;

public class CommentsFragment extends BaseFragment
{

    private PCWebView webView;
    /**
     * Package-visible so CommentsWebViewClient can compare finished pages against it; it stays
     * empty until onCreateView builds the real address.
     */
    String url;
    ProgressBar progressBar;
    private int type;
    private int challengeId;
    private int userId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Bundle args = getArguments();
        type = args.getInt("type");
        // The challenge segment of the address comes from getType() on the active challenge, and
        // an active challenge must exist here.
        challengeId = ChallengeManager.getInstance().getActiveChallenge().getType();
        // When no user id has been stored, -1 is sent in the address.
        userId = AppPreferences.getInstance().getInt("user_id_key", -1);
        View root = inflater.inflate(R.layout.pc_comments_frag_layout, null);
        webView = ((PCWebView) root.findViewById(R.id.pcWV));
        progressBar = (ProgressBar)root.findViewById(R.id.webLoaderPB);
        url = "";

        // The client is attached before loadUrl so the finish callback for this first load is not
        // missed.
        webView.setWebViewClient(new CommentsWebViewClient(this));
        url = RequestManager.toRequestUrl("https://www.service.example/v1.5/api/messagingHtml/" + type + "/" + challengeId + "/" + userId);
        webView.loadUrl(url);
        return root;
    }
}
