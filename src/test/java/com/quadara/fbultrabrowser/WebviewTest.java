/*
 * Robolectric tests for the browser screen, each opened with the same action and "key" extra that
 * the start screen sends. They drive the address box, the suggestions popup, the options popup's
 * buttons, the back key, and the WebView's client, chrome client, touch and download callbacks.
 * Results are read from the shadow WebView: last loaded URL, invocation counts, and the history
 * that tests push onto it before checking back and forward. Popups are found as the application's
 * latest popup window. The InterstitialAd class used here becomes ready on load and closes as soon
 * as it is shown, calling its listener.
 */
package com.quadara.fbultrabrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebviewTest {

	/** Opens the browser screen with the intent that the start screen sends. */
	static ActivityController<Webview> open(String key) {
		// The intent is built by hand; buildActivity names the class, so the action is not used to
		// resolve it.
		Intent intent = new Intent("com.quadara.fbultrabrowser.WEBVIEW").putExtra("key", key);
		return Robolectric.buildActivity(Webview.class, intent).setup();
	}

	static String loaded(Webview w) {
		// Gives the URL of the most recent loadUrl, whatever path made the call.
		return shadowOf(w.ourWebView).getLastLoadedUrl();
	}

	static void go(Webview w, String text) {
		w.geturl.setText(text);
		// Goes through the editor action listener as the keyboard's Go key would, so the address
		// rules apply.
		w.geturl.onEditorAction(EditorInfo.IME_ACTION_GO);
	}

	static PopupWindow latestPopup() {
		// Suggestions and options share this lookup, so it returns whichever popup was created
		// last.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static int background(View v) {
		// Button state is compared by the drawable resource it was given; a background not made
		// from a resource gives 0.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	static void assertBackToStartScreen(Webview w) {
		Intent next = shadowOf(w).getNextStartedActivity();
		assertEquals("com.quadara.fbultrabrowser.MENU", next.getAction());
		assertEquals(Menu.class.getName(), MenuTest.resolved(next));
		assertTrue(shadowOf(w.ourWebView).wasClearHistoryCalled());
		assertTrue(w.isFinishing());
	}

	@Test
	public void shortcutOpensItsSiteWithScriptAndZoom() {
		Menu menu = MenuTest.launch();
		menu.wikiButton.performClick();
		// Uses the very intent the start screen started, so the two screens are tested as linked.
		Webview w = Robolectric.buildActivity(Webview.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		assertEquals("https://www.wikipedia.org", loaded(w));
		WebSettings settings = w.ourWebView.getSettings();
		assertTrue(settings.getJavaScriptEnabled());
		assertTrue(settings.getBuiltInZoomControls());
		assertTrue(settings.getUseWideViewPort());
	}

	@Test
	public void goLoadsTypedTextByTheAddressRules() {
		Webview w = open("www.example.com").get();
		assertEquals("http://www.example.com", loaded(w));
		go(w, "https://example.com/a b");
		assertEquals("https://example.com/a b", loaded(w));
		go(w, "http://example.com/");
		assertEquals("http://example.com/", loaded(w));
		go(w, "example.org");
		assertEquals("http://www.example.org", loaded(w));
		go(w, "cheap flights to rome");
		assertEquals("https://www.google.com/search?q=cheap+flights+to+rome", loaded(w));
	}

	@Test
	public void typingShowsMatchingSuggestionsAndTappingOneLoadsIt() {
		Webview w = open("http://example.com/").get();
		w.geturl.setText("goo");
		// Idling the main looper lets posted filtering and popup display run; clearing the text
		// below hides the popup with no idle.
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow suggestions = latestPopup();
		assertTrue(suggestions.isShowing());
		assertEquals(1, w.listView.getAdapter().getCount());
		assertEquals("www.google.com", w.listView.getAdapter().getItem(0));
		w.geturl.setText("");
		assertFalse(suggestions.isShowing());
		w.geturl.setText("www.yah");
		shadowOf(Looper.getMainLooper()).idle();
		View item = w.listView.getAdapter().getView(0, null, w.listView);
		w.listView.performItemClick(item, 0, 0);
		assertEquals("http://www.yahoo.com", loaded(w));
		assertFalse(suggestions.isShowing());
	}

	@Test
	public void optionsPopupGoesBackForwardAndReloadsOrStops() {
		Webview w = open("http://a.org/").get();
		ShadowWebView web = shadowOf(w.ourWebView);
		// Two entries leave the current page at b.org: back is possible, forward is not, which
		// sets the first drawables checked.
		web.pushEntryToHistory("http://a.org/");
		web.pushEntryToHistory("http://b.org/");
		w.options.performClick();
		assertEquals(R.drawable.gobackxml, background(w.goBack));
		assertEquals(R.drawable.nogoforward, background(w.goForward));
		assertEquals(R.drawable.reloadxml, background(w.refresh));
		w.goBack.performClick();
		assertFalse(latestPopup().isShowing());
		assertEquals(1, web.getGoBackInvocations());

		w.options.performClick();
		assertEquals(R.drawable.nobackxml, background(w.goBack));
		assertEquals(R.drawable.goforward, background(w.goForward));
		// With no earlier page, back is disabled and the click adds no goBack call, so the count
		// stays at 1.
		w.goBack.performClick();
		assertEquals(1, web.getGoBackInvocations());
		w.options.performClick();
		w.goForward.performClick();
		assertEquals(1, web.getGoForwardInvocations());

		w.options.performClick();
		w.refresh.performClick();
		assertEquals(1, web.getReloadInvocations());
		// A started page makes the reload button a stop button; clicking it dismisses the popup
		// without another reload.
		web.getWebViewClient().onPageStarted(w.ourWebView, "http://c.org/", null);
		w.options.performClick();
		assertEquals(R.drawable.stopxml, background(w.refresh));
		w.refresh.performClick();
		assertFalse(latestPopup().isShowing());
		assertEquals(1, web.getReloadInvocations());
	}

	@Test
	public void homeButtonReturnsToStartScreen() {
		Webview w = open("http://a.org/").get();
		w.menu.performClick();
		assertBackToStartScreen(w);
	}

	@Test
	public void backKeyGoesOnePageBackThenToStartScreen() {
		Webview w = open("http://a.org/").get();
		shadowOf(w.ourWebView).pushEntryToHistory("http://a.org/");
		shadowOf(w.ourWebView).pushEntryToHistory("http://b.org/");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back goes one page back, consumes the key and starts nothing; the second, with
		// no earlier page, returns to the start screen.
		assertTrue(w.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(1, shadowOf(w.ourWebView).getGoBackInvocations());
		assertNull(shadowOf(w).getNextStartedActivity());
		w.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertBackToStartScreen(w);
	}

	@Test
	public void pageEventsDriveProgressBarLinksAndAddressBox() {
		Webview w = open("typed.org").get();
		// Progress 40 shows the bar at 40; 100 hides it as GONE.
		shadowOf(w.ourWebView).getWebChromeClient().onProgressChanged(w.ourWebView, 40);
		assertEquals(ProgressBar.VISIBLE, w.Pbar.getVisibility());
		assertEquals(40, w.Pbar.getProgress());
		shadowOf(w.ourWebView).getWebChromeClient().onProgressChanged(w.ourWebView, 100);
		assertEquals(ProgressBar.GONE, w.Pbar.getVisibility());

		WebViewClient client = shadowOf(w.ourWebView).getWebViewClient();
		// Returning true with the link loaded in the same WebView keeps links inside the app.
		assertTrue(client.shouldOverrideUrlLoading(w.ourWebView, "http://b.org/link"));
		assertEquals("http://b.org/link", loaded(w));
		client.onPageFinished(w.ourWebView, "http://b.org/page");
		assertEquals("http://b.org/page", w.geturl.getText().toString());
		// For this error page URL the address box shows the text first opened, "typed.org", rather
		// than the URL.
		client.onPageFinished(w.ourWebView, "data:text/html,chromewebdata");
		assertEquals("typed.org", w.geturl.getText().toString());
	}

	@Test
	public void downloadGoesToDownloadsNamedAfterPageTitle() {
		Webview w = open("http://a.org/x\\y").get();
		DownloadManager dm = w.getSystemService(DownloadManager.class);
		// Arguments are URL, user agent, content disposition, MIME type and content length.
		shadowOf(w.ourWebView).getDownloadListener().onDownloadStart("http://a.org/f.zip", "", "", "", 1);
		w.ourWebView.loadUrl("..");
		shadowOf(w.ourWebView).getDownloadListener().onDownloadStart("http://a.org/g.zip", "", "", "", 1);
		assertEquals(2, shadowOf(dm).getRequestCount());
		DownloadManager.Request first = shadowOf(dm).getRequest(0);
		assertEquals("http://a.org/f.zip", shadowOf(first).getUri().toString());
		assertTrue(shadowOf(first).getDestination().getPath().endsWith("/Download/http:__a.org_x_y"));
		assertTrue(shadowOf(shadowOf(dm).getRequest(1)).getDestination().getPath().endsWith("/Download/__"));
	}

	@Test
	public void readyAdIsShownOnLoadAndClosingRequestsTheNext() {
		Webview w = open("http://a.org/").get();
		// Requested at start, shown by the first load; closing it requested the next.
		assertTrue(w.mInterstitialAd.isLoaded());
		// A one-element array lets the anonymous subclass count calls from inside.
		int[] shown = {0};
		// The replacement is not loaded and has no listener, so it shows only after
		// requestNewInterstitial, and closing it requests nothing further.
		w.mInterstitialAd = new InterstitialAd(w) {
			@Override
			public void show() {
				shown[0]++;
				super.show();
			}
		};
		go(w, "http://b.org/");
		// No show for b.org proves the app checks that the ad is ready before showing it.
		assertEquals(0, shown[0]);
		w.requestNewInterstitial();
		go(w, "http://c.org/");
		assertEquals(1, shown[0]);
	}

	@Test
	public void pausePausesThePageAndClearsHistoryAndResumeResumesIt() {
		ActivityController<Webview> controller = open("http://a.org/");
		controller.pause();
		assertTrue(shadowOf(controller.get().ourWebView).wasOnPauseCalled());
		// Pausing clears history as well as pausing the page.
		assertTrue(shadowOf(controller.get().ourWebView).wasClearHistoryCalled());
		controller.resume();
		assertTrue(shadowOf(controller.get().ourWebView).wasOnResumeCalled());
	}

	@Test
	public void touchingThePageHidesKeyboardAndLetsItScroll() {
		Webview w = open("http://a.org/").get();
		InputMethodManager imm = w.getSystemService(InputMethodManager.class);
		imm.showSoftInput(w.geturl, 0);
		MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0);
		// Returning false lets the WebView still handle the touch, so the page scrolls while the
		// keyboard hides.
		assertFalse(shadowOf(w.ourWebView).getOnTouchListener().onTouch(w.ourWebView, touch));
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}
}
