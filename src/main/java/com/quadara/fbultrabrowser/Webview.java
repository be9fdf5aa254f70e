/*
 * Browser screen that shows the address received in the "key" extra inside a WebView. Input from
 * the extra, the URL box and the suggestion list all goes through loadurl, which turns it into a
 * URL or a search query, shows an interstitial ad if one is loaded, and hides the keyboard. The
 * WebViewClient sets loadingFinished, and the options popup reads it to choose between reload and
 * stop. A suggestion popup filters a string array as the user types, and downloads are queued to
 * the public Downloads folder. The home button, and the back key when there is no history, start
 * Menu through the MENU action and finish this screen.
 */
package com.quadara.fbultrabrowser;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.reflect.InvocationTargetException;

public class Webview extends Activity implements OnClickListener,
		OnEditorActionListener, OnItemClickListener, TextWatcher,
		OnTouchListener {

	Button menu, options, refresh, goBack, goForward;
	EditText geturl;
	/**
	 * Rebuilt on every options click; the back, forward and reload buttons live inside it, so
	 * their handlers only run after initiatePopupWindow has created it.
	 */
	private PopupWindow pwindo;
	/**
	 * Suggestion dropdown built once in initiateurllist and shown or dismissed by the text
	 * watcher.
	 */
	private PopupWindow urllist;
	ListView listView;
	WebView ourWebView;
	ProgressBar Pbar;
	String address;
	/**
	 * Set false when a page starts and true when it finishes; decides whether the popup's reload
	 * button reloads or stops loading.
	 */
	boolean loadingFinished = true;
	boolean redirect = false;
	/**
	 * Holds the testArray strings and is filtered in onTextChanged.
	 */
	ArrayAdapter<String> dataAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the address Menu placed under "key".
		address = getIntent().getExtras().getString("key");
		overridePendingTransition(R.anim.lefttoright, R.anim.righttoleft);
		setContentView(R.layout.webview);
		// The adapter and the suggestion popup must exist before initialize registers the text
		// watcher, because onTextChanged uses both.
		dataAdapter = new ArrayAdapter<String>(Webview.this,
				android.R.layout.simple_list_item_1,
				Webview.this.getResources().getStringArray(R.array.testArray));
		initiateurllist();
		initialize();
		// The ad must be created before loadurl runs, because loadurl checks isLoaded on it.
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/NNNNNNNNNN");
		mInterstitialAd.setAdListener(new AdListener() {
		    @Override
		    public void onAdClosed() {
		        // Requests a new ad each time one closes, so one may be ready for a later load.
		        requestNewInterstitial();
		    }
		});
		requestNewInterstitial();
		// Shows the bar while progress is below 100 and hides it at 100; e.g. 40 shows the bar
		// filled to 40, and 100 hides it.
		ourWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				if (progress < 100 && Pbar.getVisibility() == ProgressBar.GONE) {
					Pbar.setVisibility(ProgressBar.VISIBLE);
				}
				Pbar.setProgress(progress);
				if (progress == 100) {
					Pbar.setVisibility(ProgressBar.GONE);
				}
			}
		});
		loadurl(address);
		ourWebView.getSettings().setJavaScriptEnabled(true);
		ourWebView.getSettings().setAppCacheEnabled(false);
		ourWebView.getSettings().setBuiltInZoomControls(true);
		ourWebView.getSettings().setLoadWithOverviewMode(true);
		ourWebView.getSettings().setUseWideViewPort(true);
		ourWebView.setOnTouchListener(this);
		ourWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is loaded in this same view, and returning true stops the system from
				// handing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loadingFinished = false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// When the finished URL contains this marker, the typed address is put back with
				// the cursor at its end; otherwise the box shows the final URL.
				if (url.contains("data:text/html,chromewebdata")) {
					geturl.setText(address);
					geturl.setSelection(geturl.getText().length());
				} else {
					geturl.setText(url, TextView.BufferType.NORMAL);
				}
				// setText fires onTextChanged, which opens the suggestion dropdown, so it is
				// dismissed here right after.
				urllist.dismiss();
				// With redirect false, loadingFinished becomes true; redirect is then reset so the
				// next page starts clean.
				if (!redirect) {
					loadingFinished = true;
				}

				if (!loadingFinished || redirect) {
					redirect = false;
				}
				super.onPageFinished(view, url);

			}
		});

		ourWebView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// Each download is queued with the system DownloadManager and announces itself in
				// a notification when it completes.
				DownloadManager.Request request = new DownloadManager.Request(
						Uri.parse(url));
				request.allowScanningByMediaScanner();
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
				request.setDestinationInExternalPublicDir(
						Environment.DIRECTORY_DOWNLOADS,
						downloadFileName(ourWebView.getTitle()));
				DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
				dm.enqueue(request);
			}
		});

	}

	InterstitialAd mInterstitialAd;

	/**
	 * Replaces '/' and '\' with '_' so the title cannot add path segments, and turns "." into "_"
	 * and ".." into "__"; a null title returns null.
	 */
	private static String downloadFileName(String title) {
		if (title == null) {
			return null;
		}
		String name = title.replace('/', '_').replace('\\', '_');
		if (name.equals(".") || name.equals("..")) {
			name = name.replace('.', '_');
		}
		return name;
	}

	/**
	 * Builds a fresh request and loads it; called once in onCreate and again after each ad closes.
	 */
	void requestNewInterstitial() {
	    AdRequest adRequest = new AdRequest.Builder()
	    .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
	    .build();


	    mInterstitialAd.loadAd(adRequest);
	}
	/**
	 * Builds the suggestion popup at full width and content height; it is not focusable, so typing
	 * stays in the URL box, and INPUT_METHOD_NEEDED keeps the keyboard up. An exception is only
	 * printed.
	 */
	private void initiateurllist() {
		try {
			// We need to get the instance of the LayoutInflater
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.list,
					(ViewGroup) findViewById(R.id.urllist_element));
			listView = (ListView) layout.findViewById(R.id.weblist);
			listView.setTextFilterEnabled(true);
			listView.setOnItemClickListener(this);
			urllist = new PopupWindow(layout, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, true);
			urllist.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			urllist.setFocusable(false);
			urllist.setOutsideTouchable(true);
			urllist.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadurl(String url) {
		String prefix = "https://www.google.com/search?q=";
		if (!url.startsWith("http://")) {
			if (!url.startsWith("https://")) {
				if (!url.startsWith("www.")) {
					if (Patterns.WEB_URL.matcher("http://www." + url).matches()) {
						url = "http://www." + url;
					} else {
						url = prefix + url.replace(" ", "+");
					}
				} else {
					if (Patterns.WEB_URL.matcher("http://" + url).matches()) {
						url = "http://" + url;
					}
				}
			}
		}
		ourWebView.loadUrl(url);
		// The ad is shown only if one has finished loading; otherwise the page loads with no ad.
		if (mInterstitialAd.isLoaded()) {
		    mInterstitialAd.show();
		}
		hidekeyboard();
	}

	private void hidekeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(geturl.getWindowToken(), 0);
	}

	/**
	 * Wires the toolbar. Here options is the R.id.menu view and menu is the R.id.home view, which
	 * onClick checks by those ids.
	 */
	private void initialize() {
		ourWebView = (WebView) findViewById(R.id.webView1);
		Pbar = (ProgressBar) findViewById(R.id.progressBar1);
		options = (Button) findViewById(R.id.menu);
		menu = (Button) findViewById(R.id.home);
		geturl = (EditText) findViewById(R.id.urlbox);
		geturl.addTextChangedListener(this);
		menu.setOnClickListener(this);
		options.setOnClickListener(this);
		geturl.setOnEditorActionListener(this);
	}

	/**
	 * Serves both the toolbar buttons and the buttons inside the options popup, telling them apart
	 * by id.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.home) {
			hidekeyboard();
			Intent intent = new Intent("com.quadara.fbultrabrowser.MENU");
			startActivity(intent);
			// History is cleared before finishing, since a fresh Menu will start a new Webview.
			ourWebView.clearHistory();
			finish();
		} else if (id == R.id.menu) {
			initiatePopupWindow();
		} else if (id == R.id.back) {
			pwindo.dismiss();
			if (ourWebView.canGoBack()) {
				ourWebView.goBack();
			}
		} else if (id == R.id.forward) {
			pwindo.dismiss();
			if (ourWebView.canGoForward()) {
				ourWebView.goForward();
			}
		} else if (id == R.id.reload) {
			pwindo.dismiss();
			// The reload button's image was chosen from the same flag when the popup opened.
			if (loadingFinished) {
				ourWebView.reload();
			} else {
				ourWebView.stopLoading();
			}
		}

	}

	/**
	 * Creates a new 300 by 90 px popup each time. Button images show the state at the moment it
	 * opens and are not updated while it stays open.
	 */
	private void initiatePopupWindow() {
		try {
			// We need to get the instance of the LayoutInflater, use the
			// context of this activity
			LayoutInflater inflater = (LayoutInflater) Webview.this
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			// Inflate the view from a predefined XML layout
			View layout = inflater.inflate(R.layout.popupmenu_item,
					(ViewGroup) findViewById(R.id.popupmenu));
			// create a 300px width and 90px height PopupWindow
			pwindo = new PopupWindow(layout, 300, 90, true);
			pwindo.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.popup));
			pwindo.setFocusable(true);
			pwindo.setOutsideTouchable(true);
			// display the popup below the options button
			pwindo.showAsDropDown(options);
			refresh = (Button) layout.findViewById(R.id.reload);
			if (loadingFinished) {
				refresh.setBackgroundResource(R.drawable.reloadxml);
			} else {
				refresh.setBackgroundResource(R.drawable.stopxml);
			}
			refresh.setOnClickListener(this);
			goBack = (Button) layout.findViewById(R.id.back);
			if (ourWebView.canGoBack()) {
				goBack.setBackgroundResource(R.drawable.gobackxml);
			} else {
				goBack.setBackgroundResource(R.drawable.nobackxml);
			}
			goBack.setOnClickListener(this);
			goForward = (Button) layout.findViewById(R.id.forward);
			if (ourWebView.canGoForward()) {
				goForward.setBackgroundResource(R.drawable.goforward);
			} else {
				goForward.setBackgroundResource(R.drawable.nogoforward);
			}
			goForward.setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// The following is used to backward the page not the application

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through page history, and at its start opens Menu; returning true stops the
		// default back handling from closing the activity.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				if (ourWebView.canGoBack()) {
					ourWebView.goBack();
				} else {
					Intent intent = new Intent("com.quadara.fbultrabrowser.MENU");
					startActivity(intent);
					ourWebView.clearHistory();
					finish();
				}
				return true;
			}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	// Calls onPause through reflection, then clears the history
	public void onPause() {
		// Pauses the WebView through reflection, then clears its history, so back navigation is
		// lost after a pause. If the invoke throws, clearHistory is skipped and the error is only
		// printed.
		super.onPause();

		try {
			Class.forName("android.webkit.WebView")
					.getMethod("onPause", (Class[]) null)
					.invoke(ourWebView, (Object[]) null);
			ourWebView.clearHistory();
		}

		catch (ClassNotFoundException cnfe) {
			cnfe.printStackTrace();
		} catch (NoSuchMethodException nsme) {
			nsme.printStackTrace();
		} catch (InvocationTargetException ite) {
			ite.printStackTrace();
		} catch (IllegalAccessException iae) {
			iae.printStackTrace();
		}
	}

	// Resumes the WebView that onPause paused
	@Override
	protected void onResume() {
		super.onResume();
		// Resumes the WebView that onPause paused.
		ourWebView.onResume();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_GO) {
			// The stored address becomes the typed text and is then normalized by loadurl.
			address = geturl.getText().toString();
			loadurl(address);
			hidekeyboard();
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The chosen suggestion is copied into the box, which re-triggers the text watcher, so the
		// dropdown is dismissed after loading.
		geturl.setText(((TextView) view).getText());
		address = geturl.getText().toString();
		loadurl(address);
		urllist.dismiss();

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (geturl.length() > 0) {
			if (s.toString().contains("www.")) {
				Webview.this.dataAdapter.getFilter().filter(s.toString());
			} else {
				Webview.this.dataAdapter.getFilter()
						.filter("www." + s.toString());
			}
			listView.setAdapter(dataAdapter);
			urllist.showAsDropDown(geturl);
		}
		if (geturl.length() == 0) {
			urllist.dismiss();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touching the page hides the keyboard; returning false lets the WebView still handle the
		// touch for scrolling and links.
		hidekeyboard();
		return false;
	}
}
