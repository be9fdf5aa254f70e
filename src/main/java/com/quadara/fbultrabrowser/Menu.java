/*
 * Home screen with a grid of shortcut buttons, a URL box and a network indicator. The indicator is
 * set once, in onCreate. Every shortcut button and the box's Go action lead to the same path: an
 * address is stored in webAddress, put into a Bundle under "key", and sent with the WEBVIEW action
 * intent. The activity then finishes, so it leaves the back stack. Webview reads that "key" extra
 * and later starts this screen again through the MENU action.
 */
package com.quadara.fbultrabrowser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

public class Menu extends Activity implements OnClickListener, OnEditorActionListener {
	/**
	 * All fifteen buttons share this activity as their single click listener (set in initialize),
	 * and onClick tells them apart by view id.
	 */
	Button facebookButton, googleButton, youtubeButton, amazonButton,
			instagramButton, wikiButton, twitterButton, ebayButton,
			linkedinButton, yahooButton, blogspotButton, quoraButton,
			gmailButton, googleMapsButton, bingButton;
	EditText urlbox;
	/**
	 * Overwritten by each shortcut click or Go action just before it is sent, so it only ever
	 * holds the address last chosen.
	 */
	String webAddress;
	ImageView indi;
	/**
	 * Connectivity is sampled once at creation and never refreshed, so the indicator can go stale
	 * while the screen stays open.
	 */
	boolean intcheck;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		overridePendingTransition(R.anim.lefttoright, R.anim.righttoleft);
		// Must run before the indicator is set, because indi is looked up inside initialize.
		initialize();
		intcheck = isNetworkAvailable();
		if (intcheck) {
			indi.setImageResource(R.drawable.green);
		} else {
			indi.setImageResource(R.drawable.red);
		}

	}

	/**
	 * Looks up every view in activity_home and wires the listeners; it must follow setContentView,
	 * otherwise findViewById has no layout to search.
	 */
	private void initialize() {
		facebookButton = (Button) findViewById(R.id.facebook);
		googleButton = (Button) findViewById(R.id.google);
		youtubeButton = (Button) findViewById(R.id.youtube);
		amazonButton = (Button) findViewById(R.id.amazon);
		instagramButton = (Button) findViewById(R.id.instagram);
		wikiButton = (Button) findViewById(R.id.wiki);
		twitterButton = (Button) findViewById(R.id.twitter);
		ebayButton = (Button) findViewById(R.id.ebay);
		linkedinButton = (Button) findViewById(R.id.linkedin);
		yahooButton = (Button) findViewById(R.id.yahoo);
		blogspotButton = (Button) findViewById(R.id.blogspot);
		quoraButton = (Button) findViewById(R.id.quora);
		gmailButton = (Button) findViewById(R.id.gmail);
		googleMapsButton = (Button) findViewById(R.id.googlemaps);
		bingButton = (Button) findViewById(R.id.bing);
		urlbox = (EditText) findViewById(R.id.homeurl);
		indi = (ImageView) findViewById(R.id.check);
		facebookButton.setOnClickListener(this);
		googleButton.setOnClickListener(this);
		youtubeButton.setOnClickListener(this);
		amazonButton.setOnClickListener(this);
		instagramButton.setOnClickListener(this);
		wikiButton.setOnClickListener(this);
		twitterButton.setOnClickListener(this);
		ebayButton.setOnClickListener(this);
		linkedinButton.setOnClickListener(this);
		yahooButton.setOnClickListener(this);
		blogspotButton.setOnClickListener(this);
		quoraButton.setOnClickListener(this);
		gmailButton.setOnClickListener(this);
		googleMapsButton.setOnClickListener(this);
		bingButton.setOnClickListener(this);
		urlbox.setOnEditorActionListener(this);

	}

	@Override
	public void onClick(View v) {
		// Each case maps a button id to a fixed https address; the default case leaves webAddress
		// as it was before the click.
		switch (v.getId()) {
		case R.id.facebook:
			webAddress = "https://www.facebook.com";
			break;
		case R.id.google:
			webAddress = "https://www.google.com";
			break;
		case R.id.youtube:
			webAddress = "https://www.youtube.com";
			break;
		case R.id.gmail:
			webAddress = "https://mail.google.com";
			break;
		case R.id.googlemaps:
			webAddress = "https://maps.google.com";
			break;
		case R.id.amazon:
			webAddress = "https://www.amazon.com";
			break;
		case R.id.ebay:
			webAddress = "https://www.ebay.com";
			break;
		case R.id.instagram:
			webAddress = "https://www.instagram.com";
			break;
		case R.id.wiki:
			webAddress = "https://www.wikipedia.org";
			break;
		case R.id.twitter:
			webAddress = "https://www.twitter.com";
			break;
		case R.id.linkedin:
			webAddress = "https://www.linkedin.com";
			break;
		case R.id.yahoo:
			webAddress = "https://www.yahoo.com";
			break;
		case R.id.blogspot:
			webAddress = "https://www.blogger.com";
			break;
		case R.id.bing:
			webAddress = "https://www.bing.com";
			break;
		case R.id.quora:
			webAddress = "https://www.quora.com";
			break;

		default:
			break;
		}
		// The "key" name must match what Webview.onCreate reads from the intent extras.
		Bundle basket = new Bundle();
		basket.putString("key", webAddress);
		Intent intent = new Intent("com.quadara.fbultrabrowser.WEBVIEW");
		intent.putExtras(basket);
		startActivity(intent);
		// Finishing here keeps only one screen alive; Webview's home button and its back key at
		// the start of history create a fresh Menu instead of returning to this one.
		finish();

	}

	/**
	 * Returns true only when an active network exists and reports itself connected; with no active
	 * network the info is null and the result is false.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Consumes every touch that reaches the activity's own surface and hides the keyboard from the
	 * currently focused window.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		// Hide keyboard on touching other widget
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
		return true;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the Go action is handled; for any other action it returns false so the default
		// editor handling still runs.
		if (actionId==EditorInfo.IME_ACTION_GO) {
			// The text is sent raw, and Webview.loadurl decides later whether it is a URL or a
			// search, e.g. "cat videos" becomes a search query.
			webAddress=urlbox.getText().toString();
			Bundle basket = new Bundle();
			basket.putString("key", webAddress);
			Intent intent = new Intent("com.quadara.fbultrabrowser.WEBVIEW");
			intent.putExtras(basket);
			startActivity(intent);
			finish();
			
		}
		return false;
	}

}
