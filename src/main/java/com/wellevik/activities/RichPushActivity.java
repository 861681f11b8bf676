/*
 * Shows one web page inside the app: the URL comes from saved state when the activity is
 * recreated, otherwise from the launching intent's extras. The activity finishes at once when no
 * URL is found. The page loads in a WebView with JavaScript on and links kept in-app, and the URL
 * is saved again so a recreated activity reloads the same page.
 */
package com.wellevik.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellevik.R;
import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;

public class RichPushActivity extends Activity
{
	public static final String EXTRA_RICH_PUSH_URL = "EXTRA_RICH_PUSH_URL";
	private static final Tag TAG = Tag.PUSH;
	private String mRichPushUrl;
	private WebView mWebView;
	
	private class CustomWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Returning false lets this WebView load every link itself rather than passing it to
			// another app.
			return false;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_pma_rich_push);
		
		// Saved state wins over the intent, so after rotation the stored URL is used even if the
		// intent differs.
		if (savedInstanceState != null)
		{
			mRichPushUrl = savedInstanceState.getString(EXTRA_RICH_PUSH_URL);
		}
		else if (getIntent() != null && getIntent().getExtras() != null)
		{
			mRichPushUrl = getIntent().getExtras().getString(EXTRA_RICH_PUSH_URL);
		}
		
		// Covers both a null and an empty URL; the return after finish() keeps the views below
		// from being set up.
		if (TextUtils.isEmpty(mRichPushUrl))
		{
			Logger.w(TAG, TAG + " will close as no valid Rich Push URL was provided.");
			finish();
			return;
		}
		
		findViewById(R.id.img_pma_rich_push_close).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		mWebView = findViewById(R.id.web_view);
		mWebView.setWebViewClient(new CustomWebViewClient());
		mWebView.setPadding(0, 0, 0, 0);
		mWebView.setInitialScale(1);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBuiltInZoomControls(false);
		mWebView.loadUrl(mRichPushUrl);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		outState.putString(EXTRA_RICH_PUSH_URL, mRichPushUrl);
		super.onSaveInstanceState(outState);
	}
}
